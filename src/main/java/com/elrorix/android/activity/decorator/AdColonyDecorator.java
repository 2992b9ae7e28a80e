package com.elrorix.android.activity.decorator;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;

/**
 * Tells AdColony which activity is in front, so that a video ad shown from it plays over it.
 */
public class AdColonyDecorator extends ActivityDecorator {

    public AdColonyDecorator(Activity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        AdColony.resume(activity);
    }

    @Override
    public void onPause() {
        AdColony.pause();
    }
}
