/*
 * Lists the experiments from Experiments.getExperiments, showing each one's name, value source,
 * underlying value, value in effect and whether it is overridden. Editable experiments can be
 * overridden or reset. Each change or reset rebuilds the whole list through populateExperiments,
 * so the rows show current values. Overrides are written out only in onPause, so they persist once
 * the page is left.
 */
package net.elrorix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.utils.ExperimentBase;
import com.elrorix.android.utils.Experiments;

// Temporary App page to display and override experiment values.
public class ExperimentPage extends DecoratedActionBarFragmentActivity
        implements View.OnClickListener {
    private Button btnReset;
    private LinearLayout llExperiments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.temp_experiment_page);

        btnReset = (Button) findViewById(R.id.tep_btn_reset);
        btnReset.setOnClickListener(this);

        llExperiments = (LinearLayout) findViewById(R.id.tep_ll_experiments);
        populateExperiments();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here rather than on each change means one write covers every edit made during the
        // visit.
        Experiments.persistOverrides(components().experiments());
    }

    private void populateExperiments() {
        // Cleared first so that repeated calls replace the rows instead of adding duplicates.
        llExperiments.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        for (ExperimentBase.BaseExperiment<?> exp : Experiments.getExperiments(components().experiments())) {
            View v = inflater.inflate(R.layout.temp_experiment_page_item, llExperiments, false);

            TextView name = (TextView) v.findViewById(R.id.tepi_tv_name);
            TextView source = (TextView) v.findViewById(R.id.tepi_tv_source);
            TextView server = (TextView) v.findViewById(R.id.tepi_tv_server);
            TextView local = (TextView) v.findViewById(R.id.tepi_tv_local);
            TextView override = (TextView) v.findViewById(R.id.tepi_tv_override);
            Button change = (Button) v.findViewById(R.id.tepi_btn_change);

            name.setText(exp.getName());
            // The label reads "External value:" for the Other source; any other source shows its
            // enum name followed by " value:".
            source.setText(
                    exp.getSource() == ExperimentBase.ExperimentSource.Other
                            ? "External value:"
                            : (exp.getSource() + " value:"));
            server.setText(exp.getRealValueStr());
            local.setText(exp.getValueStr());
            override.setText(exp.isOverridden() ? "Yes" : "No");

            if (exp.uiCanEdit()) {
                change.setOnClickListener(this);
                // The experiment is stored in the button's tag so onClick can tell which one was
                // tapped. Rows that can't be edited hide the button and get no listener.
                change.setTag(exp);
                change.setVisibility(View.VISIBLE);
            } else {
                change.setVisibility(View.GONE);
            }

            llExperiments.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tep_btn_reset) {
            Experiments.resetOverrides(components().experiments());
            populateExperiments();
            Toast.makeText(ExperimentPage.this, "All experiments reset.", Toast.LENGTH_SHORT)
                    .show();
        } else if (v.getTag() != null) {
            final ExperimentBase.BaseExperiment<?> exp = (ExperimentBase.BaseExperiment<?>) v.getTag();

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(exp.getName());
            DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One listener handles both the buttons and the list. BUTTON_POSITIVE and
                    // BUTTON_NEGATIVE are negative constants, while a list tap passes the item's
                    // index starting from 0, so it falls to the default branch. For example,
                    // tapping the third option gives which = 2 and calls setOption(2).
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // "Reset" removes only this experiment's override, unlike the page's reset
                        // button, which clears all of them.
                        exp.unsetOverride();
                        populateExperiments();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                    default:
                        // Set the override value
                        exp.setOption(which);
                        populateExperiments();
                        dialog.dismiss();
                    }
                }
            };

            ab.setPositiveButton("Reset", ocl);
            ab.setNegativeButton(android.R.string.cancel, ocl);
            ab.setItems(exp.getOptions(), ocl);
            ab.show();
        }
    }
}
