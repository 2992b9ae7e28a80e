/*
 * Keeps a DiscoveryFilter and an on-screen form in step: sort radio buttons, availability check
 * boxes, a score range bar and genre check boxes. setFilter stores the filter and calls refreshUi,
 * which, once the view exists, copies the filter's values into the widgets and builds
 * CheckListItem adapters for the two lists. Listeners are then attached, and each user change is
 * written straight back into the filter. The enableGenreUpdates flag is shared by the genre code
 * so that setting the "all" box from code is ignored rather than fed back into the filter.
 * onResume and onPause both notify a DiscoveryWrapperFragment parent when there is one.
 */
package com.elrorix.android.activity.phone;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrorix.android.activity.common.BaseFragment;
import com.elrorix.android.view.IntegerRangeSeekBar;
import com.elrorix.android.view.RangeSeekBar;
import com.elrorix.android.view.TableAdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrorix.android.R;
import net.elrorix.android.data.DiscoveryFilter;

/**
 * Fragment whose purpose is to manage the currently active filter
 */
public class DiscoveryFilterFragment extends BaseFragment {

    private RadioGroup rgSort;
    private RadioButton rdoSortDate;
    private RadioButton rdoSortScore;
    private RadioButton rdoSortAlpha;
    private LinearLayout llAvailability;
    private TableAdapterView tavAvailability;
    private TextView tvScoreMin;
    private IntegerRangeSeekBar rsbScore;
    private TextView tvScoreMax;
    private CheckBox chkGenreAll;
    private TableAdapterView tavGenre;
    private DiscoveryFilter mFilter;
    /**
     * Maps the checked radio id to a sort order. Any id other than the score or alphabetical
     * button falls back to Date, including the date button itself.
     */
    private RadioGroup.OnCheckedChangeListener sortCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            DiscoveryFilter.SortBy order = DiscoveryFilter.SortBy.Date;
            switch (checkedId) {
            case R.id.rdoSortScore:
                order = DiscoveryFilter.SortBy.Tomatometer;
                break;
            case R.id.rdoSortAlpha:
                order = DiscoveryFilter.SortBy.Alphabetical;
                break;
            }
            mFilter.setSortBy(order);
        }
    };
    /**
     * The box's tag holds its CheckListItem (set in the adapter's getView), so the item is updated
     * first and then the whole availability array is rebuilt from every item.
     */
    private CompoundButton.OnCheckedChangeListener availabilityCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckListItem item = (CheckListItem) buttonView.getTag();
            item.Checked = isChecked;
            updateFilterAvailability();
        }
    };
    /**
     * Writes both ends to the filter and mirrors them as percent labels; a range of 40 to 90 shows
     * "40%" and "90%".
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> scoreRangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            mFilter.setTomatometer(minValue, maxValue);
            tvScoreMin.setText(minValue + "%");
            tvScoreMax.setText(maxValue + "%");
        }
    };
    /**
     * When the guard is on, sets every genre item to the new state and clears the filter's genre
     * list to null. It then rebuilds the list: checked calls refreshGenreUi(false), which reads
     * null as all selected; unchecked calls refreshGenreUi(true), which forces none. The guard
     * stays off meanwhile, so the setChecked on the "all" box inside refreshGenreUi does not
     * re-enter this listener.
     */
    private CompoundButton.OnCheckedChangeListener genreToggleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (enableGenreUpdates) {
                enableGenreUpdates = false;
                int count = tavGenre.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    CheckListItem item = (CheckListItem) tavGenre.getAdapter().getItem(i);
                    item.Checked = isChecked;
                }
                mFilter.setGenres(null);
                refreshGenreUi(!isChecked);
                enableGenreUpdates = true;
            }
        }
    };
    /**
     * Same pattern as the availability listener: update the tagged item, then rebuild the genre
     * selection from all items.
     */
    private CompoundButton.OnCheckedChangeListener genreCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckListItem item = (CheckListItem) buttonView.getTag();
            item.Checked = isChecked;
            updateFilterGenre();
        }
    };
    /**
     * Guard shared by the genre listeners. It is true by default and only turned off around
     * changes made from code.
     */
    private boolean enableGenreUpdates = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and caches the views; listeners are attached later in refreshUi, after the
        // initial values are set.
        View view = inflater.inflate(R.layout.frag_discovery_filter, container, false);
        rgSort = (RadioGroup) view.findViewById(R.id.rgSort);
        rdoSortDate = (RadioButton) view.findViewById(R.id.rdoSortDate);
        rdoSortScore = (RadioButton) view.findViewById(R.id.rdoSortScore);
        rdoSortAlpha = (RadioButton) view.findViewById(R.id.rdoSortAlpha);
        llAvailability = (LinearLayout) view.findViewById(R.id.llAvailability);
        tavAvailability = (TableAdapterView) view.findViewById(R.id.tavAvailability);
        tvScoreMin = (TextView) view.findViewById(R.id.tvScoreMin);
        rsbScore = (IntegerRangeSeekBar) view.findViewById(R.id.rsbScore);
        tvScoreMax = (TextView) view.findViewById(R.id.tvScoreMax);
        chkGenreAll = (CheckBox) view.findViewById(R.id.chkGenreAll);
        tavGenre = (TableAdapterView) view.findViewById(R.id.tavGenre);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the form from the filter first, then lets the parent adjust its own UI.
        refreshUi();
        handleParentFragmentUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        handleParentFragmentUi();
    }

    /**
     * UI may be updated from outside the fragment life-cycle
     */
    public void refreshUi() {
        // Needs both a filter and an inflated view. A setFilter call made before onCreateView only
        // stores the filter, and onResume fills the form later.
        if ((mFilter == null) || (getView() == null)) {
            // abort if condition not met
            return;
        }
        Resources res = getResources();

        // Sort section
        switch (mFilter.getSortBy()) {
        case Tomatometer:
            rdoSortScore.setChecked(true);
            break;
        case Alphabetical:
            rdoSortAlpha.setChecked(true);
            break;
        case Date:
        default:
            rdoSortDate.setChecked(true);
        }
        // Attached after the button is checked, so on the first refresh restoring the state does
        // not write back into the filter.
        rgSort.setOnCheckedChangeListener(sortCheckListener);

        // Availability section
        if (mFilter.getAvailabilityGroup() == DiscoveryFilter.AvailabilityGroup.Streaming) {
            // The Streaming group has no availability choices, so the whole section is hidden.
            llAvailability.setVisibility(View.GONE);
        } else {
            // API list
            String[] availArray;
            // Picks the API names offered for the group. The default case yields an empty array,
            // so the section shows no rows.
            switch (mFilter.getAvailabilityGroup()) {
            case All:
                availArray = DiscoveryFilter.AVAIL_API;
                break;
            case Disc:
                availArray = DiscoveryFilter.AVAIL_API_DISC;
                break;
            case Streaming:
            default:
                // invalid option
                availArray = new String[0];
            }

            ArrayList<CheckListItem> availabilityCheckList = new ArrayList<CheckListItem>(availArray.length);
            List<String> selectedAvailList;
            String[] selectedAvail = mFilter.getAvailability();
            // A null or empty selection means every option counts as selected. For example, with
            // Disc and no saved availability, every entry of AVAIL_API_DISC is shown checked.
            if ((selectedAvail == null) || (selectedAvail.length <= 0)) {
                selectedAvailList = Arrays.asList(availArray);
            } else {
                selectedAvailList = Arrays.asList(selectedAvail);
            }
            for (int i = 0; i < availArray.length; i++) {
                String apiName = availArray[i];
                // Each API name offered needs an entry in AVAIL_RES_MAP giving the string resource
                // for its label.
                String textName = res.getString(DiscoveryFilter.AVAIL_RES_MAP.get(apiName));
                availabilityCheckList.add(new CheckListItem(textName, apiName, selectedAvailList.contains(apiName)));
            }
            // Renders each item as a CheckBox, reusing convertView when one is passed.
            ArrayAdapter<CheckListItem> availabilityAdapter = new ArrayAdapter<CheckListItem>(getActivity(),
                    android.R.layout.simple_list_item_1, availabilityCheckList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    CheckBox view;
                    if (convertView == null) {
                        view = new CheckBox(getActivity());
                    } else {
                        view = (CheckBox) convertView;
                    }
                    CheckListItem item = getItem(position);
                    view.setText(item.Text);
                    view.setChecked(item.Checked);
                    view.setOnCheckedChangeListener(availabilityCheckListener);
                    // The tag is what the listener reads to find the item behind the box.
                    view.setTag(item);
                    return view;
                }
            };
            tavAvailability.setAdapter(availabilityAdapter);
            llAvailability.setVisibility(View.VISIBLE);
        }

        // Tomatometer section
        tvScoreMin.setText(mFilter.getTomatometerMin() + "%");
        tvScoreMax.setText(mFilter.getTomatometerMax() + "%");
        // The selection is set before the listener is attached, so on the first refresh it does
        // not trigger a write back into the filter.
        rsbScore.setSelMin(mFilter.getTomatometerMin());
        rsbScore.setSelMax(mFilter.getTomatometerMax());
        rsbScore.setOnRangeSeekBarChangeListener(scoreRangeChangeListener);

        // Genre section
        chkGenreAll.setOnCheckedChangeListener(genreToggleCheckListener);
        // false lets the filter's own genre list decide which boxes are checked.
        refreshGenreUi(false);
    }

    /**
     * Refresh genre portion of UI
     */
    private void refreshGenreUi(boolean noneSelected) {
        // check genres that represent current filter
        String[] genreArray = getResources().getStringArray(R.array.array_discovery_genre);
        ArrayList<CheckListItem> genreCheckList = new ArrayList<CheckListItem>(genreArray.length);

        // noneSelected forces an empty selection. A null or empty list, or one with at least as
        // many entries as there are labels, becomes all of GENRE_API. With 20 labels, a saved list
        // of 3 checks those 3, and a list of 20 checks every box.
        String[] selectedGenre = mFilter.getGenres();
        if (noneSelected) {
            selectedGenre = new String[0];
        } else if ((selectedGenre == null) || (selectedGenre.length == 0) || (selectedGenre.length >= genreArray.length)) {
            selectedGenre = DiscoveryFilter.GENRE_API;
        }
        List<String> selectedGenreList = Arrays.asList(selectedGenre);
        for (int i = 0; i < genreArray.length; i++) {
            // Label i is paired with GENRE_API[i], so GENRE_API must hold at least as many entries
            // as the resource array, in the same order.
            String apiName = DiscoveryFilter.GENRE_API[i];
            genreCheckList.add(new CheckListItem(genreArray[i], apiName, selectedGenreList.contains(apiName)));
        }
        // The "all" box is set to match the selection here, and the guard keeps that from
        // changing the filter.
        enableGenreUpdates = false;
        chkGenreAll.setChecked(selectedGenre.length == DiscoveryFilter.GENRE_API.length);
        enableGenreUpdates = true;
        // Built the same way as the availability adapter, but wired to genreCheckListener.
        ArrayAdapter<CheckListItem> genreAdapter = new ArrayAdapter<CheckListItem>(getActivity(),
                android.R.layout.simple_list_item_1, genreCheckList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckBox view;
                if (convertView == null) {
                    view = new CheckBox(getActivity());
                } else {
                    view = (CheckBox) convertView;
                }
                CheckListItem item = getItem(position);
                view.setText(item.Text);
                view.setChecked(item.Checked);
                view.setOnCheckedChangeListener(genreCheckListener);
                view.setTag(item);
                return view;
            }
        };
        tavGenre.setAdapter(genreAdapter);
    }

    /**
     * Collects the API value of each checked item in adapter order. If every box is cleared, the
     * result is an empty array, which refreshUi later reads as no selection and shows as all
     * checked.
     */
    private void updateFilterAvailability() {
        ArrayList<String> avail = new ArrayList<String>();
        Adapter adapter = tavAvailability.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CheckListItem cli = (CheckListItem) tavAvailability.getAdapter().getItem(i);
            if (cli.Checked) {
                avail.add(cli.Api);
            }
        }
        String[] availArray = new String[avail.size()];
        String[] selectedAvail = avail.toArray(availArray);
        mFilter.setAvailability(selectedAvail);
    }

    /**
     * Skipped while the guard is off, so item changes made during a bulk toggle do not rebuild the
     * filter.
     */
    private void updateFilterGenre() {
        if (enableGenreUpdates) {
            ArrayList<String> genres = new ArrayList<String>();
            Adapter adapter = tavGenre.getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                CheckListItem item = (CheckListItem) tavGenre.getAdapter().getItem(i);
                if (item.Checked) {
                    genres.add(item.Api);
                }
            }
            String[] genreArray = new String[genres.size()];
            String[] selectedGenres = genres.toArray(genreArray);
            mFilter.setGenres(selectedGenres);
            // Syncs the "all" box under the guard. Going from 20 of 20 genres to 19 unchecks it
            // without running the toggle listener, which would otherwise clear every genre.
            enableGenreUpdates = false;
            chkGenreAll.setChecked((selectedGenres.length == DiscoveryFilter.GENRE_API.length) ? true : false);
            enableGenreUpdates = true;
        }
    }

    /**
     * This Fragment may be swapped out from its parent
     */
    public void setFilter(DiscoveryFilter filter) {
        // The listeners read mFilter when they fire, so after this call they write into the new
        // filter.
        mFilter = filter;
        refreshUi();
    }

    /**
     * This Fragment may be detached or removed from its parent Fragment
     */
    private void handleParentFragmentUi() {
        // A parent of any other type than DiscoveryWrapperFragment fails the cast. The call runs
        // on both resume and pause.
        if (getParentFragment() != null) {
            DiscoveryWrapperFragment page = (DiscoveryWrapperFragment) getParentFragment();
            page.handleFragmentUi();
        }
    }

    /**
     * One row of either list: the shown label, the value stored in the filter, and its checked
     * state. Listeners change it, and the update methods read it back.
     */
    private static class CheckListItem {
        public String Text;
        public String Api;
        public boolean Checked;

        public CheckListItem(String text, String api, boolean checked) {
            Text = text;
            Api = api;
            Checked = checked;
        }
    }

}
