package com.elrorix.android.activity.gtv;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Start of the Google TV UI: shows the upcoming movie gallery. A fragment started from it (the
 * movie details) takes its place on a back stack, and removeTopFragment or back brings the
 * previous one back.
 */
public class Main extends ResultPassingFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new UpcomingFragment()).commit();
        }
    }

    public void startFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null)
                .commit();
    }

    public void removeTopFragment() {
        getFragmentManager().popBackStack();
    }
}
