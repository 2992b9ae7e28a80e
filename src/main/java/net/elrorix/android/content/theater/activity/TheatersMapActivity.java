package net.elrorix.android.content.theater.activity;

import android.os.Bundle;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.TheatersMapFragment;
import unnamed.hb;

public class TheatersMapActivity extends FandangoActivity implements TheatersMapFragment.TheatersMapListener {

    public TheatersMapFragment mapFragment;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStyler.applyTheme(this, true);
        setContentView(R.layout.activity_map);

        mapFragment = new TheatersMapFragment();

        hb ft = getSupportFragmentManager().b();
        ft.a(R.id.contentLayout, mapFragment);
        ft.a();

        Z().a(getResources().getString(R.string.txt_map));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // endregion

}
