/*
 * Lists the episodes of one season and lets the user stream, download, cancel or delete each one.
 * onCreate reads the season and right ids from the intent and asks MovieDao for the season.
 * successHandler then builds one EpisodeView per episode and wires in the click listeners below.
 * An action that needs consent stores the LockerRight in ObjectHolder, keyed by the dialog id as a
 * string, and shows that dialog; the matching DialogListener removes the entry whichever button is
 * pressed. After a download starts, is cancelled or is deleted, a timer task fires two seconds
 * later and refreshHandler asks every EpisodeView to refresh that asset.
 */
package com.elrorix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;
import com.elrorix.android.activity.decorator.TimerDecorator;
import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.net.DownloadHelper;
import com.elrorix.android.storage.ExternalStorage;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.ObjectHolder;
import com.elrorix.android.view.DialogBuilder;
import com.elrorix.android.view.EpisodeView;

import java.util.TimerTask;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.Episode;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.Season;
import net.elrorix.android.model.User;

public class EpisodesPage extends DecoratedSherlockActivity {

    public static final String KEY_SEASON_ID = "KEY_SEASON_ID";
    public static final String KEY_RIGHT_ID = "KEY_RIGHT_ID";
    private TimerDecorator timerDecorator;
    private long seasonId;
    /**
     * Stays null unless the intent carried a positive right id that the current user holds;
     * successHandler renders nothing while it is null.
     */
    private LockerRight seasonRight;
    private Season season;
    private LinearLayout contentLayout;
    private TextView offlineAlert;
    private ProgressBar throbber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The decorator is created and registered first because scheduleSingleRefresh hands its
        // tasks to it.
        timerDecorator = new TimerDecorator(this);
        addDecorator(timerDecorator);
        timerDecorator.onCreate();

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // getLong returns 0 when the key is missing, and a season id of 0 skips the load
            // below.
            this.seasonId = extras.getLong(KEY_SEASON_ID);
            long rightId = extras.getLong(KEY_RIGHT_ID);
            User user = AccountManager.instance().getUser();
            // A right id of 0 or less, or having no logged-in user, leaves seasonRight null.
            if (user != null && rightId > 0) {
                this.seasonRight = user.getLockerRightFromRightId(rightId);
            }
        }

        setContentView(R.layout.episodes_page);

        createActionBar();

        this.setActionBarTitle(R.string.episodes);

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        offlineAlert = (TextView) findViewById(R.id.offline_alert);
        throbber = (ProgressBar) findViewById(R.id.throbber);
        // With no season id, no request is made and the page keeps its empty content area.
        if (seasonId != 0) {
            throbber.setVisibility(View.VISIBLE);
            MovieDao.getUserSeasonDetail(seasonId, successHandler, errorHandler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the alert follows connectivity changes that happen while the
        // page is in the background.
        offlineAlert.setVisibility(ElrorixApplication.isConnected() ? View.GONE : View.VISIBLE);
    }

    private void initializePage() {      
        // A season with a null episode list gives an empty page rather than an exception.
        if(season.getEpisodes() != null) {
            for (Episode episode : season.getEpisodes()) {
                EpisodeView episodeView = new EpisodeView(this);
                episodeView.load(seasonRight, episode, watchNowClickListener, 
                        downloadClickListener, downloadDeleteClickListener);
                contentLayout.addView(episodeView);
            }
        }    
    }

    /**
     * Receives the loaded Season as message.obj. The episode views are only built when a right was
     * resolved in onCreate.
     */
    private final Handler successHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            throbber.setVisibility(View.GONE);
            season = (Season) message.obj;

            if (seasonRight != null) {
                trackPage();
                initializePage();
            }
        }
    };

    /**
     * Shared by the season load and the canDownload check. Errors that are not a DaoException only
     * hide the throbber.
     */
    private final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            throbber.setVisibility(View.GONE);
            if (message.obj instanceof DaoException) {
                ErrorDialog.handleException((DaoException) message.obj, EpisodesPage.this);
            }
        }
    };

    private final View.OnClickListener watchNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LockerRight epRight = (LockerRight) v.getTag();
            // Playback is local only when the episode is fully downloaded and is not itself still
            // downloading.
            boolean isLocalPlayback = !DownloadHelper.isMovieDownloadInProgress(epRight.rightId) && DownloadHelper.isDownloaded(epRight.rightId);
            // Streaming while another download runs needs confirmation first
            if (!isLocalPlayback && DownloadHelper.isMovieDownloadInProgress()) {
                // The right is kept until the confirm dialog answers; a positive answer removes it
                // and plays it.
                ObjectHolder.instance().put(String.valueOf(1000000300), epRight);
                showDialog(1000000300, watchNowConfirmDialogListener);
            } else {
                Drm.manager().playMovie(epRight);
            }
        }
    };

    private final DialogBuilder.DialogListener watchNowConfirmDialogListener = new DialogBuilder.DialogListener() {
        @Override
        public void onPositiveButtonClick(int id) {
            LockerRight epRight = (LockerRight) ObjectHolder.instance().remove(
                    String.valueOf(1000000300));
            Drm.manager().playMovie(epRight);
        }

        @Override
        public void onNeutralButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000300));
        }

        @Override
        public void onNegativeButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000300));
        }
    };

    /**
     * Does nothing if this episode is already downloaded or downloading. Otherwise it checks, in
     * order, that storage is writable and that there is enough space before asking for
     * confirmation. Free space must be strictly greater than the asset size, so equal values show
     * the out-of-space dialog.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LockerRight epRight = (LockerRight) v.getTag();
            if (!DownloadHelper.isMovieDownloadInProgress(epRight.rightId)
                    && !DownloadHelper.isDownloaded(epRight.rightId)) {
                if (ExternalStorage.isWriteable()) {
                    if (DownloadHelper.findRemainingSpace() > epRight.getDownloadAssetSizeRaw()) {
                        ObjectHolder.instance().put(String.valueOf(1000000200), epRight);
                        showDialog(1000000200, downloadConfirmDialogListener);
                    } else {
                        // The cast picks the DialogListener overload of showDialog; null means no
                        // listener is registered for this dialog.
                        showDialog(1000000205, (DialogBuilder.DialogListener) null);
                    }
                } else {
                    showDialog(1000000203, (DialogBuilder.DialogListener) null);
                }
            }
        }
    };

    /**
     * Gets back the LockerRight passed to ProfileDao.canDownload. The download only starts when at
     * least one download remains; zero shows a dialog instead.
     */
    private final Handler canDownloadSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            LockerRight epRight = (LockerRight) message.obj;
            if (epRight.getDownloadsRemain() > 0) {
                DownloadHelper.downloadMovie(epRight);
                scheduleSingleRefresh(epRight.assetId);
            } else {
                showDialog(1000000204, (DialogBuilder.DialogListener) null);
            }
        }
    };

    private final DialogBuilder.DialogListener downloadConfirmDialogListener = new DialogBuilder.DialogListener() {
        @Override
        public void onPositiveButtonClick(int id) {
            LockerRight epRight = (LockerRight) ObjectHolder.instance().remove(
                    String.valueOf(1000000200));
            Trackers.instance().trackEvent("/download", "Download", "Download", "Confirm");
            // The answer arrives asynchronously in canDownloadSuccessHandler, or in errorHandler
            // on failure.
            ProfileDao.canDownload(canDownloadSuccessHandler, errorHandler, epRight);
        }

        @Override
        public void onNeutralButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000200));
        }

        @Override
        public void onNegativeButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000200));
        }
    };

    private final View.OnClickListener downloadDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LockerRight epRight = (LockerRight) v.getTag();
            // A running download is offered for cancellation; a finished one is offered for
            // deletion. An episode with neither does nothing.
            if (DownloadHelper.isMovieDownloadInProgress(epRight.rightId)) {
                ObjectHolder.instance().put(String.valueOf(1000000201), epRight);
                showDialog(1000000201, downloadCancelDialogListener);
            } else if (DownloadHelper.isDownloaded(epRight.rightId)) {
                ObjectHolder.instance().put(String.valueOf(1000000202), epRight);
                showDialog(1000000202, downloadDeleteDialogListener);
            }
        }
    };

    private final DialogBuilder.DialogListener downloadCancelDialogListener = new DialogBuilder.DialogListener() {
        @Override
        public void onPositiveButtonClick(int id) {
            LockerRight epRight = (LockerRight) ObjectHolder.instance().remove(
                    String.valueOf(1000000201));
            DownloadHelper.cancelMovieDownload(epRight.rightId);
            scheduleSingleRefresh(epRight.assetId);
            Trackers.instance().trackEvent("/download", "Download", "Download", "Cancel");
        }

        @Override
        public void onNeutralButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000201));
        }

        @Override
        public void onNegativeButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000201));
        }
    };

    private final DialogBuilder.DialogListener downloadDeleteDialogListener = new DialogBuilder.DialogListener() {
        @Override
        public void onPositiveButtonClick(int id) {
            LockerRight epRight = (LockerRight) ObjectHolder.instance().remove(
                    String.valueOf(1000000202));
            DownloadHelper.deleteDownloadedMovie(epRight);
            scheduleSingleRefresh(epRight.assetId);
            Trackers.instance().trackEvent("/download", "Download", "Download", "Delete");
        }

        @Override
        public void onNeutralButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000202));
        }

        @Override
        public void onNegativeButtonClick(int id) {
            ObjectHolder.instance().remove(String.valueOf(1000000202));
        }
    };

    /**
     * Refreshes after two seconds so that the download state has time to change before the views
     * re-read it.
     */
    private void scheduleSingleRefresh(long assetId) {
        RefreshTimerTask refreshTask = new RefreshTimerTask(assetId);
        timerDecorator.scheduleTask(refreshTask, 2000L);
    }

    private class RefreshTimerTask extends TimerTask {
        private final long assetId;

        private RefreshTimerTask(long assetId) {
            this.assetId = assetId;
        }

        @Override
        public void run() {
            // The task only posts the asset id, so the views are touched on the thread that
            // created refreshHandler rather than on the thread running the task.
            refreshHandler.sendMessage(Message.obtain(null, 0, Long.valueOf(assetId)));
        }
    }

    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {            
            // The delayed task can fire after the activity has begun finishing; in that case the
            // views are left alone.
            if (!isFinishing()) {
                long assetId = ((Long) message.obj).longValue();
                for (int i=0;i < contentLayout.getChildCount();i++) {
                    // Assumes every child of contentLayout is an EpisodeView. Each view gets the
                    // asset id and decides for itself whether it is affected.
                    EpisodeView episodeView = (EpisodeView) contentLayout.getChildAt(i);
                    episodeView.refresh(assetId);
                }
            }
        }
    };
    
    private void trackPage() {
        Trackers.instance().track(
                "/episodes/info", "Episodes Info - " + season.getTitle());
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this page contributes no menu entries.
        return true;
    }
    
    

}
