/*
 * Hosts a TheatersMapFragment in the content layout and titles the action bar with the map string.
 * The fragment is added on first creation, and after recreation the restored instance is looked up
 * so only one exists. It applies ActivityStyler with true, whereas the other screens here pass
 * false.
 */
package net.elrorix.android.content.theater.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.TheatersMapFragment;

public class TheatersMapActivity extends FandangoActivity implements TheatersMapFragment.TheatersMapListener {

    public TheatersMapFragment mapFragment;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStyler.apply(this, true);
        setContentView(R.layout.activity_map);

        if (savedInstanceState == null) {
            mapFragment = new TheatersMapFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.contentLayout, mapFragment);
            ft.commit();
        } else {
            mapFragment = (TheatersMapFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        }

        // No toolbar is installed here, so the support action bar must come from the applied style
        // or layout for this call to work.
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_map));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // endregion

}
