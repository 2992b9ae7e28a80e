/*
 * Shows one LockerRight's download state as a label plus a delete button: in progress, downloaded
 * with its size, or available with its size. load binds the right and the click listeners, then
 * calls refresh. When the size is not yet known, refresh shows a placeholder and gets the size
 * either from the right's estimate or through DownloadHelper. A handler then writes the size back
 * to the right and updates the label.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorix.android.net.DownloadHelper;

import net.elrorix.android.R;
import net.elrorix.android.model.LockerRight;

public class DownloadPanel extends RelativeLayout {
    
    private TextView downloadPanel;
    private ImageButton downloadDelete;
    private LockerRight right;
    private final Context context;
    /**
     * Runs on the looper of the thread that built the view; msg.obj must be an Integer, which it
     * stores on the current right before reading the size back as text.
     */
    private final Handler downloadSizeCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int downloadSize = (Integer)msg.obj;
            right.setDownloadAssetSize(downloadSize);
            final String downloadSizeText = getResources().getString(R.string.download_size, right.getDownloadAssetSize());
            downloadPanel.setText(downloadSizeText);
        }
    };
    
    public DownloadPanel(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public DownloadPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }
    
    public DownloadPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }
    
    private void initialize() {
        inflate(context, R.layout.download_panel, this);
        this.downloadPanel = (TextView)this.findViewById(R.id.download_text);
        this.downloadDelete = (ImageButton)this.findViewById(R.id.delete_button);
    }
    
    /**
     * Must precede refresh, which dereferences right.
     */
    public void load(LockerRight right, OnClickListener downloadClickListener, OnClickListener downloadDeleteClickListener) {
        this.right = right;
        this.downloadPanel.setOnClickListener(downloadClickListener);
        this.downloadDelete.setOnClickListener(downloadDeleteClickListener);

        // The tags let shared listeners tell which right was clicked.
        this.downloadPanel.setTag(right);
        this.downloadDelete.setTag(right);
        refresh();
    }

    public void refresh() {
        String downloadText;
        boolean showDelete = false;
        final Resources res = this.getResources();
        // In progress takes precedence over downloaded; both show the delete button, and the
        // available state hides it.
        if (DownloadHelper.isMovieDownloadInProgress(this.right.rightId)) {
            downloadText = res.getString(R.string.download_in_progress);
            showDelete = true;
        } else if (DownloadHelper.isDownloaded(this.right.rightId)) {
            downloadText = res.getString(R.string.download_completed, this.right.getDownloadedAssetSize());
            showDelete = true;
        } else {
            final String downloadSize = this.right.getDownloadAssetSize();

            // Only a null or empty stored size starts a lookup; a known size is shown at once.
            if (downloadSize != null && !"".equals(downloadSize)) {
                downloadText = res.getString(R.string.download_size, downloadSize);
            } else if (this.right.getDownloadUri() == null) {
                // With no download URI, the estimate is queued to this panel's own handler, so the
                // placeholder set below shows first and is replaced when the looper delivers the
                // message.
                this.downloadSizeCallback.sendMessage(Message.obtain(null, 0, this.right.getEstimatedDownloadFileSize()));
                // Pre-fill placeholder until callback is done
                downloadText = res.getString(R.string.download_size, "");
            } else {
                // The reply goes to a handler bound to this right rather than to the shared
                // callback.
                DownloadHelper.getRemoteFileSize(this.right.getDownloadUri(), downloadSizeCallbackFor(this.right));
                // Pre-fill placeholder until callback is done
                downloadText = res.getString(R.string.download_size, "");
            }
        }
        this.downloadPanel.setText(downloadText);
        this.downloadDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * If the panel has been loaded with another right before the reply arrives, the size is only
     * stored on the original right and the label is left alone; otherwise the shared callback
     * updates both.
     */
    private Handler downloadSizeCallbackFor(final LockerRight target) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (target == right) {
                    downloadSizeCallback.handleMessage(msg);
                } else {
                    target.setDownloadAssetSize((Integer)msg.obj);
                }
            }
        };
    }

}
