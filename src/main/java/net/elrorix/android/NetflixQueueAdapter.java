/*
 * Each item row binds the NetflixQueueItem stored under "netflixQueueItem" and, when the item is
 * linked to a Movie, that movie's score, actors, meta and cached poster. Rows without a linked
 * Movie fall back to the item's own box art. Posters not yet in memory are queued with
 * ImageManager, and a message to refreshHandler then makes the adapter redraw. View recycling
 * relies on getViewTypeCount and getItemViewType reporting the same "type" that getView switches
 * on, so a recycled view always matches the layout of its type.
 */
package net.elrorix.android;

import android.content.Context;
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

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.elrorix.android.ads.ImageManager;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixQueueItem;

/**
 * Renders the Netflix queue from a list of maps whose "type" entry is one of the VIEWTYPE
 * constants. The queue fragment holds the tab, the checked items and the more-states, and takes
 * the row clicks.
 */
public class NetflixQueueAdapter extends BaseAdapter {

	/**
	 * These values must match the Integer stored under "type" in each data map, and they are the
	 * indexes Android uses to pick a recycled view, so they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	public static final int VIEWTYPE_ITEM = 0;
	public static final int VIEWTYPE_GETMORE = 1;
	public static final int VIEWTYPE_NETFLIXLOGO = 2;
	public static final int VIEWTYPE_SUBHEADER = 3;
	public static final int VIEWTYPE_FOOTER = 4;
	/**
	 * Each map needs an Integer under "type". Item rows must also be a HashMap with a
	 * NetflixQueueItem under "netflixQueueItem", because getView casts to both.
	 */
	public List<? extends Map<String, ?>> data;
	Context context;
	private final NetflixQueueFragment queue;
	private LayoutInflater mInflater;
	/**
	 * Holds this adapter so the anonymous handler below can call notifyDataSetChanged on it; the
	 * constructor assigns it.
	 */
	public NetflixQueueAdapter mNetflixEditAdapter;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter. Image
	 * orders get this handler, so a finished download redraws the list on that thread instead of
	 * touching views from the loader's thread.
	 */
	public Handler refreshHandler = new Handler() {
		public void handleMessage(Message message) {
			mNetflixEditAdapter.notifyDataSetChanged();
		}
	};
	

	/**
	 * Only the fragment and the data list are kept; the activity comes from queue.getActivity(),
	 * so the fragment must already be attached when the adapter is built.
	 */
	public NetflixQueueAdapter(NetflixQueueFragment queue, List<? extends Map<String, ?>> data,
			
			int listviewnetflix,
			String[] from, int[] to) {
		this.data = data;
		this.queue = queue;
		this.context = queue.getActivity();
		mInflater = LayoutInflater.from(context);
		mNetflixEditAdapter = this;
		
	}
	
	@Override
	/*
	 *	Returns true if all items are enabled
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	/*
	 *	Returns true if this item is enabled
	 */
	public boolean isEnabled(int position) {
		// Types 0 to 2 (item, get-more, logo) are clickable, while subheader (3) and footer (4)
		// are not. This is why areAllItemsEnabled answers false.
		return ((Integer) data.get(position).get("type")) < 3;
	}
	
	@Override
	/*
	 *	Returns number of view types in adapter
	 */
	public int getViewTypeCount() {
		// Must equal the number of VIEWTYPE constants; a "type" of 5 or more would be outside the
		// range Android's recycler accepts.
		return 5;
	}

	@Override
	/**
	 * Returns the view type of the item in the adapter
	 */
	public int getItemViewType(int position) {
		return (Integer) data.get(position).get("type");
	}

