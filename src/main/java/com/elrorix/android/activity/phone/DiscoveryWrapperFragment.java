/*
 * Hosts a movie list and a filter editor in one child container, shares a single DiscoveryFilter
 * between them and shows a bar with either a filter summary or a close label. onCreate builds or
 * restores the filter, presetting availability, release-date range and popular-only per section,
 * then finds or creates both children and commits the list. Tapping the bar puts the editor on the
 * back stack; tapping it again, or calling moveBackFromFilter, pops back and calls reloadFilter so
 * the list fetches again with the edited filter. handleFragmentUi is also called by the child list
 * on resume and pause, and sets the bar text according to which child is in the container.
 */
package com.elrorix.android.activity.phone;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.activity.common.BaseFragment;
import com.elrorix.android.di.DiWrap;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.elrorix.android.data.DiscoveryFilter;

public class DiscoveryWrapperFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The same instance is passed to both children through their setFilter methods, and it is
     * saved as a parcelable across re-creation.
     */
    private DiscoveryFilter mFilter;
    private int mCurrentSection;
    private LinearLayout mFilterLayout;
    private TextView mFilterOpenText;
    private TextView mFilterCloseText;
    private DiscoveryFragment mDiscoveryFragment;
    private DiscoveryFilterFragment mFilterFragment;

    public static DiscoveryWrapperFragment createInstance(int section) {
        return createInstance(section, null);
    }

    /**
     * genreFilter may be null, as in the one-argument overload, and is used only when no saved
     * filter exists.
     */
    public static DiscoveryWrapperFragment createInstance(int section, String genreFilter) {
        DiscoveryWrapperFragment fragment = new DiscoveryWrapperFragment();
        Bundle args = new Bundle();
        args.putInt("DiscoverySection", section);
        args.putString("DiscoveryGenreFilter", genreFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentSection = (getArguments() != null ? getArguments().getInt("DiscoverySection") : 0);
        String genreFilter = (getArguments() != null ? getArguments()
                .getString("DiscoveryGenreFilter") : null);
        // A restored filter takes precedence over the arguments, and the section presets are
        // applied only to a newly built filter.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("DiscoveryFilter")) {
            mFilter = savedInstanceState.getParcelable("DiscoveryFilter");
        } else {
            // A string array resource; getFilterText indexes it in step with
            // DiscoveryFilter.GENRE_API.
            String[] genres = getResources().getStringArray(2131296257);
            mFilter = new DiscoveryFilter(genres).setGenre(genreFilter);
            configureFilter();
        }

        boolean isShowingFilter = false;
        if (savedInstanceState != null) {
            // After re-creation the child manager has already restored the children under their
            // tags, so they are looked up by tag and reused rather than duplicated.
            mDiscoveryFragment =
                    (DiscoveryFragment) getChildFragmentManager().findFragmentByTag(
                            "DiscoveryFragment");
            mFilterFragment =
                    (DiscoveryFilterFragment) getChildFragmentManager().findFragmentByTag(
                            "FilterFragment");
            // Which child was showing, as written by onSaveInstanceState.
            if (savedInstanceState.containsKey("DiscoveryFragShowing")) {
                isShowingFilter =
                        "FilterFragment".equals(savedInstanceState.getString("DiscoveryFragShowing"));
            }
        }
        if (mDiscoveryFragment == null) {
            mDiscoveryFragment = DiscoveryFragment.createInstance(mCurrentSection);
            // A newly created list is given the DI components it uses for API calls and tracking.
            mDiscoveryFragment.setComponents(DiWrap.elrorixComponent(this));
        }
        // The filter and visibility are passed on every onCreate, restored children included,
        // because DiscoveryFragment does not save its mFilter.
        mDiscoveryFragment.setFilter(mFilter);
        mDiscoveryFragment.setUserVisibleHint(getUserVisibleHint());
        if (mFilterFragment == null) {
            mFilterFragment = new DiscoveryFilterFragment();
        }
        mFilterFragment.setFilter(mFilter);

        // A restored child manager already holds the container content and its back stack, so
        // nothing is committed then. Otherwise the list is committed first. If the filter screen
        // was showing, it replaces the list on the back stack, so closing it or pressing back
        // pops to the list.
        if (getChildFragmentManager().findFragmentById(2131689810) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(2131689810, mDiscoveryFragment, "DiscoveryFragment");
            transaction.commit();

            if (isShowingFilter) {
                transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(2131689810, mFilterFragment, "FilterFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the layout that holds the child container and the filter bar, then sets the bar
        // text at once.
        View view = inflater.inflate(2130903111, container, false);
        mFilterLayout = (LinearLayout) view.findViewById(2131689811);
        mFilterLayout.setOnClickListener(this);
        mFilterOpenText = (TextView) view.findViewById(2131689812);
        mFilterCloseText = (TextView) view.findViewById(2131689813);
        handleFragmentUi();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the section, the filter and which child is showing; onCreate reads back the last
        // two.
        outState.putInt("DiscoverySection", mCurrentSection);
        outState.putParcelable("DiscoveryFilter", mFilter);
        outState.putString("DiscoveryFragShowing",
                (isShowingFilter() ? "FilterFragment" : "DiscoveryFragment"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwarded to the list so that its tracking and ad refresh follow this page's visibility.
        super.setUserVisibleHint(isVisibleToUser);
        if (mDiscoveryFragment != null) {
            mDiscoveryFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onClick(View v) {
        // The bar acts as a toggle: it opens the editor on the back stack, or closes it and
        // reloads the list.
        if (!isFinishing()) {
            if (!isShowingFilter()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(2131689810, mFilterFragment, "FilterFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // popBackStack(null, 0) pops only the top entry, the editor, and reloadFilter then
                // runs on the existing list instance.
                getChildFragmentManager().popBackStack(null, 0);
                mDiscoveryFragment.reloadFilter();
            }
        }
    }

    /**
     * Section 1 covers disc releases from 1 Jan 1900 until now, and section 2 covers releases from
     * tomorrow until 31 Dec 9999 (Calendar months start at 0, so 11 is December). Section 3 is
     * streaming and anything else is all availability. Popular-only is on for sections 0, 1 and 3,
     * so the upcoming section lists every title.
     */
    private void configureFilter() {
        switch (mCurrentSection) {
            case 1:
                Calendar cal = Calendar.getInstance();
                cal.set(1900, 0, 1);
                Calendar now = Calendar.getInstance();
                mFilter.setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.Disc).setDvdReleaseDate(cal, now);
                break;
            case 2:
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                Calendar dreamFuture = Calendar.getInstance();
                dreamFuture.set(9999, 11, 31);
                mFilter.setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.Disc).setDvdReleaseDate(tomorrow,
                        dreamFuture);
                break;
            case 3:
                mFilter.setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.Streaming);
                break;
            default:
                mFilter.setAvailabilityGroup(DiscoveryFilter.AvailabilityGroup.All);
                break;
        }
        boolean isPopular =
                mCurrentSection == 1
                        || mCurrentSection == 3
                        || mCurrentSection == 0;
        mFilter.setPopularOnly(isPopular);
    }

    public void refreshFilterText() {
        mFilterOpenText.setText(getFilterText());
    }

    public void showDiscoveryFilter() {
        refreshFilterText();
        mFilterOpenText.setVisibility(View.VISIBLE);
    }

    public void hideDiscoveryFilter() {
        mFilterOpenText.setVisibility(View.GONE);
    }

    /**
     * Shows the close label while the editor is in the container and the filter summary otherwise.
     */
    public void handleFragmentUi() {
        // If this is called too early
        if (mFilterOpenText == null || mFilterCloseText == null) {
            // The child list can call this from its lifecycle before this fragment's views exist.
            return;
        }
        if (isShowingFilter()) {
            mFilterCloseText.setVisibility(View.VISIBLE);
            hideDiscoveryFilter();
        } else {
            mFilterCloseText.setVisibility(View.GONE);
            showDiscoveryFilter();
        }
    }

    private boolean isShowingFilter() {
        // Decided by the fragment that is actually in the container, not by a saved flag.
        Fragment frag = getChildFragmentManager().findFragmentById(2131689810);
        return (frag instanceof DiscoveryFilterFragment);
    }

    /**
     * Back-press hook: it returns true when it closed the editor, and false to leave back handling
     * to the caller.
     */
    public boolean moveBackFromFilter() {
        boolean handled = false;
        if (isShowingFilter()) {
            getChildFragmentManager().popBackStack(null, 0);
            mDiscoveryFragment.reloadFilter();
            handleFragmentUi();
            handled = true;
        }
        return handled;
    }

    /**
     * Builds a comma-separated summary of sort, Tomatometer range, genres and availability; when
     * every part is at its default it returns a single default string.
     */
    private String getFilterText() {
        StringBuilder sb = new StringBuilder();
        Resources res = getResources();
        boolean customized = false;

        switch (mFilter.getSortBy()) {
            case Tomatometer:
                sb.append(res.getString(2131231151));
                customized = true;
                break;
            case Alphabetical:
                sb.append(res.getString(2131231149));
                customized = true;
                break;
            default:
                sb.append(res.getString(2131231150));
                break;
        }
        // Equal bounds are checked first, so 75/75 gives ", 75%". 20/80 gives ", 20%-80%", 60/100
        // gives ", >60%", 0/40 gives ", <40%", and 0/100 adds nothing.
        if (mFilter.getTomatometerMin() == mFilter.getTomatometerMax()) {
            sb.append(", ");
            sb.append(mFilter.getTomatometerMin());
            sb.append("%");
            customized = true;
        } else if ((mFilter.getTomatometerMin() > 0) && (mFilter.getTomatometerMax() < 100)) {
            sb.append(", ");
            sb.append(mFilter.getTomatometerMin());
            sb.append("%-");
            sb.append(mFilter.getTomatometerMax());
            sb.append("%");
            customized = true;
        } else if (mFilter.getTomatometerMin() > 0) {
            sb.append(", >");
            sb.append(mFilter.getTomatometerMin());
            sb.append("%");
            customized = true;
        } else if (mFilter.getTomatometerMax() < 100) {
            sb.append(", <");
            sb.append(mFilter.getTomatometerMax());
            sb.append("%");
            customized = true;
        }

        String[] genres = mFilter.getGenres();
        String[] genreStr = getResources().getStringArray(2131296257);
        // Names the first genre by its position in GENRE_API and adds a count of the rest, so
        // three genres give "Name + 2"; choosing every genre counts as the default.
        if ((genres != null) && (genres.length != 0)
                && (genres.length != DiscoveryFilter.GENRE_API.length)) {
            sb.append(", ");
            List<String> genreArray = Arrays.asList(DiscoveryFilter.GENRE_API);
            int index = genreArray.indexOf(genres[0]);
            String genreName = genreStr[index];
            sb.append(genreName);
            if (genres.length > 1) {
                sb.append(" + ");
                sb.append(genres.length - 1);
            }
            customized = true;
        }

        String[] availability = mFilter.getAvailability();
        // Skipped for the streaming group and when the first entry is "**dvd**"; otherwise it
        // names the first entry through AVAIL_RES_MAP and adds a count of the others.
        if ((mFilter.getAvailabilityGroup() != DiscoveryFilter.AvailabilityGroup.Streaming)
                && (availability != null) && (availability.length > 0)
                && !availability[0].equals("**dvd**")) {
            sb.append(", On ");
            sb.append(res.getString(DiscoveryFilter.AVAIL_RES_MAP.get(availability[0])));
            if (availability.length > 1) {
                sb.append(" + ");
                sb.append(availability.length - 1);
            }
            customized = true;
        }

        // Any part that differs from its default sets customized; otherwise the sort text built so
        // far is dropped in favour of the default string.
        return (customized ? sb.toString() : res.getString(2131231153));
    }

}
