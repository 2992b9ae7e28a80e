/*
 * Fills the inherited photo table with one image cell per Photo from mData. Each cell shows the
 * photo's thumbnail and sends clicks to mClickListener, with the Photo stored as the image's tag.
 * onPopulate also sets up a trailing "more" row. When there is no mMoreButton, it is a button
 * built on demand and passed with the flag set. Otherwise it is the inherited mMoreButton, passed
 * with the flag cleared. The last item is configured before the adapter is set on the table.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.elrorix.android.R;
import net.elrorix.android.model.Photo;

public class PhotoAdapterView extends CommonPhotoAdapterView<Photo> {
    
    /**
     * Holds the image view of an inflated cell in the cell's tag, so recycled cells skip
     * findViewById; root is not filled in here.
     */
    public static class PhotoHolder {
        public View root;
        public ImageWrappedView photoImage;
    }
    
    public PhotoAdapterView(Context context) {
        super(context);
    }
    
    public PhotoAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PhotoAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public PhotoAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    protected void onPopulate() {
        ArrayAdapter<Photo> photosAdapter =
                new ArrayAdapter<Photo>(getContext(), 2130903177, this.mData) {
            public View getView(int position, View convertView, ViewGroup parent) {
                PhotoHolder holder = null;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(2130903177, parent, false);
                    holder = new PhotoHolder();
                    holder.photoImage = (ImageWrappedView) convertView.findViewById(R.id.photo_item_image);
                    convertView.setTag(holder);
                }
                Photo photo = getItem(position);
                
                // A recycled view already carries the holder that was stored when it was first
                // inflated.
                if (null == holder) {
                    holder = (PhotoHolder) convertView.getTag();
                }

                holder.photoImage.setImageUrl(photo.thumbnailUrl, 2130838028);
                // Storing the Photo on the image lets the shared click listener tell which photo
                // was tapped.
                holder.photoImage.setTag(photo);
                holder.photoImage.setOnClickListener(mClickListener);
                return convertView;
            }
        };
        // Final so the anonymous LastItem below can capture it.
        final String moreString;
        if (mCount > 0) {
            moreString = getResources().getString(2131231114);
        } else {
            moreString = getResources().getString(2131231114);
        }
        
        if (mMoreButton == null) {
            // This factory inflates a new button, with the same label and listener, on every call.
            mPhotoTable.setLastItem(new CommonAdapterView.LastItem() {
                public View getLastItem(ViewGroup parent) {
                    TextView loadMoreButton = (TextView) mLayoutInflater.inflate(
                            2130903171, parent, false);
                    loadMoreButton.setText(moreString);
                    loadMoreButton
                            .setOnClickListener(mAllClickListener);
                    return loadMoreButton;
                }
            }, true);
        } else {
            mMoreButton.setText(moreString);
            mMoreButton.setOnClickListener(mAllClickListener);
            mPhotoTable.setLastItem(mMoreButton, false);
        }
        mPhotoTable.setAdapter(photosAdapter);
    }
    
}
