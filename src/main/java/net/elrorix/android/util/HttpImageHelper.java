package net.elrorix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrorix.android.net.RestClient;

import java.io.IOException;
import java.net.URL;

/**
 * Image fetches built on HttpHelper and RestClient.
 */
public class HttpImageHelper{
	
	/**
	 * Returns a decoded Bitmap from the passed in URL
	 * @param url
	 */
	public static Bitmap fetchImage(URL url) throws IOException {
		Bitmap image = null;
		// Checks the cache and stores successful downloads in it, keyed by URL hash.
		byte[] imageByteArray = HttpHelper.fetchUrlBytes(url, true, true, false);
		image = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
		// decodeByteArray returns null when it cannot decode. The retry decodes at a quarter of
		// the width and height. The result can still be null.
		if (image == null) {
		    BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 4;
	        image = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length, options);
		}
		return image;
	}
	
	/**
	 * Doesn't cache anything when fetching images
	 * @param url
	 */
	public static void fetchImageDoNotCache(URL url) throws IOException {
		// Bypasses HttpHelper's cache and returns nothing to the caller.
		RestClient client = new RestClient(url.toString());
		client.execute(RestClient.RequestMethod.GET);
	}
}
