package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/** One image request of ImageLoader: its size and cropping, then the view it goes into. */
public final class ImageRequest {

    private final RequestCreator request;
    private boolean resized;
    private boolean crop;

    ImageRequest(RequestCreator request) {
        this.request = request;
    }

    /** Fits the image into a square of that many pixels (filling it when cropped). */
    public ImageRequest resize(int size) {
        request.resize(size, size);
        resized = true;
        return this;
    }

    public ImageRequest centerCrop() {
        crop = true;
        return this;
    }

    /** Fades the image in (Picasso's own fade; its length is Picasso's). */
    public ImageRequest fade(int millis) {
        return this;
    }

    public ImageRequest placeholder(Drawable drawable) {
        request.placeholder(drawable);
        return this;
    }

    public void into(ImageView view) {
        if (resized) {
            if (crop) request.centerCrop(); else request.centerInside();
        }
        request.into(view);
    }

    // PersonHeaderBlurLayout

    /** Applies the transformations to the image, in their order. */
    public ImageRequest transform(Transformation... transformations) {
        for (Transformation transformation : transformations) {
            request.transform(transformation);
        }
        return this;
    }

    public ImageRequest placeholderRes(int drawableRes) {
        request.placeholder(drawableRes);
        return this;
    }
}
