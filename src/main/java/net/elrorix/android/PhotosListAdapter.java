/*
 * Shows a list of Photo objects as center-cropped image cells, each wired to the caller's click
 * listener. A photo without a bitmap shows a loading image and, when the context implements
 * ImageTask, is ordered through it. photoHandler then draws whatever photo the view is tagged with
 * once the order reports back. Each bind first clears the view's tag, image and click state, so a
 * recycled cell never shows or acts as a previous photo.
 */
package net.elrorix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elrorix.android.utils.ImageTask;

import java.util.ArrayList;
import java.util.List;

import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Photo;

public class PhotosListAdapter extends BaseAdapter {

	private List<Object> data = new ArrayList<Object>();
	private Context context;
	private View.OnClickListener clickListener;
	int mPhotoHeight;
	
	/**
	 * The message's obj is the ImageView, and the bitmap is read from the view's current tag at
	 * delivery time. A view rebound to another photo in the meantime therefore shows that photo's
	 * bitmap, not the one that was ordered.
	 */
	private Handler photoHandler = new Handler() {
		public void handleMessage(Message message) {
			ImageView imageView = (ImageView) message.obj;
			if (imageView != null) {
				Photo photo = (Photo) imageView.getTag();
				if (photo != null) {
					imageView.setImageBitmap(photo.bitmap);
					imageView.invalidate();
				}
			}
		}
	};

	public PhotosListAdapter(Context context, List<Object> data, 
			View.OnClickListener clickListener) {
		this.context = context;
		this.data = data;
		this.clickListener = clickListener;
		
		// Cells are given this minimum height only when they hold a photo; empty cells keep their
		// natural height.
		mPhotoHeight = context.getResources().getDimensionPixelOffset(R.dimen.gallery_photo_size);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// if it's not recycled, create a new view
			imageView = new ImageView(context);
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setTag(null);
		imageView.setImageDrawable(null);
		imageView.setOnClickListener(null);
		imageView.setClickable(false);
		imageView.setFocusable(false);
				
		// Positions past the list's end or null entries yield a blank, non-clickable cell instead
		// of an exception.
		if (data != null && data.size() > position) {
			Photo photo = (Photo) data.get(position);
			if (photo != null) {
				imageView.setTag(photo);
				if (photo.bitmap != null) {
					imageView.setImageBitmap(photo.bitmap);
				} else if (photo.thumbnailUrl != null) {
					imageView.setImageResource(R.drawable.photo_loading);
					ImageOrder imageOrder = new ImageOrder(
							3, photo,
							photo.thumbnailUrl, imageView, photoHandler);
					// Without an ImageTask context no order is placed, and the cell keeps the
					// loading image until it is bound again after photo.bitmap has been set.
					if (context instanceof ImageTask) {
						((ImageTask) context).orderImage(imageOrder);
					}
				}
				imageView.setMinimumHeight(mPhotoHeight);
				imageView.setFocusable(true);
				imageView.setClickable(true);
				imageView.setOnClickListener(clickListener);
			}
		}

		return imageView;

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
		return position;
	}

}
