/*
 * Shows one of several billboard filter screens, chosen by a FilterType passed as a string extra.
 * createIntent stores the enum constant's name. On a fresh start getFilterFragment turns that name
 * back into a FilterType, sets the billboard type on the filter object from Injection where one
 * applies, and returns the matching fragment. When the fragment calls onFilterApplied, the screen
 * returns RESULT_OK for a changed filter or RESULT_CANCELED otherwise, then closes.
 */
package net.elrorix.android.content.movie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.ConstantRequestImpl;
import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.AtHomeFilterFragment;
import unnamed.BillboardFilterFragment;
import unnamed.BillboardFilterView;
import unnamed.BillboardType;
import unnamed.BoxOfficeFilterFragment;
import unnamed.Injection;
import unnamed.TheatersFilterFragment;

public class BillboardFilterActivity extends FandangoActivity implements BillboardFilterView
{

    public static final String PARAM_TYPE = "param_type";

    /**
     * The constant names travel as text, so renaming one breaks any intent that carries the old
     * name.
     */
    public enum FilterType
    {
        BoxOfficeInTheaters,
        BoxOfficeComingSoon,

        AtHomeMovies,
        AtHomeComingSoon,

        Theaters
    }

    public BillboardFilterFragment filterFragment;

    public static Intent createIntent(Activity activity, FilterType filterType)
    {
        Intent intent = new Intent(activity , BillboardFilterActivity.class);
        // name() gives the exact constant text that FilterType.valueOf in getFilterFragment
        // expects.
        intent.putExtra(PARAM_TYPE, filterType.name());
        return intent;
    }

    private BillboardFilterFragment getFilterFragment(String type)
    {
        // Example: "AtHomeComingSoon" sets BillboardType.comingSoon on the at-home filter and
        // returns an AtHomeFilterFragment.
        try {
            switch (FilterType.valueOf(type)) {
                case BoxOfficeInTheaters:
                    // Both box office cases return BoxOfficeFilterFragment and differ only in the
                    // billboard type set here before it is returned.
                    Injection.provideBoxOfficeFilter(this, new ConstantRequestImpl()).setBillboardType(BillboardType.boxOffice);
                    return new BoxOfficeFilterFragment();
                case BoxOfficeComingSoon:
                    Injection.provideBoxOfficeFilter(this, new ConstantRequestImpl()).setBillboardType(BillboardType.comingSoon);
                    return new BoxOfficeFilterFragment();
                case AtHomeMovies:
                    Injection.provideAtHomeFilter().setBillboardType(BillboardType.boxOffice);
                    return new AtHomeFilterFragment();
                case AtHomeComingSoon:
                    Injection.provideAtHomeFilter().setBillboardType(BillboardType.comingSoon);
                    return new AtHomeFilterFragment();
                case Theaters:
                    // Theaters needs no billboard type and configures nothing through Injection.
                    return new TheatersFilterFragment();
                default:
                    throw new IllegalArgumentException("Not a valid filter type");
            }
        } catch(Exception e) {
            throw new IllegalArgumentException("Not a valid filter type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_billboard_filter);

        if (savedInstanceState == null) {
            filterFragment = getFilterFragment(getIntent().getStringExtra(PARAM_TYPE));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentLayout, filterFragment);
            transaction.commit();
        } else {
            // On recreation the restored fragment is fetched and getFilterFragment is not called.
            filterFragment = (BillboardFilterFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        }

        initTool();

    }

    private void initTool() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Unlike the review screens, the display options here also include DISPLAY_SHOW_HOME.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_filter_title));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onFilterApplied(boolean filterChanged) {
        // The caller sees RESULT_OK only when the fragment reports a changed filter.
        setResult(filterChanged? Activity.RESULT_OK: Activity.RESULT_CANCELED);
        finish();
    }
}
