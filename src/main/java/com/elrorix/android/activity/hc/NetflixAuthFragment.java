package com.elrorix.android.activity.hc;

import android.content.Intent;
import android.os.Bundle;

import net.elrorix.android.NetflixAuth;

/**
 * Connects the Netflix account from the tablet's My Movies: it starts the Netflix sign-in page,
 * and once the user is back it leaves the content pane, so My Movies shows the new state.
 */
public class NetflixAuthFragment extends ElrorixFragment {

    private static final String STATE_AUTH_STARTED = "auth_started";

    private boolean mAuthStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mAuthStarted = savedInstanceState.getBoolean(STATE_AUTH_STARTED, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_AUTH_STARTED, mAuthStarted);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mAuthStarted) {
            mAuthStarted = true;
            startActivity(new Intent(getActivity(), NetflixAuth.class));
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
