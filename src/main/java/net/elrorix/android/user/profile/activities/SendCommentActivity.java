/*
 * Hosts SendCommentFragment under a toolbar with a back arrow and closes with RESULT_OK once the
 * fragment reports the comment as sent. ContactActivity starts this screen for a result with
 * request code 1. onCreate looks up any restored fragment and adds a new one only when none is
 * found, so contentLayout ends up with exactly one.
 */
package net.elrorix.android.user.profile.activities;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.SendCommentFragment;

public class SendCommentActivity extends FandangoActivity implements SendCommentFragment.SendCommentListener {

    public SendCommentFragment sendCommentFragment;

    private void initTool() {
        // The toolbar is installed before its indicator, flags and title are set, since those
        // calls go through getSupportActionBar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getString(R.string.txt_send_comment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_send_comment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // With a bundle, the fragment restored in contentLayout is reused; if it is missing or the
        // start is fresh, the null check below adds a new one.
        if (savedInstanceState != null) {
            sendCommentFragment = (SendCommentFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }
        if (sendCommentFragment == null) {
            sendCommentFragment = new SendCommentFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, sendCommentFragment);
            transaction.commit();
        }

        initTool();
    }

    @Override
    public void onCommentSent() {
        // RESULT_OK is set only after the fragment reports the comment sent, so backing out leaves
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
