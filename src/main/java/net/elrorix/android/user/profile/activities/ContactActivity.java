/*
 * Routes each option picked in ContactFragment's list to the next screen. onCreate places the
 * fragment in contentLayout, new on a fresh start or looked up after recreation, and then sets up
 * the toolbar. The comment form is started with request code 1. onActivityResult only forwards to
 * the superclass, so no handling of that result takes place in this class.
 */
package net.elrorix.android.user.profile.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.ContactFragment;

/**
 * Lists contact options from ContactFragment. The send-comment option opens the comment form for a
 * result; other options start the activity picked by optionActivity.
 */
public class ContactActivity extends FandangoActivity implements ContactFragment.ContactListener {

    public ContactFragment contactFragment;

    /**
     * Wraps startActivity so that a missing target returns false instead of throwing
     * ActivityNotFoundException; it returns true once the start call has returned.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }

    private void initSendComment() {

        Intent intent = new Intent(this, SendCommentActivity.class);
        // Request code 1 tags this launch in onActivityResult; SendCommentActivity sets RESULT_OK
        // only after it reports the comment as sent.
        startActivityForResult(intent, 1);

    }

    private void initTool() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // Unlike setTitle in some sibling screens, the title here is read with getString directly
        // on the activity; both read the same string resource.
        getSupportActionBar().setTitle(getString(R.string.txt_account_contact_us));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Only the class of the returned instance is used to build the intent
    private Activity optionActivity(int position) {

        Activity activity;

        // By phone maps to ByPhoneActivity; send comment and any unknown position map to this
        // activity, so an unknown position starts another ContactActivity.
        switch (position) {
            // BY PHONE
            case ContactFragment.OPTION_BY_PHONE:
                activity = new ByPhoneActivity();
                break;

            // SEND COMMENT
            case ContactFragment.OPTION_SEND_COMMENT:
            default:
                activity = this;
                break;

        }

        return activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_contact);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null bundle is a fresh start; otherwise the restored fragment is fetched, so
        // contentLayout keeps a single ContactFragment.
        if (savedInstanceState == null) {
            contactFragment = new ContactFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, contactFragment);
            transaction.commit();
        } else {
            contactFragment = (ContactFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public void onContactOptionSelected(int position) {

        // Send comment is checked before optionActivity, because that helper maps it to this class
        // and would open another contact screen instead of the form.
        if(position == ContactFragment.OPTION_SEND_COMMENT) {
            initSendComment();
        } else {
            Activity activity = optionActivity(position);
            // The intent uses only the class of the returned instance; for the by-phone option
            // this gives an explicit intent for ByPhoneActivity.
            Intent intent = new Intent(this, activity.getClass());
            startActivity(intent);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code, including 1, gets its own handling
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
