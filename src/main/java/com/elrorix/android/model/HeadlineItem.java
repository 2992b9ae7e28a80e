/*
 * Contract for items shown as headlines: a title, link and image URLs, and a bitmap bound to an
 * image view. PromoItem meets the bitmap method through the one it inherits from Image.
 */
package com.elrorix.android.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface HeadlineItem {
	public String getTitle();
	public String getLinkUrl();
	public String getImageUrl();
	public <T extends ImageView> Bitmap getBitmap(T imageView, ImageView.ScaleType mScaleType);
}
