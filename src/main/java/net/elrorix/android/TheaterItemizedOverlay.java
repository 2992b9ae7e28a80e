/*
 * Map overlay of theater markers, each drawn with the default marker anchored at its bottom
 * center. Items are added one at a time, and populate after each add makes the overlay rebuild its
 * items through size and createItem. Tapping an item whose snippet holds a theater id opens a
 * dialog whose confirm button launches TheaterInfoPage for that theater; an item without a snippet
 * only shows its title in a toast.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import net.elrorix.android.data.TheaterDao;
import net.elrorix.android.model.Theater;

public class TheaterItemizedOverlay extends ItemizedOverlay {

	private ArrayList<OverlayItem> overlayItems;
	private Context context;

	protected TheaterItemizedOverlay(Context context, Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		this.overlayItems = new ArrayList<OverlayItem>();
		this.context = context;
	}

	public void addOverlay(OverlayItem overlayItem) {
		this.overlayItems.add(overlayItem);
		// populate must follow every change to the list, because it reads size and createItem to
		// rebuild the overlay's items.
		this.populate();
	}

	@Override
	public boolean onTap(final int index) {
		OverlayItem item = this.overlayItems.get(index);
		final String theaterId = item.getSnippet();
		if (theaterId != null) {
			/*
			 * Controlled user interaction; provide a popup dialog for selection.
			 */
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.context);
			alertBuilder.setMessage(item.getTitle());
			alertBuilder.setCancelable(true);
			alertBuilder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(TheaterItemizedOverlay.this.context, TheaterInfoPage.class);
					// The snippet is parsed as a numeric theater id and the theater is fetched
					// again on click. Of these extras, TheaterInfoPage's onCreate reads only the
					// id.
					final Theater theater = TheaterDao.getTheater(Long.parseLong(theaterId));
					intent.putExtra("net.elrorix.android.EXTRA_THEATER_ID", theater.getId());
					intent.putExtra("name", theater.getProperty("name"));
					intent.putExtra("state", theater.getProperty("state"));
					intent.putExtra("phone", theater.getProperty("phone"));
					intent.putExtra("street", theater.getProperty("street"));
					intent.putExtra("zip", theater.getProperty("zip"));
					intent.putExtra("city", theater.getProperty("city"));
					TheaterItemizedOverlay.this.context.startActivity(intent);
				}
			});
			alertBuilder.setNegativeButton(context.getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			final AlertDialog alert = alertBuilder.create();
			alert.show();

		} else {
			final Toast marker = Toast.makeText(this.context, item.getTitle(), Toast.LENGTH_SHORT);
			marker.show();
		}
		// The dialog and the toast do not block, so the default tap handling still runs
		// afterwards.
		return (super.onTap(index));
	}

	@Override
	public OverlayItem createItem(int i) {
		return (this.overlayItems.get(i));
	}

	@Override
	public int size() {
		return (this.overlayItems.size());
	}

}
