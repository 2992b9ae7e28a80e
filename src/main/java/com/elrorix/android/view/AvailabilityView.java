package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.model.Movie;

/**
 * One row of a movie's "watch it now" list: where the movie can be had (Netflix, Amazon, Vudu, on
 * disc) and a detail line. A retailer row opens the retailer's page for the movie, the buy link
 * before the rent link.
 */
public class AvailabilityView extends LinearLayout {

    public enum AvailabilityType {
        NETFLIX, AMAZON, VUDU, DISC
    }

    private final TextView mName;
    private final TextView mDetail;

    public AvailabilityView(Context context) {
        this(context, null);
    }

    public AvailabilityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.availability_padding);
        setPadding(padding, padding, padding, padding);
        mName = new TextView(context);
        mName.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        addView(mName);
        mDetail = new TextView(context);
        mDetail.setTextAppearance(context, android.R.style.TextAppearance_Small);
        addView(mDetail);
    }

    /**
     * A row with its own detail text and action (Netflix, whose state the caller tracks).
     *
     * @param text the detail line, or null for none
     */
    public void load(AvailabilityType type, String text, View.OnClickListener listener) {
        mName.setText(getNameRes(type));
        setDetail(text);
        setOnClickListener(listener);
        setClickable(listener != null);
    }

    /**
     * A row filled from the movie: the retailer link, or the disc release date.
     */
    public void load(AvailabilityType type, Movie movie) {
        mName.setText(getNameRes(type));
        String link = null;
        String detail = null;
        switch (type) {
            case AMAZON:
                link = firstOf(movie.getProperty("availAmazonBuy"), movie.getProperty("availAmazonRent"));
                break;
            case VUDU:
                link = firstOf(movie.getProperty("availVuduBuy"), movie.getProperty("availVuduRent"));
                break;
            case DISC:
                Date date = movie.getDvdReleaseDate();
                if (date != null) {
                    detail = getResources().getString(R.string.watch_disc_date,
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
                }
                break;
            default:
                break;
        }
        setDetail(detail);
        final String url = link;
        if (url != null) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Starter.launchBrowser(url, getContext());
                }
            });
        } else {
            setOnClickListener(null);
        }
        setClickable(url != null);
    }

    private void setDetail(String text) {
        mDetail.setText(text);
        mDetail.setVisibility(text == null ? GONE : VISIBLE);
    }

    private static String firstOf(String a, String b) {
        return a != null ? a : b;
    }

    private static int getNameRes(AvailabilityType type) {
        switch (type) {
            case NETFLIX:
                return R.string.watch_netflix;
            case AMAZON:
                return R.string.watch_amazon;
            case VUDU:
                return R.string.watch_vudu;
            default:
                return R.string.watch_disc;
        }
    }
}
