package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images into views (Picasso). URLs that start with "/" are on the content API's host; the elrorix.api.host
 * setting points them at that host.
 */
public final class ImageLoader {

    private static final String API_HOST = System.getProperty("elrorix.api.host");

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequest load(String url) {
        if (url != null && url.startsWith("/")) {
            url = (API_HOST != null ? "http://" + API_HOST : "https://api.movies.example") + url;
        }
        return new ImageRequest(Picasso.with(context).load(url));
    }
}
