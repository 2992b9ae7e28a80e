package unnamed;

import android.content.Context;

import com.squareup.picasso.Picasso;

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
}