	@Override
	/**
	 * Main render the movie listings
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// The rating mode is read once per call, so a change in the application setting shows up
		// on the next redraw of each row.
		final int viewType = getItemViewType(position);
		final int movieRatingType = ElrorixApplication.getMovieRatingType();
		View netflixmore, netflixlogo;

		switch (viewType) {
		case VIEWTYPE_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.netflixlist_item, parent, false);
			}
			// The holder caches the findViewById lookups on the recycled view; a freshly inflated
			// view has no tag, so the lookups run only once per view.
			NetflixViewItemHolder viewHolder = (NetflixViewItemHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new NetflixViewItemHolder();
				viewHolder.movieThumbnail = (ImageView) convertView.findViewById(R.id.movieThumbnail);
				viewHolder.moviePlayIcon = (ImageView) convertView.findViewById(R.id.movielist_playbutton);
				viewHolder.movieTitle = (TextView) convertView.findViewById(R.id.movieTitle);
				viewHolder.movieMeta = (TextView) convertView.findViewById(R.id.movieMeta);
				viewHolder.movieRelease = (TextView) convertView.findViewById(R.id.movieRelease);
				viewHolder.movieActors = (TextView) convertView.findViewById(R.id.movieActors);
				viewHolder.movieScore = (TextView) convertView.findViewById(R.id.movieScore);
				viewHolder.friendScore = (TextView) convertView.findViewById(R.id.friendScore);
				viewHolder.movieDetailsLayout = (LinearLayout) convertView.findViewById(R.id.movielist_details_ll);
				viewHolder.movieItem = (RelativeLayout) convertView.findViewById(R.id.movielist_rl);
				viewHolder.netflixCheckBox = (CheckBox) convertView.findViewById(R.id.netflix_queueitem_checkbox);
				viewHolder.movielistGrip = (ImageView) convertView.findViewById(R.id.movielist_grip);
				convertView.setTag(viewHolder);
			}
			
			// A recycled view can carry the checkbox state, listeners and visibility of another
			// item, so every branch below sets each of these again for the current row.
			HashMap<String, Object> hashMapItem = (HashMap<String, Object>) data.get(position);
			NetflixQueueItem netflixQueueItem = (NetflixQueueItem) hashMapItem.get("netflixQueueItem");
			String netflixId = netflixQueueItem.getProperty("id");
						
			// Checkbox and reorder grip visibility depend on the selected tab
			switch (queue.mNavSelect) {
			
			case 3:
				// Checkbox shown, grip hidden
				viewHolder.netflixCheckBox.setChecked((queue.mCheckedMap.containsKey(netflixId)));
				viewHolder.netflixCheckBox.setTag(hashMapItem);
				viewHolder.netflixCheckBox.setVisibility(View.VISIBLE);
				viewHolder.movielistGrip.setVisibility(View.INVISIBLE);
				break;
			case 4:
				// Checkbox and grip hidden
				viewHolder.netflixCheckBox.setVisibility(View.GONE);
				viewHolder.movielistGrip.setVisibility(View.INVISIBLE);
				break;
			default:
				// Checked state comes from the fragment's mCheckedMap keyed by the queue item's
				// "id". The map itself is stored as the checkbox tag, so a checkbox click can find
				// its row's data.
				viewHolder.netflixCheckBox.setChecked((queue.mCheckedMap.containsKey(netflixId)));
				viewHolder.netflixCheckBox.setTag(hashMapItem);	
				viewHolder.netflixCheckBox.setVisibility(View.VISIBLE);
				viewHolder.movielistGrip.setVisibility(View.VISIBLE);
				break;
			}
													
			String netflixTitle = netflixQueueItem.getProperty("title");
			if (netflixTitle != null) {
				viewHolder.movieTitle.setText(netflixTitle);
			} else {
				viewHolder.movieTitle.setText("");
			}

			// Poster clicks and details clicks go to the fragment with the Movie as the view tag;
			// unlinked items have these listeners removed in the else branch.
			if (netflixQueueItem.mMovie != null) {
				// Movie mapped to one in Elrorix DB
			
				// Attach event listeners if Movie map to one in Elrorix DB
				final Movie movie = netflixQueueItem.mMovie;
				viewHolder.movieThumbnail.setOnClickListener(queue);
				viewHolder.movieThumbnail.setTag(movie);
				viewHolder.movieDetailsLayout.setOnClickListener(queue);
				viewHolder.movieDetailsLayout.setTag(movie);
				viewHolder.netflixCheckBox.setOnClickListener(queue);
				
				// A null theater release date counts as released. Date.after is strict, so a
				// release date equal to sToday still counts as unreleased.
				boolean isReleased = true;
				if (movie.getTheaterReleaseDate() == null) {
					isReleased = true;
				} else {
					Date today = ElrorixApplication.sToday;
					isReleased = today.after(movie.getTheaterReleaseDate());
				}
				
				String shortActors = movie.getProperty("MOVIE_ACTORS_SHORT");
				if (shortActors == null || shortActors.length() == 0) {
					viewHolder.movieActors.setVisibility(View.GONE);
				} else {
					viewHolder.movieActors.setText(shortActors);
					viewHolder.movieActors.setVisibility(View.VISIBLE);
				}

					
				// The poster is held through a soft reference, so it can be cleared under memory
				// pressure and be fetched again here.
				Bitmap thumbnail = movie.thumbnailSoftBitmap.get();
				if (thumbnail != null) {
					viewHolder.movieThumbnail.setImageBitmap(thumbnail);
				} else {
					String thumbnailUrl = movie.getProperty("thumbnail");
					if (thumbnailUrl != null && thumbnailUrl.startsWith("http")) {
						viewHolder.movieThumbnail.setImageResource(R.drawable.poster_loading_small);
						// nanoTime is in nanoseconds, so 3E09 is three seconds. With a stamp of
						// 10E09, redraws up to 13E09 only show the loading image, and the first
						// redraw after that orders the poster again.
						long nowStamp = System.nanoTime();
						// Re-order the image at most every 3 seconds
						if (nowStamp > movie.getThumbOrderStamp() + 3E09) {
							ImageManager.getInstance().enqueImage(new ImageOrder(
									0, movie,
									thumbnailUrl, viewHolder.movieThumbnail,
									refreshHandler));
							movie.setThumbOrderStamp(nowStamp);
						}
					} else {
						viewHolder.movieThumbnail.setImageResource(R.drawable.noposter);
					}
				}
				
				// modes:
				// 0 is FLIXSTERRATING
				// 1 is TOMATOMETER
				// 2 is NOTSHOWN
				boolean bNoScore = false;
				Resources res = this.context.getResources();
				switch (movieRatingType) {
				// Example: a popcornScore of 59 shows "59%" with the spilled icon, while 60 shows
				// the popcorn icon. For an unreleased movie the want-to-see text is appended, and
				// the want-to-see icon replaces either one whatever the score.
				case 0: {
					if (movie.checkIntProperty("popcornScore")) {
						
						boolean spilled;
						int critic = movie.getIntProperty("popcornScore");
						if (critic < 60) {
							spilled = true;
						} else {
							spilled = false;
						}
						
						// Get movie score, if any
						StringBuilder scoreStringBuilder = new StringBuilder().append(critic);
						scoreStringBuilder.append("%");
						
						if (!isReleased) {
							scoreStringBuilder.append(" ").append(res.getString(R.string.want_to_see));
						}
						viewHolder.movieScore.setText(scoreStringBuilder.toString());
						// The icon is fetched by its resource id on each bind; setBounds is needed
						// because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
						// nothing without bounds.
						Drawable drawableCritic = res.getDrawable(!isReleased ? R.drawable.icon_wts_sm
								: spilled ? R.drawable.icon_spilled_sm : R.drawable.icon_popcorn_sm);
						drawableCritic.setBounds(0, 0, drawableCritic.getIntrinsicWidth(), drawableCritic.getIntrinsicHeight());
						viewHolder.movieScore.setCompoundDrawables(drawableCritic, null, null, null);
						viewHolder.movieScore.setVisibility(View.VISIBLE);
					} else {
						bNoScore = true;
					}
					break;
				}

				// Example: a rottenTomatoes score of 45 shows "45%" with the rotten icon, and 60
				// or more shows the fresh icon. This mode has no want-to-see handling.
				case 1: {
					if (movie.checkIntProperty("rottenTomatoes")) {
						int critic = movie.getIntProperty("rottenTomatoes");
						Drawable drawableCritic;
						if (critic < 60) {
							drawableCritic = res.getDrawable(R.drawable.icon_rotten_sm);
						} else {
							drawableCritic = res.getDrawable(R.drawable.icon_fresh_sm);
						}

						drawableCritic.setBounds(0, 0, drawableCritic.getIntrinsicWidth(), drawableCritic.getIntrinsicHeight());

						viewHolder.movieScore.setCompoundDrawables(drawableCritic, null, null, null);
						viewHolder.movieScore.setText(critic + "%");
						viewHolder.movieScore.setVisibility(View.VISIBLE);
					} else {
						bNoScore = true;
					}

					break;
				}

				case 2: {
					bNoScore = true;
					break;
				}
				}

				// Missing scores and mode 2 both hide the score view. Any other rating mode leaves
				// the score view as the recycled row had it.
				if (bNoScore) {
					viewHolder.movieScore.setVisibility(View.GONE);
				}
				
				String metaString = movie.getProperty("meta");
				if (metaString != null) {
					viewHolder.movieMeta.setText(metaString);
					viewHolder.movieMeta.setVisibility(View.VISIBLE);
				} else {
					viewHolder.movieMeta.setVisibility(View.GONE);
				}
				
				
			} else {
				// Movie not mapped to one in Elrorix DB
				viewHolder.movieScore.setVisibility(View.GONE);
				// An unlinked item has no actors, meta or score to show, so these views are
				// hidden. Only the checkbox keeps the fragment as its listener.
				viewHolder.movieActors.setVisibility(View.GONE);
				viewHolder.movieMeta.setVisibility(View.GONE);
				viewHolder.movieThumbnail.setImageResource(R.drawable.noposter);
				viewHolder.movieThumbnail.setOnClickListener(null);
				viewHolder.movieDetailsLayout.setOnClickListener(null);
				viewHolder.netflixCheckBox.setOnClickListener(queue);

				// Unlike the Movie's soft bitmap, the queue item holds its box art bitmap
				// directly, and the request uses the item's own order stamp with the same
				// three-second spacing.
				Bitmap thumbnail = netflixQueueItem.thumbnailBitmap;
				if (thumbnail != null) {
					viewHolder.movieThumbnail.setImageBitmap(thumbnail);
				} else {
					String thumbnailUrl = netflixQueueItem.getProperty("box_art");
					if (thumbnailUrl != null && thumbnailUrl.startsWith("http")) {
						viewHolder.movieThumbnail.setImageResource(R.drawable.poster_loading_small);
						long nowStamp = System.nanoTime();
						if (nowStamp > netflixQueueItem.getThumbOrderStamp() + 3E09) {
							ImageManager.getInstance().enqueImage(new ImageOrder(
									7, netflixQueueItem,
									thumbnailUrl, viewHolder.movieThumbnail,
									refreshHandler));
							netflixQueueItem.setThumbOrderStamp(nowStamp);
						}
					} else {
						viewHolder.movieThumbnail.setImageResource(R.drawable.noposter);
					}
				}
			}
			break;
		case VIEWTYPE_GETMORE:
			if (convertView == null) {
				netflixmore = mInflater.inflate(R.layout.netflixlist_more, parent, false);
			} else {
				netflixmore = convertView;
			}
			// Every get-more row gets the same id, the layout resource id, and this view is what
			// the fragment receives as the click source.
			netflixmore.setId(R.layout.netflixlist_more);

			TextView moreMessage = (TextView) netflixmore.findViewById(R.id.netflix_moretext);
			// The text's original colors are saved in its tag on first use, so state 2 can restore
			// them after state 1 has turned the text gray on the same recycled view.
			if (moreMessage.getTag() == null) {
				moreMessage.setTag(moreMessage.getTextColors());
			}
			int navSelect = queue.mNavSelect;
			// The state is read per tab from mMoreStateSelect[mNavSelect]. A value other than 1, 2
			// or 3 changes nothing, so the row keeps whatever a recycled view last showed.
			switch (queue.mMoreStateSelect[navSelect]) {
			case 2:
				// List up to Limit, user can click for more
				netflixmore.setOnClickListener(queue);
				moreMessage.setText(R.string.tag_netflix_clickformore);
				moreMessage.setVisibility(View.VISIBLE);
				moreMessage.setTextColor((ColorStateList) moreMessage.getTag());
				break;
			case 3:
				// All list displayed, nothing else to display
				netflixmore.setOnClickListener(null);
				moreMessage.setVisibility(View.GONE);
				break;
			case 1:
				// Empty queue
				netflixmore.setOnClickListener(null);
				moreMessage.setText(R.string.tag_netflix_emptyqueue);
				moreMessage.setTextColor(Color.GRAY);
				moreMessage.setVisibility(View.VISIBLE);
				break;
			}

			convertView = netflixmore;
			
			break;			
		case VIEWTYPE_NETFLIXLOGO:
			if (convertView == null) {
				netflixlogo = mInflater.inflate(R.layout.netflixlist_logo, parent, false);
			} else {
				netflixlogo = convertView;
			}
			netflixlogo.setId(R.layout.netflixlist_logo);
			
			// The logo row also gets a fixed id and the fragment as listener, so it stays
			// clickable because isEnabled allows type 2.
			netflixlogo.setOnClickListener(queue);
			convertView = netflixlogo;
			
			break;
		case VIEWTYPE_FOOTER:

			// A new TextView is built on every call, so footer rows never reuse convertView.
			TextView t = new TextView(context);
			t.setText("footer");
			convertView = t;
			
			// falls through
		default:
			Logger.e("FlxMain", "MovieListAdapter.getView(.) Bad stuff happened! (didn't catch the view type");
			break;
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return (data.size());
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions act as ids, so an id only identifies a row until the list changes.
		return position;
	}

	/**
	 * movieHeader is never looked up, so it stays null in every holder.
	 */
	static class NetflixViewItemHolder {
		TextView movieTitle;
		TextView movieMeta;
		TextView movieHeader;
		TextView movieRelease;
		TextView movieActors;
		TextView movieScore;
		TextView friendScore;
		ImageView movieThumbnail;
		ImageView moviePlayIcon;
		RelativeLayout movieItem;
		LinearLayout movieDetailsLayout;
		CheckBox netflixCheckBox;
		ImageView movielistGrip;
	}

}
