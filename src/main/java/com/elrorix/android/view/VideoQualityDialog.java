/*
 * Dialog fragment that lets the user pick HD or SD playback quality. The caller sets the available
 * options and current choice through setDialogOption before showing it, and onCreateView uses them
 * to enable and check the radio buttons. A change in the radio group is forwarded to the hosting
 * activity if it implements the listener interface, and the dialog then closes.
 */
package com.elrorix.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elrorix.android.utils.Logger;

import net.elrorix.android.R;

public class VideoQualityDialog extends DialogFragment {
    private Options options;
    private SelectedOption selectedOption;
    
    public static enum Options {
        HD_SD, SD_ONLY
    }
    public static enum SelectedOption {
        HD, SD
    }
    public interface VideoQualityDialogListener {
        
        public void onHdQualitySelect();
        public void onSdQualitySelect();
    }
    
    public void setDialogOption(Options option, SelectedOption selected) {
        this.options = option;
        this.selectedOption = selected;
    }
    
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public VideoQualityDialog() {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is non-null only when the fragment is shown as a dialog, so this view must be
        // shown that way.
        this.getDialog().setTitle(R.string.video_quality_title);
        View view = inflater.inflate(R.layout.dialog_video_quality, container);
        RadioGroup buttons = (RadioGroup) view.findViewById(R.id.radio_video_quality);
        RadioButton hdButton = (RadioButton) buttons.findViewById(R.id.button_hd_quality);
        RadioButton sdButton = (RadioButton) buttons.findViewById(R.id.button_sd_quality);
        // HD is enabled only for HD_SD, and a null selection leaves both buttons unchecked. The
        // checks are set before the listener is attached, so they do not trigger a callback.
        hdButton.setEnabled(Options.HD_SD == this.options);
        hdButton.setChecked(SelectedOption.HD == this.selectedOption);
        sdButton.setChecked(SelectedOption.SD == this.selectedOption);
        buttons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Activity activity = getActivity();
                if (activity instanceof VideoQualityDialog.VideoQualityDialogListener) {
                    RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                    // Only a button that became checked is dispatched, by its id, to the matching
                    // listener method.
                    if (checkedRadioButton.isChecked()) {
                        switch(checkedId) {
                            case R.id.button_hd_quality:
                                ((VideoQualityDialogListener) activity).onHdQualitySelect();
                                break;
                            case R.id.button_sd_quality:
                                 ((VideoQualityDialogListener) activity).onSdQualitySelect();
                                 break;
                        }
                    }
                } else {
                    Logger.w("FlxMain", 
                        "VideoQualityDialog.onCheckedChanged " + activity + " not instance " 
                            + "of VideoQualityDialogListener");
                }
                // The dialog closes after every change, whether or not the activity handled it.
                VideoQualityDialog.this.dismiss();
            }
        });
        return view;
    }
}
