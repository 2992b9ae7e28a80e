/*
 * Shows an ad slot's remaining time as a line of text before the main video. The text is filled in
 * once, at construction, from the slot's duration and playhead, and the view starts hidden until
 * something makes it visible.
 */
package lat.fandango.framework.app.common.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;

import tv.freewheel.ad.ISlot;

/**
 * TextView que muestra una cadena de Ad Video
 */

@SuppressLint("ViewConstructor")
public class FWCountdownTextView extends androidx.appcompat.widget.AppCompatTextView {
    public final String countdownText = "Ad: your video will start in %ds";
    public final ISlot slot;
    public final Context context;
    public Timer countdownTimer;
    public final Button skipButton;
    public static final int SKIPPABLE_LENTGH = 15;
    public static final int SKIP_OFFSET = 5;


    public FWCountdownTextView(Context context, ISlot slot, Button skipButton) {
        super(context);
        this.slot = slot;
        this.context = context;
        // remaining seconds until the video starts
        this.setText(String.format(countdownText, (int) (slot.getTotalDuration() - this.slot.getPlayheadTime())));
        this.skipButton = skipButton;
        this.setVisibility(GONE);


    }

}
