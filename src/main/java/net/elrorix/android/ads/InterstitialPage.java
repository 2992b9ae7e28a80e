/*
 * Lays out the ad as an image above a row of up to two buttons and tracks its impression once the
 * layout is set. A tap on the action button goes through AdManager.onElrorixAdClick, which tracks
 * the click and opens the ad's target. Every tap, on either button, then finishes the page.
 */
package net.elrorix.android.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.ObjectHolder;

import net.elrorix.android.ads.model.ElrorixAd;

/**
 * A full-screen house ad. The ad is handed over in ObjectHolder under the key given as the
 * SLOT_TYPE extra. button1, when set, acts on the ad; button2 closes the page. Without an ad the
 * page closes at once.
 */
public class InterstitialPage extends Activity implements View.OnClickListener {

    private ElrorixAd mAd;
    private Button mActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String slot = getIntent().getStringExtra("SLOT_TYPE");
        Object ad = slot != null ? ObjectHolder.instance().remove(slot) : null;
        // A null, or anything under the key that is not an ElrorixAd, ends the page before any
        // layout is built.
        if (!(ad instanceof ElrorixAd)) {
            finish();
            return;
        }
        mAd = (ElrorixAd) ad;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFF000000);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        // Height 0 with weight 1: the image takes all the height the button row leaves.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        layout.addView(buttons);
        if (mAd.button1 != null) {
            mActionButton = new Button(this);
            mActionButton.setText(mAd.button1);
            mActionButton.setOnClickListener(this);
            buttons.addView(mActionButton);
        }
        if (mAd.button2 != null) {
            Button close = new Button(this);
            close.setText(mAd.button2);
            close.setOnClickListener(this);
            buttons.addView(close);
        }
        setContentView(layout);

        // A bitmap already on the ad (ImageManager stores loaded images there) is used directly.
        // Otherwise the image is fetched from imageUrl, and with neither the image stays empty.
        if (mAd.bitmap != null) {
            image.setImageBitmap(mAd.bitmap);
        } else if (mAd.imageUrl != null) {
            DiWrap.elrorixComponent(this).imageWrapper().loadInto(mAd.imageUrl, image);
        }
        AdManager.instance().trackEvent(mAd, "Impression");
    }

    @Override
    public void onClick(View v) {
        // Only the action button leads anywhere. When button1 is absent, mActionButton stays null
        // and never equals the tapped view.
        if (v == mActionButton) {
            AdManager.onElrorixAdClick(mAd, this);
        }
        finish();
    }
}
