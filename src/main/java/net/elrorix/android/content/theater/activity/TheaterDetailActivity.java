/*
 * Shows a theater's details in a tabbed TheaterDetailFragment, taking the theater id, name and
 * favorite flag from extras or from a VIEW deep link. onCreate resolves these, sets up the toolbar
 * and views, and restores the selected tab index. It then replaces the fragment container, or
 * finishes at once when no theater id was found. The fragment calls back through TheaterDetailView
 * to dial, navigate, start a purchase, set the title, show an ad, open a movie or fetch the tab
 * layout. The toolbar and views are looked up before the fragment is added, so they are in place
 * when those callbacks arrive.
 */
package net.elrorix.android.content.theater.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Locale;

import lat.fandango.framework.app.ads.view.FandangoAdView;
import lat.fandango.framework.app.common.ConstantRequestImpl;
import lat.fandango.framework.app.common.view.activity.FandangoActivity;
import lat.fandango.framework.pay.FandangoPurchaseActivity;

import net.elrorix.android.R;
import net.elrorix.android.content.movie.activities.MovieActivity;

import unnamed.AdData;
import unnamed.ActivityStyler;
import unnamed.Analytics;
import unnamed.DeepLinkChecker;
import unnamed.Logger;
import unnamed.Movie;
import unnamed.TheaterDetailFragment;
import unnamed.TheaterDetailView;

public class TheaterDetailActivity extends FandangoActivity implements TheaterDetailView {

    public TabLayout tlaTheaterDetail;

    public TheaterDetailFragment fragment;

    public FandangoAdView fandangoAdView;

    public String theaterId;

    public String theaterName;

    public boolean isFavorite = false;

    /**
     * Restored from "tabAt" on recreation and written back in onSaveInstanceState; nothing in this
     * class changes it otherwise, so it is 0 unless restored.
     */
    public int currentTabAt;

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_theater_detail);

        if(getIntent().getExtras() != null) {
            theaterId = getIntent().getExtras().getString("theaterId");
            theaterName = getIntent().getExtras().getString("theaterName");
            isFavorite = getIntent().getExtras().getBoolean("theaterIsFavorite");
        }

        // Deep link values override the extras. Any exception while parsing, such as an app-scheme
        // link with no path segments, is logged and leaves the extras values in place.
        try {
            String action = getIntent().getAction();
            Uri data = getIntent().getData();
            if (Intent.ACTION_VIEW.equals(action) && data != null){
                String scheme = data.getScheme();
                String path = data.getPath();
                if(scheme != null && path != null){
                    if(scheme.equals("https")) {
                        // The id is the text after the last "-": "/cines/centro-123" gives "123".
                        // A path with no "-" gives the whole path, because lastIndexOf returns -1
                        // and the substring starts at 0.
                        theaterId = path.substring(path.lastIndexOf("-")+1);
                    } else if(scheme.equalsIgnoreCase(new ConstantRequestImpl().getAppScheme())) {
                        // The first segment is the id and an optional second is the name with
                        // dashes turned into spaces: "/123/cine-centro" gives "123" and "cine
                        // centro".
                        List<String> segments = data.getPathSegments();
                        theaterId = segments.get(0);

                        if(segments.size() > 1) {
                            theaterName = segments.get(1).replace("-", " ");
                        }


                        // Deep-link tracking happens only for app-scheme links, and only when the
                        // checker accepts the URI.
                        if (DeepLinkChecker.shouldTrack(data)) {
                            Analytics.trackDeepLink(Analytics.TrackerEvents.THEATER, theaterId, theaterName);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e, e.getMessage());
        }

        initToolbar();

        tlaTheaterDetail = (TabLayout) findViewById(R.id.tlaTheaterDetail);
        fandangoAdView = (FandangoAdView) findViewById(R.id.theaterDetailAdView);

        if(savedInstanceState != null) {
            currentTabAt = savedInstanceState.getInt("tabAt", 0);
        }

        // After recreation the restored fragment is replaced by a new one opened on the restored
        // tab. Without an id the screen closes, since the fragment cannot be built.
        if(theaterId != null) {
            fragment = TheaterDetailFragment.Companion.newInstance(theaterId, theaterName, currentTabAt, isFavorite);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.flaTheaterDetail, fragment);
            ft.commit();
        } else {
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saving the tab index lets a recreated screen reopen on the same tab.
        bundle.putInt("tabAt", currentTabAt);
    }

    // endregion

    // region Privates

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle("");
    }

    // endregion

    // region TheaterDetailView Overrides

    @Override
    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phone));
        startActivity(intent);
    }

    @Override
    public void navigateTo(Double lat, Double longi, String name) {
        try {
            // Locale.ENGLISH keeps a dot decimal separator in %f, so -34.6 formats as "-34.600000"
            // even under comma locales. If starting this intent throws, for example because no app
            // handles the scheme, a maps URL aimed explicitly at the maps app's activity class is
            // tried instead.
            String wazeUri = String.format(Locale.ENGLISH, "waze://?ll=%f,%f&navigate=yes", lat, longi);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUri)));
        } catch (Exception e) {
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", lat, longi, name);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }
    }

    @Override
    public void startPurchase(String baseUrl, String movieId, String showtimeId, String showtimeDate) {
        // Uses this activity's theaterId rather than one from the fragment, so it is the id
        // resolved in onCreate.
        FandangoPurchaseActivity.launch(this, baseUrl, movieId, showtimeId, this.theaterId, showtimeDate);
    }

    @Override
    public void showNotAvailable() {
        Toast.makeText(getApplicationContext(), "TODO", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setToolbarTitle(String actionBarTitle) {
        // Null titles are ignored, keeping the empty title that initToolbar set.
        if(actionBarTitle != null)
            getSupportActionBar().setTitle(actionBarTitle);
    }

    @Override
    public void showAd(AdData data) {
        fandangoAdView.setData(data);
    }

    @Override
    public void openMovie(Movie movie) {
        MovieActivity.startMovie(this, movie);
    }

    @Override
    public TabLayout getTabLayout() {
        return tlaTheaterDetail;
    }

    // endregion

}
