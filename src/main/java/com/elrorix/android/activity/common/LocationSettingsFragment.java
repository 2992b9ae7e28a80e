/*
 * Shows a dialog where the user can switch device location on or off, type a place to geocode, and
 * pick a search radius, and it shows the current location as text. Typed text goes to
 * LocationControl.getGeocodedLocations. Its handlers apply a single match, offer a chooser when
 * there are several, or show a toast, and applying a match stores it through ElrorixApplication
 * and dismisses the dialog. onResume re-checks permission and provider state each time the dialog
 * comes back, and uses isWaitingFromLocation to close itself once location is available. Every
 * dismissal is reported to the Handler given to setOnDismissCallback.
 */
package com.elrorix.android.activity.common;


import net.elrorix.android.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.di.DiWrap;
import com.elrorix.android.utils.PermissionHelper;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.location.LocationControl;
import com.elrorix.android.view.MessageView;

import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.Starter;

/**
 * The fragment is its own click, switch and editor listener, so each callback dispatches on the id
 * of the view that fired it.
 */
public class LocationSettingsFragment extends AppCompatDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    private MessageView mMessageView;
    private EditText mLocationEntryEdit;
    private Switch mLocationToggleSwitch;
    private TextView mLocationCurrentText;

    private LocationControl mLocationControl;
    private PermissionHelper mPermissionHelper;

    /**
     * Set when the user taps the status message to grant permission or open location settings.
     * onResume then dismisses the dialog if the message no longer needs to be shown.
     */
    private boolean isWaitingFromLocation;

    /**
     * Receives an empty message with what 0 from onDismiss, and from onResume when there is no
     * activity. While it is null, nobody is notified.
     */
    private Handler mOnDismissHandler;

    /**
     * Radius choices in miles, shown and stored as they are because the conversion factor stays 1.
     */
    private static final double[] SEARCH_RADIUS_IMPERIAL = new double[]{
            3, 5, 10, 25, 35, 50, 75, 100, 200
    };
    /**
     * Radius choices that onCreateView multiplies by 1.609 and rounds. For example 1.24 becomes 2
     * and 24.86 becomes 40, and the rounded number is what the user sees and what is stored.
     */
    private static final double[] SEARCH_RADIUS_METRIC = new double[]{
            1.24, 3.11, 6.22, 9.32, 24.86, 34.18, 49.72, 62.15, 93.23, 186.45
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here rather than in onCreateView because refreshLocation, called from
        // onCreateView, already needs it.
        mLocationControl = DiWrap.elrorixComponent(this).locationControl();
        mPermissionHelper = new PermissionHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_settings, container, false);

        // getDialog() can return null, for example when the fragment is not shown as a dialog, so
        // the title is set only when a dialog exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(R.string.location_settings_title);
        }

        if (Properties.instance().isTabletUi()) {
            int dialogMinWidth = getResources().getDimensionPixelSize(R.dimen.location_settings_dialog_width);
            view.setMinimumWidth(dialogMinWidth);
        }

        mMessageView = (MessageView) view.findViewById(R.id.location_status_msg);
        mLocationToggleSwitch = (Switch) view.findViewById(R.id.location_toggle);
        // The switch takes the stored flag before the listener is attached, so this initial value
        // neither writes the flag back nor starts a location update.
        mLocationToggleSwitch.setChecked(ElrorixApplication.getUseLocationServiceFlag());
        mLocationToggleSwitch.setOnCheckedChangeListener(this);

        mLocationEntryEdit = (EditText) view.findViewById(R.id.location_entry_edit);
        mLocationEntryEdit.setOnEditorActionListener(this);

        Button locationEntryButton = (Button) view.findViewById(R.id.update_location_button);
        locationEntryButton.setOnClickListener(this);

        mLocationCurrentText = (TextView) view.findViewById(R.id.location_current_text);
        // Fills mLocationCurrentText asynchronously. The text view keeps its layout state until a
        // geocoded address arrives.
        refreshLocation();

        Spinner locationDistanceSpinner = (Spinner) view.findViewById(R.id.distance_spinner);
        //choose imperial or metric-based radius options
        double conversionFactor = 1;
        final double[] radiusValues;
        // A distance type of 0 selects miles, and any other value selects the metric list.
        if (ElrorixApplication.getDistanceType() == 0) {
            radiusValues = SEARCH_RADIUS_IMPERIAL;
        } else {
            //otherwise, default is kilometers
            conversionFactor = 1.609f;
            radiusValues = SEARCH_RADIUS_METRIC;
        }

        final double conversionFactor_ = conversionFactor;
        CharSequence[] radiusChoices = new CharSequence[radiusValues.length];
        int startPos = 0;
        int theaterDistance = ElrorixApplication.getTheaterDistance();
        // Each label and the startPos match use the same rounded value, so a stored 40 in metric
        // mode selects the 24.86 entry. If no entry matches, startPos stays 0 and the first entry
        // is selected.
        for (int i = 0; i < radiusValues.length; i++) {
            radiusChoices[i] = String.format(getResources().getString(R.string.search_distance),
                    (int) Math.round(radiusValues[i] * conversionFactor_));
            // the stored distance is in the displayed unit
            if (theaterDistance == Math.round(radiusValues[i] * conversionFactor_)) {
                startPos = i;
            }
        }

        // Labels are in array order, so a spinner position indexes radiusValues directly.
        SpinnerAdapter spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, radiusChoices);
        locationDistanceSpinner.setAdapter(spinnerAdapter);
        locationDistanceSpinner.setSelection(startPos);
        locationDistanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the displayed whole number rather than the raw array value, which keeps
                // it comparable with the match in the loop above.
                ElrorixApplication.setTheaterDistance((int) Math.round(radiusValues[position] * conversionFactor_));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Button dismissButton = (Button) view.findViewById(R.id.location_dismiss_button);
        dismissButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Without an activity nothing can be shown, so only the dismiss handler is told. The
        // fragment itself is not dismissed here.
        if (activity == null){
            if (mOnDismissHandler != null) {
                mOnDismissHandler.sendEmptyMessage(0);
            }
        } else if (!mPermissionHelper.location().hasPermission()) {
            // Permission is checked before the provider, so when both are missing only the
            // permission hint appears.
            mMessageView.load(this, R.string.location_settings_permission_hint, MessageView.MessageType.WARN);
            mMessageView.setVisibility(View.VISIBLE);
        } else if (!LocationControl.isReliableProviderEnabled(activity) &&
                LocationControl.canStartLocationSettings(activity)) {
            // Shown only when no reliable provider is on and the system location settings can be
            // opened, which is where the onClick branch for this message leads.
            mMessageView.load(this, R.string.location_settings_message, MessageView.MessageType.WARN);
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
            // After a return from permission or settings with everything in place, a pending wait
            // closes the dialog. Without a pending wait, the dialog stays open with the message
            // hidden.
            if (isWaitingFromLocation) {
                dismiss();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.location_toggle:
                Log.d("FlxGps", "LocationSettingsFragment.onCheckChanged setting toggle to " + isChecked);
                // Turning the switch off only clears the flag. Turning it on also requests a fresh
                // fix so the displayed location updates.
                ElrorixApplication.setUseLocationServiceFlag(isChecked);
                if (isChecked) {
                    updateLocation();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_status_msg:
                isWaitingFromLocation = true;
                // A missing permission is requested first. When permission is already granted, the
                // tap opens the system location settings instead. The flag above is set in both
                // cases, so onResume can close the dialog when the user returns.
                if (getActivity() != null && !mPermissionHelper.location().hasPermission()) {
                    mPermissionHelper.location().askForPermission(mLocationPermissionCallback, true);
                } else {
                    Starter.launchLocationSettings(this);
                }
                break;
            case R.id.update_location_button:
                // The button and the keyboard send action share setManualLocation, so both start
                // the same geocoding search.
                setManualLocation();
                break;
            case R.id.location_dismiss_button:
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissHandler != null) {
            mOnDismissHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (textView.getId()) {
            case R.id.location_entry_edit:
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Only the send action starts a search. The method returns false in every
                    // case, which leaves the editor's default handling of the action in place.
                    setManualLocation();
                }
                break;
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Forwards the result so PermissionHelper can report it to the Handler passed to
        // askForPermission.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setOnDismissCallback(Handler onDismissHandler) {
        mOnDismissHandler = onDismissHandler;
    }

    /**
     * A what of 1 starts a location update. For any other value, the user is sent to the app's
     * system settings when shouldShowRationale returns false; otherwise permission is asked for
     * again, this time without the second argument.
     */
    private Handler mLocationPermissionCallback = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                updateLocation();
            } else if (!mPermissionHelper.location().shouldShowRationale()) {
                // permission denied "never ask again"
                Starter.launchSystemSettingsForApp(getContext());
            } else {
                mPermissionHelper.location().askForPermission(mLocationPermissionCallback);
            }
            return true;
        }
    });

    private void setManualLocation() {
        // The raw text is passed unchanged. Matches come back through locationSelectionHandler and
        // failures through locationErrorHandler.
        mLocationControl.getGeocodedLocations(mLocationEntryEdit.getText().toString(), locationSelectionHandler, locationErrorHandler);
    }

    private final Handler locationSelectionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Results that arrive after the fragment has left its activity are dropped, because
            // the toast and the chooser both need a live activity.
            if (!isFinishing()) {
                @SuppressWarnings("unchecked")
                final List<Address> locations = (List<Address>) message.obj;
                // No matches shows a toast, exactly one match is applied at once, and two or more
                // open a chooser.
                if (locations == null || locations.isEmpty()) {
                    if (getActivity() != null){
                        Toast.makeText(getActivity(), R.string.location_search_no_location, Toast.LENGTH_SHORT).show();
                    }
                } else if (locations.size() == 1) {
                    Address location = locations.get(0);
                    setManualLocation(location);
                } else if (locations.size() > 1) {
                    showLocationDialog(locations);
                }
            }
            return true;
        }
    });

    private final Handler locationErrorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Uses the same guard as the selection handler. The message contents are not read, so
            // every error shows the same toast.
            if (!isFinishing()) {
                Toast.makeText(getActivity(), R.string.location_error_message, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });

    private void showLocationDialog(final List<Address> locations) {
        if (!isFinishing()) {
            AlertDialog.Builder locationChoiceBuilder = new AlertDialog.Builder(getActivity());
            locationChoiceBuilder.setTitle(R.string.location_search_multiple_locations);
            // Labels are built in list order, so the chooser's which index maps straight back to
            // locations.
            CharSequence[] locationItems = new CharSequence[locations.size()];
            for (int i = 0; i < locations.size(); i++) {
                Address location = locations.get(i);
                locationItems[i] = getLocationItemDisplay(location);
            }
            locationChoiceBuilder.setItems(locationItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Address location = locations.get(which);
                    setManualLocation(location);
                    dialog.dismiss();
                }
            });
            // Cancel closes only the chooser. The settings dialog stays open with the typed text.
            locationChoiceBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            locationChoiceBuilder.show();
        }
    }

    private void setManualLocation(Address location) {
        // Only latitude, longitude and postal code of the chosen Address are stored.
        ElrorixApplication.setUserLocation(mLocationControl, location.getLatitude(), location.getLongitude(), location.getPostalCode());
        // Clears the same flag the switch writes. The switch itself is not updated, since dismiss
        // follows at once.
        ElrorixApplication.setUseLocationServiceFlag(false);
        // Dismissing runs onDismiss, which notifies mOnDismissHandler.
        dismiss();
    }

    /**
     * Joins locality, admin area and postal code with ", ", skipping null or empty parts, then
     * appends the country unless it is exactly "United States".
     */
    private String getLocationItemDisplay(Address location) {
        StringBuilder locationBuilder = new StringBuilder();
        String city = location.getLocality();
        if (city != null && !"".equals(city)) {
            locationBuilder.append(city);
        }
        String state = location.getAdminArea();
        if (state != null && !"".equals(state)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(", ");
            }
            locationBuilder.append(state);
        }
        String zip = location.getPostalCode();
        if (zip != null && !"".equals(zip)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(", ");
            }
            locationBuilder.append(zip);
        }
        // Only include the country if outside the US
        String country = location.getCountryName();
        if (country != null && !"".equals(country) && !"United States".equals(country)) {
            // Check the comma separator
            if (locationBuilder.length() > 0) {
                // A comma goes before the country only if no earlier part added one. For example,
                // "Lyon" with "France" gives "Lyon, France", while "Lyon", "Rhône", "69001",
                // "France" gives "Lyon, Rhône, 69001 France".
                if (locationBuilder.indexOf(",") < 0) {
                    locationBuilder.append(",");
                }
                locationBuilder.append(" ");
            }
            locationBuilder.append(country);
        }
        return locationBuilder.toString();
    }

    /**
     * Every message refreshes the displayed location, whatever it carries.
     */
    private Handler mLocationCallback = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshLocation();
            return true;
        }
    });

    /**
     * Called when the switch is turned on and when permission is granted. The 30 is passed through
     * to startLocation unchanged.
     */
    private void updateLocation() {
        // request a location fix, then refresh the displayed location
        mLocationControl.startLocation(mLocationCallback, 30);
    }


    private void refreshLocation() {
        // A null Address leaves the text and its visibility as they were. No error handler is
        // passed, so a failed lookup shows nothing.
        mLocationControl.getGeocodedLocation(mLocationControl.getCurrentUserThenRealLocation(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Address address = (Address) msg.obj;
                if (address != null) {
                    mLocationCurrentText.setText(LocationControl.getLocationDisplay(address));
                    mLocationCurrentText.setVisibility(View.VISIBLE);
                }
                return true;
            }
        }), null);
    }

    /**
     * True when the fragment can no longer show UI: there is no activity, the fragment is not
     * added, a parent fragment exists but is not added, or the activity is finishing. The null
     * check comes first, so activity.isFinishing() never runs on null.
     */
    private boolean isFinishing() {
        Activity activity = getActivity();
        return activity == null || !isAdded() || (getParentFragment() != null && !getParentFragment().isAdded()) || activity.isFinishing();
    }
}
