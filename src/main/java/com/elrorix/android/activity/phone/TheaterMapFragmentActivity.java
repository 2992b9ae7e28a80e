/*
 * Shows a theater map screen whose action bar title names either a movie or the current search
 * area. onResume sets the title on each resume. With intent extras, it loads the movie from
 * EXTRA_MOVIE_ID and appends its title to a fixed string. Without extras, it reverse geocodes the
 * current location to show the distance and postal code, or a fallback text.
 */
package com.elrorix.android.activity.phone;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.data.MovieDao;
import net.elrorix.android.model.Movie;

public class TheaterMapFragmentActivity extends DecoratedActionBarFragmentActivity {
    
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(2130903155);
        createActionBar();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Bundle extras = this.getIntent().getExtras();
        if(null != extras) {
            long movieId = extras.getLong("net.elrorix.android.EXTRA_MOVIE_ID");
            Movie  movie = MovieDao.getMovie(movieId);
            setActionBarTitle(getString(2131230802)+" - "+movie.getTitle());
        } else {
           setLocationString();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }
    
    private void setLocationString() {
        // Geocodes the user-chosen location if any, else the device location; the title is set
        // only when the success or failure handler fires.
        components().locationControl().getGeocodedLocation(components().locationControl().getCurrentUserThenRealLocation(),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        int distance = ElrorixApplication.getTheaterDistance();
                        Address address = (Address)msg.obj;
                        // A null Address means no geocoding result, so a fixed title replaces the
                        // distance text.
                        if(address == null){
                            setActionBarTitle(2131230987);
                        }else{
                            String theaterLocString = String.format(getResources().getString(2131230792), distance,
                                    address.getPostalCode());
                            setActionBarTitle(theaterLocString);
                        }
                        return true;
                    }
                }),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        setActionBarTitle(2131231267);
                        return true;
                    }
                }
                ));
    }
    
}
