package com.elrorix.android.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.elrorix.android.view.VideoQualityButton;
import com.elrorix.android.view.VideoQualityDialog;

import net.elrorix.android.R;

/**
 * MediaController that adds a right-aligned overlay, which holds the HD/SD quality button when
 * shown inside MovieTrailer.
 */
public class LegacyMediaController extends MediaController {
    
    private VideoQualityButton qualityButton;
    private Context mContext;
    
    public LegacyMediaController(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void setAnchorView(View view) {
        // MediaController.setAnchorView removes all child views and adds its own controls, so the
        // overlay must be added after this call or it would be dropped.
        super.setAnchorView(view);

        LinearLayout overlayButtons = new LinearLayout(this.mContext);
        LayoutInflater buttonInflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The quality button exists only for a MovieTrailer context. Otherwise qualityButton stays
        // null and the show and hide methods below do nothing.
        if (mContext instanceof MovieTrailer) {
            buttonInflater.inflate(R.layout.mpeg4_quality_button, overlayButtons, true);
            qualityButton = (VideoQualityButton) overlayButtons.findViewById(R.id.video_quality_button);
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT);

        // Each call adds another overlay container. Inside MovieTrailer, qualityButton then points
        // at the newest one.
        addView(overlayButtons, frameParams);
    }

    
    /**
     * Shows the hd icon. Also sets the dialog options and default option to 
     * {@link VideoQualityDialog.Options#HD_SD} and {@link VideoQualityDialog.SelectedOption#HD}
     */
    public void showHdButton() {
        if (qualityButton != null) {
            qualityButton.showHdIcon();
            qualityButton.setDialogOptions(VideoQualityDialog.Options.HD_SD, VideoQualityDialog.SelectedOption.HD);
        }
    }
    
    /**
     * Shows the sd icon. Also sets the dialog options and default option to 
     * {@link VideoQualityDialog.Options#HD_SD} and {@link VideoQualityDialog.SelectedOption#SD}
     */
    public void showSdButton() {
        if (qualityButton != null) {
            qualityButton.showSdIcon();
            qualityButton.setDialogOptions(VideoQualityDialog.Options.HD_SD, VideoQualityDialog.SelectedOption.SD);
        }
    }
    
    /**
     * Shows the SD icon. Also sets the dialog options and default option to 
     * {@link VideoQualityDialog.Options#SD_ONLY} and {@link VideoQualityDialog.SelectedOption#SD}
     */
    public void showSdOnlyButton() {
        if (qualityButton != null) {
            qualityButton.showSdIcon();
            qualityButton.setDialogOptions(VideoQualityDialog.Options.SD_ONLY, VideoQualityDialog.SelectedOption.SD);
        }
    }
    
    /**
     * Hides the HD/SD icon
     */
    public void hideHdSdButton() {
        if (qualityButton != null) {
            qualityButton.hideIcon();
        }
    }
    
}
