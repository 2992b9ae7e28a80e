/*
 * Hosts PaymentMethodFragment under a toolbar titled for saved credit cards and finishes when the
 * fragment calls onClose. onCreate sets the layout, adds the fragment on a fresh start or recovers
 * it after recreation, and then sets up the toolbar from that layout.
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
import unnamed.PaymentMethodFragment;

public class PaymentMethodActivity extends FandangoActivity implements PaymentMethodFragment.PaymentMethodListener {

    public PaymentMethodFragment paymentFragment;

    private void initTool() {

        // Installing the toolbar first makes the following getSupportActionBar calls act on it; no
        // up-arrow handler is defined in this activity.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.txt_my_credit_card));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);

        setContentView(R.layout.activity_payment_method);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A non-null bundle means the framework has already restored the fragment, so it is only
        // looked up; adding again would leave two copies.
        if (savedInstanceState == null) {
            paymentFragment = new PaymentMethodFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.contentLayout, paymentFragment);
            transaction.commit();
        } else {
            paymentFragment = (PaymentMethodFragment) fragmentManager.findFragmentById(R.id.contentLayout);
        }

        initTool();
    }

    @Override
    public void onClose() {
        // Ends the screen at the fragment's request, leaving the result unset.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
