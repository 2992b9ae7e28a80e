/*
 * Shows one episode of a season as a list item: number, title, synopsis, and a watch panel and a
 * download panel chosen by DRM checks on the episode's own locker right. load finds that right
 * through the season right's child id and the current user's rights. refresh(long) lets a caller
 * notify every row with an episode id, so that only the matching row refreshes its download panel.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.data.AccountManager;
import com.elrorix.android.drm.Drm;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.R;
import net.elrorix.android.model.Episode;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.User;

public class EpisodeView extends LinearLayout {

    private TextView subheader;
    private TextView title;   
    private SynopsisView synopsis;
    private TextView watchNowPanel;
    private DownloadPanel downloadPanel;
    /**
     * Zero until load runs.
     */
    private long episodeId;
    private final Context context; 

    public EpisodeView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public EpisodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }
    
    private void initialize() {
        inflate(context, R.layout.episode_view, this);
        setBackgroundResource(android.R.drawable.list_selector_background);
        subheader = (TextView)findViewById(R.id.subheader);
        title = (TextView)findViewById(R.id.title);
        synopsis = (SynopsisView)findViewById(R.id.synopsis);
        watchNowPanel = (TextView)findViewById(R.id.watchnow_panel);
        downloadPanel = (DownloadPanel)findViewById(R.id.download_panel);
    }
    
    public void load(LockerRight seasonRight, Episode episode,
            OnClickListener watchNowClickListener,
            OnClickListener downloadClickListener,
            OnClickListener downloadDeleteClickListener) {
        this.episodeId = episode.getId();
        final int episodeNum = episode.getEpisodeNumber();
        this.subheader.setText(getResources().getString(R.string.episode_number, episodeNum));
        this.title.setText(episode.getTitle());
        this.synopsis.load(episode.getSynopsis());
        User user = AccountManager.instance().getUser();
        // Expects the account manager to hold a user, since getUser's result is dereferenced here.
        LockerRight epRight = user.getLockerRightFromRightId(seasonRight.getChildRightId(episodeId));
        // Without a right, both panels are hidden, no listeners are attached, and a toast names
        // the episode number.
        if (epRight == null) {
            Logger.w("FlxMain", "EpisodeView.load missing right for episode id "+episodeId + " number "+episodeNum);
            Toast.makeText(context, getResources().getString(R.string.episode_right_missing, episodeNum), Toast.LENGTH_SHORT).show();
            this.watchNowPanel.setVisibility(View.GONE);
            this.downloadPanel.setVisibility(View.GONE);
            return;
        }
        // Playability and downloadability are checked separately, so either panel can show without
        // the other.
        if (Drm.logic().isAssetPlayable(epRight)) {
            this.watchNowPanel.setVisibility(View.VISIBLE);
            this.watchNowPanel.setOnClickListener(watchNowClickListener);
            this.watchNowPanel.setTag(epRight);
        } else {
            this.watchNowPanel.setVisibility(View.GONE);
        }
        if (Drm.logic().isAssetDownloadable(epRight)) {
            this.downloadPanel.setVisibility(View.VISIBLE);
            // Only this branch loads the download panel and gives it a right.
            this.downloadPanel.load(epRight, downloadClickListener, downloadDeleteClickListener);
        } else {
            this.downloadPanel.setVisibility(View.GONE);
        }
    }
    
    public void refresh(long episodeId) {
        // Calls for other episode ids are ignored.
        if (this.episodeId == episodeId) {
            refresh();
        }
    }
    
    public void refresh() {
        Logger.d("FlxMain", "EpisodeView.refresh " + this.episodeId);
        // The visibility check keeps refresh away from a download panel that was never loaded and
        // so has no right.
        if (downloadPanel.getVisibility() == View.VISIBLE) {
            downloadPanel.refresh();
        }
    }

}
