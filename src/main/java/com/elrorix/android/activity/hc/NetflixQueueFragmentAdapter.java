/*
 * Turns a list of row maps into the rows of a Netflix queue list, choosing one of five layouts
 * from the Integer stored under each map's "type" key. getView reuses convertView, and item rows
 * keep their child views in a NetflixViewItemHolder stored as the view's tag. Every row and
 * control click goes to the owning NetflixQueueFragment, and the view tags carry the holder or row
 * map that was clicked. When a poster is not in memory, an ImageOrder is handed to the hosting
 * Main activity together with refreshHandler, and any message on that handler redraws the list.
 * The fragment's mNavSelect decides which row controls are shown.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.activity.common.NetflixQueueFragment;
import com.elrorix.android.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixQueueItem;

/**
 * Adapter for the Netflix queue list. Handles the item, get-more, logo and
 * footer row layouts.
 */
@TargetApi(11)
public class NetflixQueueFragmentAdapter extends BaseAdapter {
	/**
	 * Values stored under each row's "type" key, numbered 0 to 4 to match getViewTypeCount;
	 * isEnabled depends on this order because it compares against VIEWTYPE_SUBHEADER.
	 */
	public static final int VIEWTYPE_ITEM = 0;
	public static final int VIEWTYPE_GETMORE = 1;
	public static final int VIEWTYPE_NETFLIXLOGO = 2;
	public static final int VIEWTYPE_SUBHEADER = 3;
	public static final int VIEWTYPE_FOOTER = 4;
	private LayoutInflater mInflater;
	/**
	 * Each map needs an Integer "type", and item rows also need a NetflixQueueItem under
	 * "netflixQueueItem"; getCount reads the size live, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	public List<? extends Map<String, ?>> data;

	NetflixQueueFragment mFragment;

	public NetflixQueueFragmentAdapter(NetflixQueueFragment nqfrag,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super();
		this.data = data;
		mFragment = nqfrag;
		mInflater = mFragment.mLayoutInflater;
			// Makes refreshHandler notify this same adapter when image loads post back.
			mNetflixEditAdapter = this;
	}

	/*
	 * List metadata
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Item (0), get-more (1) and logo (2) rows are selectable, while subheader (3) and footer
		// (4) are not; a map without "type" fails on unboxing.
		if ((Integer) data.get(position).get("type") < VIEWTYPE_SUBHEADER) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must cover every value getItemViewType can return, because ListView keeps a separate recycle
	 * pool for each type.
	 */
	@Override
	public int getViewTypeCount() {
		// Item, GetMore, NetflixLogo, Subheader, Footer
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		return (Integer) data.get(position).get("type");

	}

	/**
	 * Caches findViewById results so a recycled row skips the lookups, and also carries the movie
	 * and position that the fragment reads back from a clicked view's tag.
	 */
	public static class NetflixViewItemHolder {
		TextView movieHeader;
		RelativeLayout movieItem;
		LinearLayout movieDetailsLayout;
		ImageView movieThumbnail;
		ImageView moviePlayIcon;
		ImageView movielistGrip;
		TextView movieTitle;
		TextView movieMeta;
		TextView movieActors;
		TextView movieRelease;
		TextView movieScore;
		TextView friendScore;
		CheckBox netflixCheckBox;
		Movie movie;
		int position;
	}

