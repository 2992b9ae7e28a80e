/*
 * Binds one movie video clip to a list row. It reuses a recycled row when that row's tag holds
 * this class's ViewHolder, and otherwise inflates the clip layout and caches its three child
 * views. Thumbnail, title and duration are then set on every call.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrorix.android.view.ImageWrappedView;

import net.elrorix.android.R;
import net.elrorix.android.lvi.LviAdapter.LviType;
import net.elrorix.android.model.MovieVideoClip;

public class LviMovieVideoClip extends Lvi {

	public MovieVideoClip mVideoClip;

	public LviMovieVideoClip(MovieVideoClip videoClip) {
		mVideoClip = videoClip;
	}

	@Override
	public LviType getItemViewType() {
		return LviType.MOVIE_CLIP;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			Context activity, Handler refreshHandler) {
		ViewHolder viewHolder = null;
		// A null tag or a holder from another row class fails this check, so a fresh row is
		// inflated.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.lvi_movie_video_clip, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.clipImage = (ImageWrappedView) convertView
					.findViewById(R.id.lvi_movie_video_clip_image);
			viewHolder.clipText = (TextView) convertView
					.findViewById(R.id.lvi_movie_video_clip_text);
			viewHolder.clipDuration = (TextView) convertView
					.findViewById(R.id.lvi_movie_video_clip_duration);

			convertView.setTag(viewHolder);
		}

		viewHolder.clipImage.setImageUrl(mVideoClip.imageUrl,
				R.drawable.poster_empty);
		viewHolder.clipText.setText(mVideoClip.title);
		String duration = mVideoClip.getDuration();
		// A duration d shows as "(d)". When it is null the view is set GONE, so a recycled row
		// drops the old value and leaves no empty gap.
		if (duration != null) {
			viewHolder.clipDuration.setText("(" + duration + ")");
			viewHolder.clipDuration.setVisibility(View.VISIBLE);
		} else {
			viewHolder.clipDuration.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		public ImageWrappedView clipImage;
		public TextView clipText;
		public TextView clipDuration;
	}
}
