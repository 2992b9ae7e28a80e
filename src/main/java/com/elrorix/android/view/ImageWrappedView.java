/*
 * ImageView that loads images by URL through an ImageWrapper taken from DiWrap and can force its
 * measured height to a fixed ratio of its width. The ratio comes from the first attribute of its
 * styleable. onMeasure applies it after the normal measure, within the max width and height.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.ImageWrapper;

import net.elrorix.android.R;

public class ImageWrappedView extends ImageView {
    
    public enum AspectRatio {
        Original,
        ar16x9,
        ar3x2,
        ar4x3,
        Square,
    }
	
    private AspectRatio mAspectRatio = AspectRatio.Original;

    private ImageWrapper mImageWrapper;


	public ImageWrappedView(Context context) {
		super(context);
		init(context, null);
	}

	public ImageWrappedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ImageWrappedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

    public ImageWrappedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

	private void init(final Context context, final AttributeSet attrs) {
        if (!isInEditMode()) {
            // In the layout editor no wrapper is fetched and mImageWrapper stays null, so
            // setImageUrl needs a real runtime.
            mImageWrapper = DiWrap.elrorixComponent(context).imageWrapper();
        }
		if (attrs != null) {
			final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageWrappedView);
			try {
				// A value of 0, or any value without a case, leaves the ratio at Original.
				final int enumInt = typedArray.getInt(0, 0);
				switch (enumInt) {
				case 1:
				    mAspectRatio = AspectRatio.ar16x9;
					break;
				case 2:
				    mAspectRatio = AspectRatio.ar3x2;
					break;
				case 3:
                    mAspectRatio = AspectRatio.ar4x3;
					break;
				case 4:
                    mAspectRatio = AspectRatio.Square;
                    break;
				case 0:
				default:
                    break;
				}
			} 
			catch (NumberFormatException e) {
			    mAspectRatio = AspectRatio.Original;
			}
			typedArray.recycle();
		} else {
			mAspectRatio = AspectRatio.Original;
		}
		
	}

    /**
     * All three overloads forward to the wrapper, passing defaultId and errorId through unchanged.
     */
    public void setImageUrl(String url) {
        mImageWrapper.loadInto(url, this);
    }

    public void setImageUrl(String url, int defaultId) {
        mImageWrapper.loadInto(url, this, defaultId);
    }

    public void setImageUrl(String url, int defaultId, int errorId) {
        mImageWrapper.loadInto(url, this, defaultId, errorId);
    }

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Original keeps the measure from super, and a measured width of 0 is left alone as well.
		if (mAspectRatio != ImageWrappedView.AspectRatio.Original) {
			int w = this.getMeasuredWidth();
			int h;
			if (w > 0) {
				if (w > getMaxWidth()) {
					w = getMaxWidth();
				}
                // Example at 16x9: width 1600 gives height 900. If max height is 600, height
                // becomes 600 and width becomes 1066, since 600 * 16/9 = 1066.67 is truncated.
                h = getAspectHeight(w, mAspectRatio);
				if (h > getMaxHeight()) {
					h = getMaxHeight();
	                w = getAspectWidth(h, mAspectRatio);
				}
				setMeasuredDimension(w, h);
			}
		}
	}

	
	/**
	 * The int cast truncates toward zero. Square and Original both return the input unchanged.
	 */
	private static int getAspectHeight(final int originalWidth, final ImageWrappedView.AspectRatio ar) {
		final double h; 
		switch (ar) {
		case ar16x9:
			h = originalWidth * (9d / 16d);
			break;
		case ar3x2:
			h = originalWidth * (2d / 3d);
			break;
		case ar4x3:
			h = originalWidth * (3d / 4d);
			break;
		case Square:
		case Original:
        default:
            h = originalWidth;
            break;
		}
		return (int)h;
	}
	
	private static int getAspectWidth(final int originalHeight, final ImageWrappedView.AspectRatio ar) {
		final double w; 
		switch (ar) {
		case ar16x9:
			w = originalHeight * (16d / 9d);
			break;
		case ar3x2:
			w = (originalHeight * (3d / 2d));
			break;
		case ar4x3:
			w = (originalHeight * (4d / 3d));
			break;
        case Square:
        case Original:
		default:
		    w = originalHeight;
            break;
		}
		return (int)w;
	}
}
