/*
 * Hosts EditProfileFragment under a toolbar with a back arrow, and closes when the fragment calls
 * close through EditProfileListener. onCreate sets the layout, adds the fragment on a fresh start
 * or fetches the restored one, and then configures the toolbar, which must already be in the
 * inflated layout.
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
import unnamed.EditProfileFragment;
import unnamed.EditProfileListener;

public class EditProfileActivity extends FandangoActivity implements EditProfileListener {

    public EditProfileFragment editProfileFragment;

    private void initTool() {
        // The toolbar becomes the action bar first, so the up indicator, display flags and title
        // below apply to it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getString(R.string.txt_edit_profile));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_edit_profile);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adding only when the bundle is null keeps a single EditProfileFragment in contentLayout
        // across recreation.
        if (savedInstanceState == null) {
            editProfileFragment = new EditProfileFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, editProfileFragment);
            transaction.commit();
        } else {
            editProfileFragment = (EditProfileFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public void close() {
        // Called by the fragment when it is done; finish returns to the screen that started this
        // one without setting a result.
        finish();
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass behavior.
        super.onResume();
    }

}
