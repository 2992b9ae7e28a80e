package com.elrorix.android.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.elrorix.android.activity.decorator.TimerDecorator;

/**
 * Base of the older top-level pages: an ActionBarSherlock activity with a timer that lives as long
 * as it does (scheduled tasks are dropped when it is destroyed).
 */
public class TimerActivity extends SherlockActivity {

    protected TimerDecorator timerDecorator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timerDecorator = new TimerDecorator(this);
        timerDecorator.onCreate();
    }

    @Override
    protected void onDestroy() {
        timerDecorator.onDestroy();
        super.onDestroy();
    }
}
