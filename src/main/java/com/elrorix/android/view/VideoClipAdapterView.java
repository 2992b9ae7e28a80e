/*
 * Grid of movie video clips on a shared photo adapter view base: the subclass supplies its layout
 * id and fills the table in onPopulate. onPopulate wraps the inherited clip list in an
 * ArrayAdapter whose rows show a thumbnail and a title with duration, sets up a "more videos" last
 * item, then hands the adapter to the inherited table. Clip taps go to the inherited click
 * listener and the more button to the inherited "all" listener.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.elrorix.android.R;
import net.elrorix.android.model.MovieVideoClip;

public class VideoClipAdapterView extends CommonPhotoAdapterView<MovieVideoClip> {
    
    public VideoClipAdapterView(Context context) {
        super(context);
    }
    
    public VideoClipAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public VideoClipAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public VideoClipAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }    
    
    @Override
    protected int getLayoutResId() {
        return R.layout.view_video_clip;
    }
    
    @Override
    protected void onPopulate() {
        ArrayAdapter<MovieVideoClip> videosAdapter = new ArrayAdapter<MovieVideoClip>(
            getContext(), R.layout.grid_row_videos, mData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                VideoClipAdapterView.VideoClipHolder h = null;

                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.grid_row_videos, parent, false);
                    h = new VideoClipAdapterView.VideoClipHolder();

                    h.clipImage = (ImageWrappedView) convertView.findViewById(R.id.video_clip_image);
                    h.clipText = (TextView) convertView.findViewById(R.id.video_clip_text);

                    // The holder is stored under a keyed tag because the plain tag is overwritten
                    // below with the clip itself for the click listener.
                    convertView.setTag(R.id.video_clip_image, h);
                }

                MovieVideoClip video = getItem(position);
                // A fresh row already has its holder; a recycled row gets it back from the keyed
                // tag.
                if (h == null) {
                    h = (VideoClipAdapterView.VideoClipHolder) convertView.getTag(R.id.video_clip_image);
                }

                h.clipImage.setImageUrl(video.imageUrl, R.drawable.poster_skyline);
                convertView.setOnClickListener(mClickListener);
                convertView.setTag(video);
                String title = video.title;
                String duration = video.getDuration();
                // A null duration leaves the bare title; otherwise title "Clip" with duration D
                // becomes "Clip (D)".
                if (duration != null) {
                    title = title + " (" + duration + ")";
                }
                h.clipText.setText(title);

                return convertView;
            }
        };

        // Without a more button in the layout, a factory inflates a new load row each time the
        // table asks for its last item, passing true for onlyIfMoreItemsAvailable; with one, the
        // existing button is reused and passed with false.
        if (mMoreButton == null) {
            this.mPhotoTable.setLastItem(new CommonAdapterView.LastItem() {
                @Override
                public View getLastItem(ViewGroup parent) {
                    TextView loadMoreButton = (TextView) mLayoutInflater.inflate(
                            R.layout.list_row_load, parent, false);
                    loadMoreButton.setText(getResources().getString(R.string.videos_more));
                    loadMoreButton.setOnClickListener(mAllClickListener);
                    return loadMoreButton;
                }
            }, true);
        } else {
            this.mMoreButton.setText(getResources().getString(R.string.videos_more));
            this.mMoreButton.setOnClickListener(mAllClickListener);
            this.mPhotoTable.setLastItem(this.mMoreButton, false);
        }

        // The last item is set before the adapter so it is already configured when the adapter is
        // applied.
        this.mPhotoTable.setAdapter(videosAdapter);   
    }

    public static class VideoClipHolder {
        public ImageWrappedView clipImage;
        public TextView clipText;
    }
}
