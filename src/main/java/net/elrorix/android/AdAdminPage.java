/*
 * Admin screen for ad testing: it shows the ad payload dump and lets the user edit a stored test
 * string through a dialog. It also moves the stored install time back three days or forward twelve
 * hours, and toggles whether the launch and preroll caps are disabled. Each control writes
 * straight through ElrorixApplication setters, and the days-installed label is recomputed after
 * every install-time change.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.elrorix.android.activity.common.DecoratedSherlockActivity;

import net.elrorix.android.ads.AdManager;

@Deprecated
public class AdAdminPage extends DecoratedSherlockActivity implements View.OnClickListener {

	private static final int DIALOG_DOUBLECLICK_TEST = 1001;

	private Button mDoubleClickTestButton;

	private TextView mPosixInstallStamp;
	private CheckBox disableLaunchCap;
	private CheckBox disablePrerollCap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admenu_page);

		createActionBar();
		setActionBarTitle("Ads Admin Page");

		// doubleclick setting
		mDoubleClickTestButton = (Button) findViewById(R.id.adadmin_dc_testvalue_button);
		mDoubleClickTestButton.setOnClickListener(this);
		mDoubleClickTestButton.setText(ElrorixApplication.getAdAdminDoubleClickTest());
		// end doubleclick setting

		// subtract days from install setting
		Button mInstall3Days = (Button) findViewById(R.id.adadmin_install_posixtime_subtract3days);
		mInstall3Days.setOnClickListener(this);

		// add hours from install setting
		Button mInstallAdd12Hours = (Button) findViewById(R.id.adadmin_install_posixtime_add12hours);
		mInstallAdd12Hours.setOnClickListener(this);

		mPosixInstallStamp = (TextView) findViewById(R.id.adadmin_install_posixtime_sub);
		// Fills the days-installed label once at start; the install buttons refresh it after each
		// change.
		setDelaySubheader();
		// end subtract days from install stop

		// display ad payload
		TextView mPayloadText = (TextView) findViewById(R.id.adadmin_payload);
		mPayloadText.setText(AdManager.instance().getPayloadDump());
		// end payload

		// Launch Cap toggle
		disableLaunchCap = (CheckBox) findViewById(R.id.adadmin_disable_launch_cap);
		// Checkbox states start from the stored flags, and onClick writes each new state back.
		disableLaunchCap.setChecked(ElrorixApplication.isAdAdminLaunchCapDisabled());
		disableLaunchCap.setOnClickListener(this);
		// End Launch Cap toggle

		// Preroll Cap toggle
		disablePrerollCap = (CheckBox) findViewById(R.id.adadmin_disable_preroll_cap);
		disablePrerollCap.setChecked(ElrorixApplication.isAdAdminPrerollCapDisabled());
		disablePrerollCap.setOnClickListener(this);
		// End Preroll Cap toggle
	}

	private void setDelaySubheader() {
		// Elapsed milliseconds since the stored install time divided by 86,400,000 ms per day: a
		// gap of 259,200,000 ms gives 3.00 and 43,200,000 ms gives 0.50. The result is negative
		// when the install time is later than sToday.
		double daysLeft = (ElrorixApplication.sToday.getTime() - ElrorixApplication.sInstallMsPosixTime)
				/ (1000.0d * 3600.0d * 24.0d);
		// %2.2f keeps two decimals, so 1.256 days prints as 1.26.
		mPosixInstallStamp.setText("Days Installed: " + String.format("%2.2f", daysLeft));
	}

	@Override
	protected void onResume() {
		super.onResume();
		populatePage();
	}

	void populatePage() {
		// Currently unused
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DOUBLECLICK_TEST:
			final View doubleclickTestEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_doubleclick_test,
					null);
			// showDialog builds the dialog only once per id and reuses it, so the same inflated
			// view and its typed text persist between openings.
			doubleclickTestEntryView.setMinimumWidth(300);
			dialog = new AlertDialog.Builder(this).setView(doubleclickTestEntryView)
					.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// OK stores the typed text and mirrors it on the button; cancel leaves
							// both unchanged.
							EditText et = (EditText) doubleclickTestEntryView
									.findViewById(R.id.adadmin_dialog_dctest_field);
							ElrorixApplication.setAdAdminDoubleclickTest(et.getText().toString());
							mDoubleClickTestButton.setText(et.getText().toString());
						}
					}).setNegativeButton(R.string.label_cancel, null).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// subtract off 3 days from the current timestamp
		case R.id.adadmin_install_posixtime_subtract3days:
			// 3 days is 259,200,000 ms, which still fits in an int below 2,147,483,647; 25 days
			// written the same way would overflow.
			ElrorixApplication.setPosixInstallTime(ElrorixApplication.sInstallMsPosixTime - (1000 * 3600 * 24 * 3));
			setDelaySubheader();
			break;
		// add 12 hours to the current timestamp
		case R.id.adadmin_install_posixtime_add12hours:
			// 12 hours is 43,200,000 ms, which moves the install time later and lowers the days
			// shown by 0.50.
			ElrorixApplication.setPosixInstallTime(ElrorixApplication.sInstallMsPosixTime + (1000 * 3600 * 12));
			setDelaySubheader();
			break;
		// shows a dialog whose entered value is stored as a preference
		case R.id.adadmin_dc_testvalue_button:
			showDialog(DIALOG_DOUBLECLICK_TEST);
			break;
		case R.id.adadmin_disable_launch_cap:
			// The checkbox has already toggled when onClick runs, so isChecked is the new state to
			// store.
			ElrorixApplication.setAdAdminDisableLaunchCap(((CheckBox) v).isChecked());
			break;
		case R.id.adadmin_disable_preroll_cap:
			ElrorixApplication.setAdAdminDisablePrerollCap(((CheckBox) v).isChecked());
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items and skips the superclass call, so this method puts nothing in the options
		// menu.
		return true;
	}
}
