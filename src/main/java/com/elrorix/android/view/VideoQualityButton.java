/*
 * Icon button that marks the current video quality and opens a quality dialog when tapped. Callers
 * choose HD, SD or hidden and set the dialog options beforehand; each tap shows a new dialog
 * seeded with them.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrorix.android.utils.Logger;

import net.elrorix.android.R;

public class VideoQualityButton extends ImageView implements View.OnClickListener {

    private final Context context;
    private VideoQualityDialog.Options dialogOptions;
    private VideoQualityDialog.SelectedOption selectedOption;
    
    public VideoQualityButton(Context context) {
        super(context);
        this.context = context;
    }
    public VideoQualityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public VideoQualityButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    public void showHdIcon() {
        setImageResource(R.drawable.ic_hd_white_36dp);
        setVisibility(View.VISIBLE);
        setOnClickListener(this);
    }
    public void showSdIcon() {
        setImageResource(R.drawable.ic_sd_white_36dp);
        setVisibility(View.VISIBLE);
        setOnClickListener(this);
    }
    /**
     * INVISIBLE keeps the button's space in the layout, and dropping the listener stops taps while
     * hidden.
     */
    public void hideIcon() {
        setVisibility(View.INVISIBLE);
        setOnClickListener(null);
    }
    
    public void setDialogOptions(VideoQualityDialog.Options option, VideoQualityDialog.SelectedOption selected) {
        this.dialogOptions = option;
        this.selectedOption = selected;
    }
    
    @Override
    public void onClick(View v) {
        // The dialog needs the support fragment manager, so it only appears when the context is a
        // FragmentActivity; otherwise a warning is logged. If setDialogOptions was never called,
        // null options reach the dialog, which then leaves HD disabled and neither button checked.
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            VideoQualityDialog videoQualityDialog = new VideoQualityDialog();
            videoQualityDialog.setDialogOption(dialogOptions, selectedOption);
            videoQualityDialog.show(fm, "videoQualityDialog");
        } else {
            Logger.w("FlxMain", 
                "MediaControllerButton.onClick " + context + " not instance of FragmentActivity");
        }
    }
}
