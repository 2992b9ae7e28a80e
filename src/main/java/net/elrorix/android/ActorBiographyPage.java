/*
 * Shows one actor's photo, name, birthday, birthplace and biography, loading the actor in the
 * background when the page resumes. onResume reads the actor id from the launching intent once,
 * shows a loading dialog and schedules a timer task that calls ActorDao only while the actor field
 * is still null. The task then messages updateHandler, which either fills the page through
 * updatePage or offers a retry dialog. updatePage removes the loading dialog once data is shown.
 * The actor photo is fetched separately through orderImage, and actorThumbnailHandler puts the
 * finished bitmap into the view.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;

import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.ads.AdView;
import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.ImageOrder;

public class ActorBiographyPage extends ElrorixActivity {
    /**
     * Dialog ids passed to showDialog, removeDialog and onCreateDialog; each needs a distinct
     * value so that onCreateDialog builds the right dialog.
     */
    private static final int DIALOG_NETWORK_FAIL = 1;
    private static final int DIALOG_ACTOR = 2;
    /**
     * Created in onResume, then cancelled and cleared in onDestroy; scheduleUpdatePageTask
     * schedules only while this is non-null, so nothing new is queued after destroy.
     */
    private Timer timer;
    public static final String KEY_ACTOR_ID = "ACTOR_ID";
    public static final String KEY_ACTOR_NAME = "ACTOR_NAME";
    
    /**
     * Stays 0 until the first onResume copies it from the intent; the 0 check there keeps later
     * resumes from reading the extras again.
     */
    private long actorId;
    /**
     * Written on the timer thread and read on the handler's thread. It is never cleared here, so
     * later resumes skip the fetch and redraw from the actor already held.
     */
    private Actor actor;
    
    /**
     * Bound to the looper of the thread that constructs the activity, so updatePage runs there
     * even though the fetch ran on the timer thread. A null actor after the fetch means the lookup
     * failed.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Flx", "ActorBiographyPage.updateHandler");
            if (actor != null) {
                updatePage();
            } else {
                // No dialog is shown once the activity is finishing.
                if (!isFinishing())
                    showDialog(DIALOG_NETWORK_FAIL);
            }
        }
    };

    /**
     * Expects msg.obj to be the ImageView the image was ordered for; the bitmap is read from the
     * Actor that updatePage stored in the view's tag, not from the message.
     */
    private final Handler actorThumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
             ImageView imageView = (ImageView) msg.obj;
             if (imageView != null) {
                 Actor actor = (Actor) imageView.getTag();
                 if (actor != null) {  
                     Bitmap bitmap = actor.bitmap;
                     imageView.setImageBitmap(bitmap);
                     imageView.invalidate();
                 }
             }
        }
    };   

    private AdView mAdView;

    public void onCreate(Bundle savedInstanceState) {
        Log.d("Flx", "ActorBiographyPage.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actor_biography_page);
        mAdView = (AdView) findViewById(R.id.adView);
        // On a fresh create actor is still null, so this draws nothing; the page is filled later
        // through updateHandler.
        updatePage();
    }   
    
    @Override
    public void onResume() {
        Log.d("Flx", "ActorBiographyPage.onResume");
        super.onResume();
        // Bundle.getLong returns 0 for an absent key, so a missing id leaves actorId at 0 and the
        // extras are read again on the next resume.
        if (actorId == 0) {
            Bundle extras = getIntent().getExtras();
            actorId = extras.getLong(KEY_ACTOR_ID);
            // The name from the intent gives the page a title before the fetch completes;
            // updatePage overwrites it with the fetched name.
            if (extras.getString(KEY_ACTOR_NAME) != null) {
                String name = extras.getString(KEY_ACTOR_NAME);
                TextView actorTitle = (TextView) findViewById(R.id.actorTitle);
                actorTitle.setText(name);
            }
        }            
        if (timer == null) {
            timer = new Timer();
        }
        // The loading dialog stays up until updatePage calls removeDialog after the data arrives.
        showDialog(DIALOG_ACTOR);
        scheduleUpdatePageTask();
        mAdView.refreshAds();
    }

    @Override
    public void onDestroy() {
        Log.d("Flx", "ActorBiographyPage.onDestroy");
        mAdView.destroy();
        super.onDestroy();
        // Cancelling stops queued tasks; nulling the field makes any later scheduleUpdatePageTask
        // call do nothing.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder alertBuilder;
        AlertDialog alert;
        ProgressDialog pDialog;
        // Activity keeps each dialog built here and reuses it on later showDialog calls until
        // removeDialog is called for that id.
        switch (id) {
        case DIALOG_NETWORK_FAIL:
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder
                    .setMessage(
                            "The network connection failed. Press Retry to make another attempt.")
                    .setTitle("Network Error").setCancelable(false)
                    .setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Retry repeats the onResume sequence of loading dialog and
                                    // then delayed fetch; actor is still null, so the task calls
                                    // ActorDao again.
                                    showDialog(DIALOG_ACTOR);
                                    scheduleUpdatePageTask();
                                }
                            })
                    .setNegativeButton(
                            getResources().getString(R.string.label_cancel),
                            new DialogInterface.OnClickListener() {
                                // Cancel only closes the alert; no new fetch is scheduled.
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            });
            alert = alertBuilder.create();
            return alert;
        case DIALOG_ACTOR:
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getResources().getString(
                    R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            return pDialog;
        // Unknown ids get the same loading dialog as DIALOG_ACTOR.
        default:
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getResources().getString(
                    R.string.loading));
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(true);
            return pDialog;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mymovies_menu, menu);
        return true;
    }      
        
    /**
     * Runs the fetch after a 100 ms delay on the timer's own thread, keeping the network call off
     * the UI thread. The outcome, success or failure, always goes back through updateHandler.
     */
    private void scheduleUpdatePageTask() {
        TimerTask updatePageTask = new TimerTask() {
            @Override
            public void run() {
                if (actor == null) {
                    try {
                        actor = ActorDao.getActor(actorId);
                    } catch (DaoException de) {
                        Log.e("Flx",
                                "ActorBiographyPage.scheduleUpdatePageTask (failed to get actor data)",
                                de);
                        // A failed lookup leaves actor null, which updateHandler turns into the
                        // network error dialog.
                        actor = null;
                    }
                }
                updateHandler.sendEmptyMessage(0);
           }
        };
        if (timer != null) {
            timer.schedule(updatePageTask, 100);
        }
    }

    private void updatePage() {
        // While actor is null this does nothing and leaves the loading dialog up.
        if (actor != null) {
            LinearLayout actorLayout = (LinearLayout) findViewById(R.id.actorLayout);
            ImageView thumbnailView = (ImageView) actorLayout.findViewById(R.id.actorPhoto);
            // A bitmap already on the actor is reused. Otherwise the large image is ordered with a
            // loading placeholder shown meanwhile, or a generic user picture is shown when there
            // is no URL.
            if (actor.bitmap != null) {
                thumbnailView.setImageBitmap(actor.bitmap);
            } else {
                String thumbnailUrl = actor.largeUrl;
                if (thumbnailUrl != null) {
                    thumbnailView.setImageResource(R.drawable.photo_loading);
                    // The tag is how actorThumbnailHandler finds which actor's bitmap to show when
                    // the image arrives.
                    thumbnailView.setTag(actor);
                    ImageOrder imageOrder = new ImageOrder(4, actor,
                            thumbnailUrl, thumbnailView, actorThumbnailHandler);
                    orderImage(imageOrder);
                } else {
                    thumbnailView.setImageResource(R.drawable.user);
                }
            }
            TextView actorTitle = (TextView) actorLayout.findViewById(R.id.actorTitle);
            actorTitle.setText(actor.name);
            TextView actorName = (TextView) actorLayout.findViewById(R.id.actorName);
            actorName.setText(actor.name);
            TextView actorBirthday = (TextView) actorLayout.findViewById(R.id.actorBirthday);
            // Optional fields hide their view with GONE rather than showing an empty label;
            // birthplace also treats an empty string as missing, and biography needs a length
            // above 0.
            if (actor.birthDay != null) {
                actorBirthday.setText("Birthday: " + actor.birthDay);
                actorBirthday.setVisibility(View.VISIBLE);
            } else {
                actorBirthday.setVisibility(View.GONE);
            }
            TextView actorBirthplace = (TextView) actorLayout.findViewById(R.id.actorBirthplace);
            if (actor.birthplace != null && !"".equals(actor.birthplace)) {
                actorBirthplace.setText("Birthplace: " + actor.birthplace);
                actorBirthplace.setVisibility(View.VISIBLE);
            } else {
                actorBirthplace.setVisibility(View.GONE);
            }
            TextView biographyTitle = (TextView) actorLayout.findViewById(R.id.biographyTitle);
            TextView actorBiography = (TextView) actorLayout.findViewById(R.id.actorBiography);
            Log.d("Flx","ActorBiography.updatePage() actor.biography:" + actor.biography);
            if (actor.biography != null && actor.biography.length() > 0) {
                Log.d("Flx","ActorBiography.updatePage() non null");
                biographyTitle.setVisibility(View.VISIBLE);
                actorBiography.setVisibility(View.VISIBLE);
                actorBiography.setText(actor.biography);
                Log.d("Flx","ActorBiography.updatePage() text set");
            } else {
                biographyTitle.setVisibility(View.GONE);
                actorBiography.setVisibility(View.GONE);
            }
            // A page view is tracked on every successful fill, which happens after each resume.
            Trackers.instance().track("/actor/bio", "Actor Actor Page for actor:" + actor.name);
             // Removing rather than dismissing discards the dialog, so the next showDialog builds
             // a fresh one.
             removeDialog(DIALOG_ACTOR);
        }       
    }
}
