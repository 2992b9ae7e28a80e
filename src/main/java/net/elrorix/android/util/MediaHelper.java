/*
 * Saves a Photo's gallery image to device storage, with the path chosen by API level. On API 19
 * and up, savePhoto opens a create-document picker with request code 5001. The caller must then
 * pass the activity result, and the same Photo, to onActivityResult. That method downloads the
 * image with OkHttp and writes the bytes to the picked URI. On older levels, the image wrapper
 * fetches the Bitmap, which is inserted into MediaStore, and the outcome goes to the caller's
 * handler.
 */
package net.elrorix.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import net.elrorix.android.model.Photo;

public class MediaHelper {
	/**
	 * The image wrapper delivers the fetched Bitmap as msg.obj to the inner handler, and title and
	 * description become the MediaStore entry's metadata.
	 */
	private static void savePhotoDirect(final Photo photo, final String title, final String description, final Context context, final Handler handler) {
		Logger.d("FlxMain", "ElrorixActivity savePhoto title:" + title + " desc:"
				+ description);
		
		// Reports 1 to the handler on success, 0 on failure
		DiWrap.elrorixComponent(context).imageWrapper().getBitmap(photo.galleryUrl, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(final Message msg) {
				try {
					// insertImage returns the new entry's URI string, or null when the insert
					// fails; a failed cast or any thrown exception also reports 0.
					final String newImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), (Bitmap) msg.obj, title, description);
					handler.sendEmptyMessage(newImage != null ? 1 : 0);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
				return true;
			}
		}));
	}
	
	/**
	 * Any failure here is logged or silently ends the save, and no result reaches the caller.
	 */
	private static void savePhotoApi19(final Uri uri, final byte[] data, final Context context) {
		OutputStream stream;
		try {
			stream = context.getContentResolver().openOutputStream(uri, "w");
		} catch (FileNotFoundException e) {
			Logger.w("FlxMain", "MediaHelper.onActivityResult file not found", e);
			return;
		}
		if (stream == null) {
			return;
		}
		try {
			stream.write(data);
		} catch (IOException e) {
			Logger.w("FlxMain", "MediaHelper.onActivityResult error writing");
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	@TargetApi(19)
	public static void savePhoto(final Photo photo, final Activity activity, final Handler handler) {
		// The default title uses the id, so id 42 gives "photo42". A caption longer than one
		// character replaces it with spaces turned into underscores, so "Red carpet" becomes
		// "Red_carpet".
		String title = "photo" + photo.id;
		String description = "Elrorix Movies Photo";
		
		final StringBuilder sb = new StringBuilder();
		if (photo.caption != null && photo.caption.length() > 1) {
			title = photo.caption.replace(" ", "_");
			sb.append(photo.caption);
		}
		// Caption and description are joined with " - ", as in "Premiere - Cast arrives". If
		// neither is longer than one character, the fixed default stays.
		if (photo.description != null && photo.description.length() > 1) {
			if (sb.length() > 0) {
				sb.append(" - ");
			}
			sb.append(photo.description);
		}
		if (sb.length() > 0) {
			description = sb.toString();
		}
		
		if (F.API_LEVEL_19) {
			// Let the user pick the destination; the result arrives in onActivityResult
			final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_TITLE, title);
			// This request code must match the check in onActivityResult.
			activity.startActivityForResult(intent, 5001);

		} else {
			MediaHelper.savePhotoDirect(photo, title, description, activity, handler);
		}
	}
	
	public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent resultData, final Photo photo) {
	    // Other request codes and cancelled pickers fall through, so every result can be forwarded
	    // here.
	    if (requestCode == 5001 && resultCode == Activity.RESULT_OK) {
	        if (resultData != null) {
	            final Uri uri = resultData.getData();
	            final OkHttpClient client = DiWrap.elrorixComponent(activity).restClientInternal().getClient();
	            final Call call = client.newCall((new Request.Builder()).url(photo.galleryUrl).build());
	            // The callbacks run on an OkHttp worker thread, so the file write happens off the
	            // main thread.
	            call.enqueue(new Callback() {
					@Override
					public void onResponse(Response response) throws IOException {
						// The body is closed before returning so the connection is released.
						if (!response.isSuccessful()) {
							response.body().close();
							Logger.w("FlxMain", "MediaHelper.onActivityResult http error " + response.code());
							return;
						}
						savePhotoApi19(uri, response.body().bytes(), activity);
					}
					
					@Override
					public void onFailure(Request request, IOException ioe) {
						Logger.w("FlxMain", "MediaHelper.onActivityResult failed http request", ioe);
					}
				});
	        }
	    }
	}
}
