/*
 * Shows phone contact details through ByPhoneFragment and passes a number picked there to the
 * system dialer. onCreate sets the layout, adds the fragment on a fresh start or fetches the
 * restored one, and then configures the toolbar. ACTION_DIAL opens the dialer with the number
 * filled in and waits for the user, instead of placing the call.
 */
package net.elrorix.android.user.profile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.ByPhoneFragment;

public class ByPhoneActivity extends FandangoActivity implements ByPhoneFragment.ByPhoneListener {

    public ByPhoneFragment byPhoneFragment;

    private void initTool() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getString(R.string.txt_by_phone));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_by_phone);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager has already restored the fragment in contentLayout,
        // so it is fetched instead of being added a second time.
        if (savedInstanceState == null) {
            byPhoneFragment = new ByPhoneFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, byPhoneFragment);
            transaction.commit();
        } else {
            byPhoneFragment = (ByPhoneFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public void dialPhone(String phone) {

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the dialer, such as an ActivityNotFoundException when no app
            // handles ACTION_DIAL, shows a long toast instead of crashing the screen.
            Toast.makeText(ByPhoneActivity.this, getString(R.string.error_telephone_app_not_found), Toast.LENGTH_LONG).show();
        }

    }

}
