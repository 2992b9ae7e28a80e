/*
 * Hosts CityFragment under a toolbar with a back arrow and turns the fragment's choice into an
 * activity result. The fragment drives it through CityView: navigate is forwarded to
 * ActivityNavigator, and onCitySelected sets the result and closes the screen.
 */
package net.elrorix.android.app.settings.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityNavigator;
import unnamed.ActivityStyler;
import unnamed.CityFragment;
import unnamed.CityView;

public class CityActivity extends FandangoActivity implements CityView {

    public CityFragment cityFragment;
    public FrameLayout contentFrame;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_city);
        contentFrame = (FrameLayout) findViewById(R.id.contentLayout);

        // A fresh start adds a new fragment; on recreation the restored one is fetched from
        // contentLayout so it is not added a second time.
        if (savedInstanceState == null) {
            cityFragment = new CityFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentLayout, cityFragment);
            transaction.commit();
        } else {
            cityFragment = (CityFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        }

        // Runs after setContentView because it looks up the toolbar in the inflated layout.
        initTool();
    }

    private void initTool() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow and the title together.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_account_chang_city));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void navigate() {
        ActivityNavigator.navigate(this, null);
    }

    @Override
    public void onCitySelected(boolean changedCity) {
        // A changed city yields RESULT_OK and an unchanged one RESULT_CANCELED; InitActivity
        // reopens this screen on anything but RESULT_OK.
        setResult(changedCity ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