	public NetflixQueueFragmentAdapter mNetflixEditAdapter;
	/**
	 * Created when the adapter is built, so it runs on that thread's Looper; every message,
	 * whatever its content, just redraws the list.
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mNetflixEditAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		Movie movie = null;

		int viewType = getItemViewType(position);

		HashMap<String, Object> hashMapItem;
		switch (viewType) {
		case VIEWTYPE_NETFLIXLOGO:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.netflixlist_logo,
						parent, false);
			}
			// The layout resource id is reused as the view id, giving the fragment's shared
			// OnClickListener a way to recognise this row.
			convertView.setId(R.layout.netflixlist_logo);
			convertView.setOnClickListener(mFragment);
			view = convertView;

			break;
		case VIEWTYPE_ITEM:
			
			NetflixViewItemHolder holder;
			// Raw cast: the row maps must really be HashMap instances.
			hashMapItem = (HashMap) data.get(position);
			NetflixQueueItem nflxQueueItem = (NetflixQueueItem) hashMapItem.get("netflixQueueItem");

			movie = nflxQueueItem.mMovie;
			view = convertView;

			final int ratingType = ElrorixApplication.getMovieRatingType();

			if (view == null) {
				view = mInflater.inflate(R.layout.netflixlist_item, parent,
						false);

			}

			// A freshly inflated view has no tag yet, while a recycled item view already carries
			// its holder.
			holder = (NetflixViewItemHolder) view.getTag();
			if (holder == null) {
				holder = new NetflixViewItemHolder();
				holder.movieThumbnail = (ImageView) view
						.findViewById(R.id.movieThumbnail);
				holder.moviePlayIcon = (ImageView) view
						.findViewById(R.id.movielist_playbutton);				
				holder.movieTitle = (TextView) view
						.findViewById(R.id.movieTitle);
				holder.movieMeta = (TextView) view.findViewById(R.id.movieMeta);
				holder.movieRelease = (TextView) view.findViewById(R.id.movieRelease);
				holder.movieActors = (TextView) view.findViewById(R.id.movieActors);
				holder.movieScore = (TextView) view.findViewById(R.id.movieScore);
				holder.friendScore = (TextView) view.findViewById(R.id.friendScore);
				holder.movieDetailsLayout = (LinearLayout) view
						.findViewById(R.id.movielist_details_ll);
				holder.movieItem = (RelativeLayout) view
						.findViewById(R.id.movielist_rl);
				
				holder.netflixCheckBox = (CheckBox) view
						.findViewById(R.id.netflix_queueitem_checkbox);
				holder.movielistGrip = (ImageView) view.findViewById(R.id.movielist_grip);
				view.setTag(holder);
			}
			
			String setId = nflxQueueItem.getProperty("id");
			// Mode 3 shows the checkbox without the drag grip, mode 4 hides the checkbox, and any
			// other mode shows both; the checked state comes from whether mCheckedMap holds the
			// item's "id", and the row map on the tag identifies the entry.
			switch(mFragment.mNavSelect){
			case 3: //TAG_NETFLIX_EDIT:
				holder.netflixCheckBox.setChecked(mFragment.mCheckedMap.containsKey(setId));
				holder.netflixCheckBox.setTag(hashMapItem);
				holder.netflixCheckBox.setVisibility(View.VISIBLE);
				holder.movielistGrip.setVisibility(View.INVISIBLE);
				break;
			case 4:/*TAG_NETFLIX_MOBILE*/
				holder.netflixCheckBox.setVisibility(View.GONE);
				holder.movielistGrip.setVisibility(View.INVISIBLE);
				break;
			default:/* TAG_NETFLIX*/
				holder.netflixCheckBox.setChecked(mFragment.mCheckedMap.containsKey(setId));
				holder.netflixCheckBox.setTag(hashMapItem);
				holder.netflixCheckBox.setVisibility(View.VISIBLE);
				holder.movielistGrip.setVisibility(View.VISIBLE);
			}
			
			String sTitle = nflxQueueItem.getProperty("title");
			if(sTitle != null){
				holder.movieTitle.setText( sTitle );
			}
			
			// Queue items with a Movie get the full detail row, and those without one show only
			// the queue item's own box art.
			if (movie != null){
				// create the click listener indicating it's a MovieListItem
				holder.movieThumbnail.setOnClickListener(mFragment);
				holder.movieThumbnail.setTag(holder);
				
				holder.movieDetailsLayout.setOnClickListener(mFragment);
				holder.movie = movie;
				holder.position = position;
				holder.movieDetailsLayout.setTag(holder);
				
				holder.netflixCheckBox.setOnClickListener(mFragment);
				
				/*
				 * movieReleased for scores
				 */
				boolean movieReleased = true;
				// A movie counts as released unless it has a theater date that today is not after;
				// a release date equal to sToday therefore counts as unreleased.
				if (movie.getTheaterReleaseDate() != null
						&& !ElrorixApplication.sToday.after(movie
								.getTheaterReleaseDate())) {
					movieReleased = false;
				}
				
				final String actors = movie
						.getProperty("MOVIE_ACTORS_SHORT");
				if (actors == null || actors.length() == 0) {
					holder.movieActors.setVisibility(View.GONE);
				} else {
					holder.movieActors.setText(actors);
					holder.movieActors.setVisibility(View.VISIBLE);
				}
				
				// Read through a soft reference that can already be cleared, which sends the code
				// down the ordering path.
				Bitmap thumbnail = movie.thumbnailSoftBitmap.get();
				if (thumbnail != null) {
					holder.movieThumbnail.setImageBitmap(thumbnail);
				} else {
					/*
					 * if the thumbnail is not in memory, order it from
					 * url/local-storage
					 */
					String sUrl = movie.getProperty("thumbnail");
					if (sUrl != null && sUrl.startsWith("http")) {
						holder.movieThumbnail
								.setImageResource(R.drawable.poster_loading_small);

						// nanoTime values in nanoseconds, so 3E09 is 3 seconds: with the last
						// order at 8e9 and now 10e9, 10e9 > 11e9 fails and no new order is placed.
						final long stamp = System.nanoTime();
						// order at most once every 3 seconds per movie
						if (stamp > movie.getThumbOrderStamp() + 3E09) {
							((Main) mFragment.getActivity()).orderImage(new ImageOrder(
									0, movie,
									movie.getProperty("thumbnail"),
									holder.movieThumbnail, refreshHandler));

							movie.setThumbOrderStamp(stamp);
						}
					} else {
						holder.movieThumbnail
								.setImageResource(R.drawable.noposter);
					}
				}
				
				/*
				 * scores: hide the score view when no score is available for
				 * the selected rating type
				 */
				boolean clearAll = false; 
				
				Resources r = mFragment.getActivity().getResources();
				
				// Type 0 shows the popcorn score, 1 the Rotten Tomatoes score and 2 no score; any
				// other value leaves the score view as it was.
				switch (ratingType) {
				case 0:
					if (movie
							.checkIntProperty("popcornScore")) {
						int score = movie
								.getIntProperty("popcornScore");
						// A score below 60 counts as spilled, for example 59, but an unreleased
						// movie always gets the want-to-see icon and text such as "72% " followed
						// by that string.
						boolean spilled = score < 60;
						
						StringBuilder meta = new StringBuilder(
								String.valueOf(score));
						meta.append("%");
						if(!movieReleased){
							meta.append(" ").append(r.getString(R.string.want_to_see));
						}
						holder.movieScore.setText(meta.toString());
						Drawable icon = null;
						
						if (!movieReleased){
							icon = r.getDrawable(R.drawable.icon_wts_sm);
						}
						else if(spilled){
							icon = r.getDrawable(R.drawable.icon_spilled_sm);
						}
						else{
							icon = r.getDrawable(R.drawable.icon_popcorn_sm);
						}
						// setCompoundDrawables draws nothing unless the drawable has bounds, so
						// its intrinsic size is applied first.
						icon.setBounds(0, 0, icon.getIntrinsicWidth(),
								icon.getIntrinsicHeight());
						
						holder.movieScore.setCompoundDrawables(icon,
								null, null, null);
						holder.movieScore.setVisibility(View.VISIBLE);						
					} else {
						clearAll = true;
					}
					break;
				case 1:
					if (movie.checkIntProperty("rottenTomatoes")) {
						int score = movie
								.getIntProperty("rottenTomatoes");
						Drawable icon = null;
						// 59 gives the rotten icon and 60 gives the fresh one.
						if (score < 60) {
							icon = r.getDrawable(R.drawable.icon_rotten_sm);
						} else {
							icon = r.getDrawable(R.drawable.icon_fresh_sm);
						}
						icon.setBounds(0, 0, icon.getIntrinsicWidth(),
								icon.getIntrinsicHeight());
						
						holder.movieScore.setCompoundDrawables(icon,
								null, null, null);
						holder.movieScore.setText(score + "%");
						holder.movieScore.setVisibility(View.VISIBLE);
					} else {
						clearAll = true;
					}
					break;
				case 2: // no icon
					clearAll = true;
					break;
				}
				if (clearAll) {
					holder.movieScore.setVisibility(View.GONE);
				}
		
				final String meta = movie.getProperty("meta");
				if (meta != null) {
					holder.movieMeta.setText(meta);
					holder.movieMeta.setVisibility(View.VISIBLE);
				} else {
					holder.movieMeta.setVisibility(View.GONE);
				}
				
			} else { // movie null 
				
				// Hides views that need movie data and detaches the thumbnail and details
				// listeners, so a recycled row does not keep clicks meant for an earlier movie;
				// the checkbox stays clickable.
				holder.movieScore.setVisibility(View.GONE);
				holder.movieActors.setVisibility(View.GONE);
				holder.movieMeta.setVisibility(View.GONE);
				holder.movieThumbnail.setImageResource(R.drawable.noposter);
				holder.movieThumbnail.setOnClickListener(null);
				
				holder.movieDetailsLayout.setOnClickListener(null);
				holder.netflixCheckBox.setOnClickListener(mFragment);
														
				/*
				 * if the box art is not in memory, order it from
				 * url/local-storage
				 */
				Bitmap netflixBitmap = nflxQueueItem.thumbnailBitmap;

				if (netflixBitmap != null) {
					holder.movieThumbnail.setImageBitmap(netflixBitmap);
				} else {
					String sBoxArt = nflxQueueItem.getProperty("box_art");
					if (sBoxArt != null && sBoxArt.startsWith("http")) {
						holder.movieThumbnail
								.setImageResource(R.drawable.poster_loading_small);

						// The same 3-second throttle, kept on the queue item's own order stamp.
						final long stamp = System.nanoTime();
						// order at most once every 3 seconds per item
						if (stamp > nflxQueueItem.getThumbOrderStamp()
								+ 3E09) {
							((Main) mFragment.getActivity()).orderImage(new ImageOrder(7,
									nflxQueueItem, sBoxArt, holder.movieThumbnail, refreshHandler));
							nflxQueueItem.setThumbOrderStamp(stamp);
						}
					} else {
						holder.movieThumbnail
								.setImageResource(R.drawable.noposter);
					}
				}
				
			}
			break;
		case VIEWTYPE_GETMORE:
		
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.netflixlist_more,
						parent, false);
			}
			convertView.setId(R.layout.netflixlist_more);

			TextView moreMessage = (TextView) convertView
					.findViewById(R.id.netflix_moretext);
			// Stores the layout's original text colors once, so case 2 can restore them after case
			// 1 has greyed the text.
			if (moreMessage.getTag() == null) {
				moreMessage.setTag(moreMessage.getTextColors());
			}
			int navSelect = mFragment.mNavSelect;
			// Read per navigation mode: 1 shows an unclickable grey empty-queue message, 2 shows a
			// clickable "more" message, and 3 hides the text.
			switch (mFragment.mMoreStateSelect[navSelect]) {
			case 1:
				convertView.setOnClickListener(null);
				moreMessage.setText(R.string.tag_netflix_emptyqueue);
				moreMessage.setTextColor(Color.GRAY);
				break;
				
			case 2:
				convertView.setOnClickListener(mFragment);
				moreMessage.setText(R.string.tag_netflix_clickformore);
				moreMessage.setTextColor((ColorStateList) moreMessage.getTag());
				moreMessage.setVisibility(View.VISIBLE);
				break;
			case 3:// NETWORK:
				convertView.setOnClickListener(null);
				moreMessage.setVisibility(View.GONE);
				break;
			}
			view = convertView;
			break;
		case VIEWTYPE_FOOTER:
			// Built fresh on each call instead of being recycled.
			view = new TextView(mFragment.getActivity());
			((TextView)view).setText("footer");
			break;
		default:
			
			// View types with no branch, VIEWTYPE_SUBHEADER among them, only log here and return
			// convertView as it came in.
			Logger.e("FlxMain", "MovieListAdapter.getView(.) Bad stuff happened! (didn't catch the view type");
			
		}

		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when rows are inserted or removed.
		return position;
	}

}
