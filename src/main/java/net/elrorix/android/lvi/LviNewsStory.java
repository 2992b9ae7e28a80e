/*
 * Builds a news list row from a NewsStory: title and description text, plus a thumbnail taken from
 * the story's stored bitmap when one is present. When no bitmap is present and the thumbnail URL
 * starts with http, it queues an image order through the hosting activity if that activity
 * implements ImageTask, handing it the thumbnail view and refresh handler. It then records the
 * order time on the story, so repeated getView calls for the same row don't queue the order again
 * within three seconds.
 */
package net.elrorix.android.lvi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.utils.ImageTask;

import net.elrorix.android.R;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.NewsStory;

@Deprecated
public class LviNewsStory extends Lvi {

    public NewsStory mNewsStory;
    /**
     * Read and written here only through its accessors; getView throttles on the news story's own
     * stamp instead.
     */
    private long mThumbOrderStamp = 0;

    public LviAdapter.LviType getItemViewType() {
        return LviAdapter.LviType.NEWSITEM;
    }

    public long getThumbOrderStamp() {
        return this.mThumbOrderStamp;
    }

    public void setThumbOrderStamp(long stamp) {
        this.mThumbOrderStamp = stamp;
    }

    public View getView(int position, View cv, ViewGroup parent,
            Context activity, Handler refreshHandler) {
        RelativeLayout newsItemView = null;
        if (cv == null) {
            final LayoutInflater inflater = LayoutInflater.from(activity);
            newsItemView = (RelativeLayout) inflater
                    .inflate(R.layout.news_listitem, null);
        } else {
            newsItemView = (RelativeLayout) cv;
        }

        // TextViews
        TextView titleView = (TextView) newsItemView
                .findViewById(R.id.newsItemTitle);
        titleView.setText(this.mNewsStory.mTitle);
        TextView descriptionView = (TextView) newsItemView
                .findViewById(R.id.newsItemDescription);
        descriptionView.setText(this.mNewsStory.mDescription);
        ImageView thumbnailView = (ImageView) newsItemView
                .findViewById(R.id.news_thumbnail);
        // A null bitmap leads to the placeholder and, if the URL allows it, a new image order.
        Bitmap photo = this.mNewsStory.mSoftPhoto.get();
        if (photo != null) {
            thumbnailView.setImageBitmap(photo);
        } else {
            String imageUrl = this.mNewsStory.mThumbnailUrl;
            // Placeholder shown until an order is made; a recycled row would otherwise keep
            // another story's thumbnail.
            thumbnailView.setImageResource(R.drawable.bg_inactive);

            if (imageUrl != null && imageUrl.startsWith("http")) {
                long timeStamp = System.nanoTime();
                // Order the thumbnail again only if the last order is over three seconds old
                if (timeStamp > this.mNewsStory.getThumbOrderStamp() + 3E09) {
                    ImageOrder imageOrder = new ImageOrder(
                            6,
                            this.mNewsStory, imageUrl, thumbnailView,
                            refreshHandler);
                    if (activity instanceof ImageTask) {
                        ((ImageTask) activity).orderImageFifo(imageOrder);
                    }

                    thumbnailView.setImageResource(R.drawable.box_white);

                    // Set even when the activity is not an ImageTask, so the three-second wait
                    // applies either way.
                    this.mNewsStory.setThumbOrderStamp(timeStamp);
                }
            }
        }
        return newsItemView;
    }
}
// end of class
