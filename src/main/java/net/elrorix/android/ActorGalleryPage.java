/*
 * Shows a grid of one actor's photos, with the actor's id and name taken from intent extras. Each
 * resume clears the actor's photos and schedules a timer task that reloads them off the main
 * thread and then messages updateHandler. The handler either fills the grid through updatePage or,
 * after a failed load, shows a dialog whose Retry schedules the same task again. Tapping a photo
 * opens ScrollGalleryPage at that photo's index.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.PhotoDao;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.Photo;

public class ActorGalleryPage extends ElrorixActivity {
    private Actor actor;
    private ArrayList<Object> photos;
    private Timer timer;
    private AdView mDefaultAd;


    /**
     * Cap on the grid size: with 80 loaded photos only the first 50 are shown.
     */
    private static final int MAX_PHOTOS = 50;

    private static final int DIALOG_NETWORK_FAIL = 1;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setContentView(R.layout.actor_photos_page);
        this.createActionBar();

        mDefaultAd = (AdView) findViewById(R.id.adView);
        Bundle extras = this.getIntent().getExtras();
        // Without extras actor stays null, so updatePage does nothing and no load task is ever
        // scheduled.
        if (extras != null) {
            this.actor = new Actor();
            this.actor.id = extras.getLong("ACTOR_ID");
            this.actor.name = extras.getString("ACTOR_NAME");
        }
        updatePage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.actor != null) {
            // Clearing the photos forces the next task to fetch them again instead of reusing the
            // previous result.
            this.actor.photos = null;
        }
        scheduleUpdatePageTask();
        mDefaultAd.refreshAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and nulling the timer turns later scheduleUpdatePageTask calls, such as a
        // late Retry tap, into no-ops instead of scheduling on a cancelled Timer, which throws.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
        }
        this.timer = null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_NETWORK_FAIL:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("The network connection failed. Press Retry to make another attempt.");
            builder.setTitle("Network Error");
            // Not cancelable, so the user must pick Retry, which reschedules the load, or the
            // cancel button, which only closes the dialog.
            builder.setCancelable(false);
            // Retry Button
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    scheduleUpdatePageTask();
                }
            });

            builder.setNegativeButton(this.getResources().getString(R.string.label_cancel), null);
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there even though the
     * timer thread sends the message; messages only come from tasks scheduled with a non-null
     * actor.
     */
    private Handler updateHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            Logger.d("FlxMain", "ActorGalleryPage.updateHandler");
            // Null photos after a task ran means the fetch threw, so the failure dialog is shown
            // unless the activity is already closing.
            if (actor.photos != null) {
                updatePage();
            } else if (!isFinishing()) {
                showDialog(DIALOG_NETWORK_FAIL);
            }
        }
    };

    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Forwards grid item clicks to the tapped view's own click handling.
            view.performClick();
        }
    };
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Photo photo = (Photo) view.getTag();
            if (photo != null) {
                int index = ActorGalleryPage.this.photos.indexOf(photo);
                // A photo missing from the shown list falls back to index 0, the first photo.
                if (index < 0) {
                    index = 0;
                }
                Trackers.instance().track("/actor/photo", "Actor Photo Page for photo:" + photo.thumbnailUrl);
                Intent intent = new Intent("PHOTO", null, ActorGalleryPage.this.getApplicationContext(),
                        ScrollGalleryPage.class);
                intent.putExtra("PHOTO_INDEX", index);
                intent.putExtra("ACTOR_ID", actor.id);
                intent.putExtra("ACTOR_NAME", actor.name);
                startActivity(intent);
            }
        }
    };

    private void scheduleUpdatePageTask() {
        TimerTask updatePageTask = new TimerTask() {
            @Override
            public void run() {
                if (actor.photos == null) {
                    long actorId = actor.id;
                    try {
                        actor.photos = PhotoDao.getActorPhotos(actorId);
                    } catch (DaoException de) {
                        Logger.e("FlxMain", "ActorGalleryPage.scheduleUpdatePageTask:failed to get photos", de);
                        // Leaving photos null is the failure signal updateHandler checks.
                        actor.photos = null;
                    }
                }
                updateHandler.sendEmptyMessage(0);
            }
        };
        if (this.timer != null && this.actor != null) {
            timer.schedule(updatePageTask, 100);
        }
    }

    private void updatePage() {
        if (actor != null) {
            if (actor.name != null) {
                this.setActionBarTitle(this.getString(R.string.photos) + " - " + actor.name);
            }
            if (actor.photos != null) {
                GridView galleryView = (GridView) findViewById(R.id.actorGalleryPhotos);
                // The adapter is built only once; later successful loads update the title and
                // tracking but leave the existing grid unchanged.
                if (galleryView.getAdapter() == null) {
                    photos = new ArrayList<Object>();
                    // Copies at most MAX_PHOTOS entries, so a list of 80 yields 50 and a list of
                    // 10 yields all 10.
                    for (int i = 0; i < actor.photos.size() && i < MAX_PHOTOS; i++) {
                        Object photo = actor.photos.get(i);
                        photos.add(photo);
                    }
                    galleryView.setAdapter(new PhotosListAdapter(this, photos, photoClickListener));
                    galleryView.setOnItemClickListener(photoItemClickListener);
                    galleryView.setClickable(true);
                }
                Trackers.instance().track("/photo/gallery/actor", "Photo Gallery - Actor - " + actor.name);
            }
        }
    }
}
