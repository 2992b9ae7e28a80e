package com.elrorix.android.activity.hc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.elrorix.android.R;

/**
 * What My Movies first shows beside its panels: a word on the movie collection.
 */
public class CollectionPromoFragment extends ElrorixFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView promo = new TextView(getActivity());
        promo.setPadding(24, 24, 24, 24);
        promo.setText(R.string.collection_promo);
        return promo;
    }
}
