/*
 * Shows one actor's biography page: photo, name, birthday, birthplace and biography text. The
 * actor ID (and optionally a name to show at once) comes from the fragment arguments. On each
 * resume a task on the activity's shared page timer loads the actor through ActorDao if it is not
 * already held. It then messages updateHandler, which either fills the views or shows a
 * network-error dialog whose Retry button schedules the same task again. A photo that is not yet
 * loaded is requested from the activity, and actorThumbnailHandler puts it in place when it
 * arrives.
 */
package com.elrorix.android.activity.hc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import java.util.TimerTask;

import net.elrorix.android.R;
import net.elrorix.android.data.ActorDao;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.model.Actor;
import net.elrorix.android.model.ImageOrder;

@TargetApi(11)
public class ActorBiographyFragment extends LviFragment {

    /**
     * Dialog IDs for onCreateDialog; any other ID gives the same loading spinner as DIALOG_ACTOR.
     */
    private static final int DIALOG_NETWORK_FAIL = 1;
    private static final int DIALOG_ACTOR = 2;

    /**
     * Argument keys read in onCreateView; the name is optional and only shown early, before the
     * actor data loads.
     */
    public static final String KEY_ACTOR_ID = "ACTOR_ID";
    public static final String KEY_ACTOR_NAME = "ACTOR_NAME";

    /**
     * Stays null until a fetch succeeds, and is set back to null when one fails, so the next
     * scheduled task tries the fetch again.
     */
    private Actor actor;
    /**
     * Zero means the arguments have not been read yet.
     */
    private long actorId;

