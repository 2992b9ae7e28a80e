/*
 * Configures the gallery base class to fetch upcoming movies and report them under the "/upcoming"
 * analytics tag.
 */
package com.elrorix.android.activity.gtv;

public class UpcomingFragment extends MovieGalleryFragment {

    @Override
    protected MovieGalleryFragment.Type getType() {
        return MovieGalleryFragment.Type.UPCOMING;
    }

    @Override
    protected String getAnalyticsTag() {
        return "/upcoming";
    }

    @Override
    protected String getAnalyticsTitle() {
        return "Upcoming Movies";
    }
}
