package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import lat.fandango.framework.app.common.ConstantRequestImpl;

/**
 * Loads images into views (Picasso). URLs that start with "/" are on the content API's host.
 */
public final class ImageLoader {

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequest load(String url) {
        if (url != null && url.startsWith("/")) {
            url = HttpRequest.Companion.target(new ConstantRequestImpl().getBaseUrl().replaceFirst("/$", "") + url);
        }
        return new ImageRequest(Picasso.with(context).load(url));
    }

    /** Loads the image to fit the view, cropped to fill it or whole inside it. */
    public static void loadImage(ImageView view, String url, boolean centerCrop) {
        RequestCreator request = Picasso.with(view.getContext()).load(url).fit();
        (centerCrop ? request.centerCrop() : request.centerInside()).into(view);
    }
}