    public static ActorBiographyFragment newInstance(Bundle args) {
        ActorBiographyFragment f = new ActorBiographyFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.actor_biography_page, null);
        // Arguments are read only while actorId is still 0, so a later view recreation skips the
        // early name. updatePage sets the name from the loaded actor in any case.
        if (actorId == 0) {
            Bundle args = getArguments();
            actorId = args.getLong(KEY_ACTOR_ID);
            if (args.getString(KEY_ACTOR_NAME) != null) {
                String actorName = args.getString(KEY_ACTOR_NAME);
                TextView actorTitle = (TextView) v.findViewById(R.id.actorName);
                actorTitle.setText(actorName);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        Logger.d("FlxMain", "ActorBiographyPage.onResume");
        super.onResume();
        // Each resume schedules an update; once actor is cached, the task only refreshes the views
        // and does not fetch again.
        scheduleUpdatePageTask();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_NETWORK_FAIL:
            // Network Failure Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder((Main) getActivity());
            builder.setMessage("The network connection failed. Press Retry to make another attempt.").setTitle("Network Error").setCancelable(false);
            // Retry repeats the whole load-and-update cycle; the negative button only dismisses.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    scheduleUpdatePageTask();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.label_cancel), null);
            dialog = builder.create();
            break;

        case DIALOG_ACTOR:
            ProgressDialog progress = new ProgressDialog((Main) getActivity());
            progress.setMessage(getResources().getString(R.string.loading));
            progress.setIndeterminate(true);
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(true);
            dialog = progress;
            break;

        default:
            ProgressDialog progressDialog = new ProgressDialog((Main) getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            dialog = progressDialog;
        }
        return dialog;
    }

    /**
     * The fetch runs on the timer's thread after 100 ms, and the view work is handed to
     * updateHandler. If the activity has no page timer, nothing is scheduled and no error is
     * shown.
     */
    private void scheduleUpdatePageTask() {
        TimerTask updatePageTask = new TimerTask() {
            @Override
            public void run() {
                if (!isRemoving()) {

                    if (actor == null) {
                        try {
                            actor = ActorDao.getActor(actorId);
                        } catch (DaoException e) {
                            Logger.e("FlxMain", "ActorBiographyPage.scheduleUpdatePageTask (failed to get actor data)",
                                    e);
                            actor = null;
                        }
                    }
                    // Sent whether or not the fetch worked; the handler tells the two cases apart
                    // by whether actor is null.
                    updateHandler.sendEmptyMessage(0);

                }
            }
        };
        Main activity = (Main) getActivity();
        if (activity.mPageTimer != null) {
            activity.mPageTimer.schedule(updatePageTask, 100);
        }
    }

    /**
     * Runs on the thread that built the handler and re-checks the activity, because the fragment
     * may have been detached while the fetch ran.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Main activity = (Main) getActivity();
            if (activity == null || isRemoving()) {
                return;
            }
            Logger.d("FlxMain", "ActorBiographyPage.updateHandler");
            if (actor != null) {
                updatePage();
            } else {
                onCreateDialog(DIALOG_NETWORK_FAIL).show();
            }
        }
    };

    @Override
    public void trackPage() {
        Trackers.instance().track("/actor/bio", "Actor Actor Page for actor:" + actor.id);
    }

    /**
     * Any actor field that is missing hides its row, so the layout shrinks rather than showing
     * empty labels.
     */
    private void updatePage() {
        if (actor != null) {
            LinearLayout actorlayout = (LinearLayout) getView().findViewById(R.id.actorLayout);
            ImageView actorPhoto = (ImageView) actorlayout.findViewById(R.id.actorPhoto);
            // Photo source order: bitmap already held, then the large image ordered from the
            // activity with a placeholder meanwhile, else a generic user image.
            if (actor.bitmap != null) {
                actorPhoto.setImageBitmap(actor.bitmap);
            } else if (actor.largeUrl != null) {
                actorPhoto.setImageResource(R.drawable.photo_loading);
                // The tag is how actorThumbnailHandler finds which actor's bitmap belongs in this
                // view.
                actorPhoto.setTag(actor);
                ImageOrder imageOrder = new ImageOrder(4, actor, actor.largeUrl, actorPhoto,
                        actorThumbnailHandler);
                ((Main) getActivity()).orderImage(imageOrder);
            } else {
                actorPhoto.setImageResource(R.drawable.user);
            }

            TextView actorName = (TextView) actorlayout.findViewById(R.id.actorName);
            actorName.setText(actor.name);

            TextView actorBirthday = (TextView) actorlayout.findViewById(R.id.actorBirthday);
            if (actor.birthDay != null) {
                actorBirthday.setText("Birthday: " + actor.birthDay);
                actorBirthday.setVisibility(View.VISIBLE);
            } else {
                actorBirthday.setVisibility(View.GONE);
            }

            TextView actorBirthplace = (TextView) actorlayout.findViewById(R.id.actorBirthplace);
            // Birthplace is hidden when it is empty as well as when null, while birthday is hidden
            // only when null.
            if (actor.birthplace != null && !"".equals(actor.birthplace)) {
                actorBirthplace.setText("Birthplace: " + actor.birthplace);
                actorBirthplace.setVisibility(View.VISIBLE);
            } else {
                actorBirthplace.setVisibility(View.GONE);
            }

            TextView biographyTitle = (TextView) actorlayout.findViewById(R.id.biographyTitle);
            TextView actorBiography = (TextView) actorlayout.findViewById(R.id.actorBiography);
            Logger.d("FlxMain", "ActorBiography.updatePage() actor.biography:" + actor.biography);
            // The title and the text are shown or hidden together, so a heading never appears over
            // an empty biography.
            if (actor.biography != null && actor.biography.length() > 0) {
                Logger.d("FlxMain", "ActorBiography.updatePage() non null");
                biographyTitle.setVisibility(View.VISIBLE);
                actorBiography.setVisibility(View.VISIBLE);
                actorBiography.setText(actor.biography);
                Logger.d("FlxMain", "ActorBiography.updatePage() text set");
            } else {
                biographyTitle.setVisibility(View.GONE);
                actorBiography.setVisibility(View.GONE);
            }

            // Tracking happens after every successful refresh, including repeat resumes.
            trackPage();
        }
    }

    /**
     * Image callback: msg.obj is the ImageView given in the order, and the bitmap is read from the
     * Actor in its tag. That bitmap must already be set on that Actor when this runs.
     */
    private final Handler actorThumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isRemoving()) {
                return;
            }
            ImageView productImage = (ImageView) msg.obj;
            if (productImage != null) {
                Actor actor = (Actor) productImage.getTag();
                if (actor != null) {
                    Bitmap bitmap = actor.bitmap;
                    productImage.setImageBitmap(bitmap);
                    productImage.invalidate();
                }
            }
        }
    };

    /**
     * Fixed ID for this page type, used by the hosting activity.
     */
    public static int getFlixFragId() {
        return 104;
    }
}
