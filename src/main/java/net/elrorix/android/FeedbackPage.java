/*
 * Builds a tappable list of support options from parallel string arrays and, on a tap, opens an
 * e-mail composer addressed to the support address for that option. onCreate inflates one row per
 * entry and tags it with its index. onClick uses that index to pick the subject line and body from
 * the matching arrays, then closes the page.
 */
package net.elrorix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.utils.Logger;

import net.elrorix.android.data.ApiBuilder;

/**
 * Help and Support Page with various support options
 */
public class FeedbackPage extends Activity implements View.OnClickListener {

    String[] mLine1Array;
    String[] mLine2Array;
    String[] mBodyArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_page);
        mLine1Array = getResources().getStringArray(R.array.feedbackOptionsLine1);
        mLine2Array = getResources().getStringArray(R.array.feedbackOptionsLine2);
        // The row count comes from the first-line array alone, so the second-line array, and later
        // the body array, must have at least as many entries.
        int l = mLine1Array.length;
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.feedbackLayout);
        for (int i = 0; i < l; i++) {
            // The row is inflated against listLayout for its layout params but not attached,
            // because addView below attaches it.
            View item = inflater.inflate(R.layout.settings_item, listLayout, false);
            TextView line1 = (TextView) item.findViewById(R.id.settings_maintext);
            line1.setText(mLine1Array[i]);
            TextView line2 = (TextView) item.findViewById(R.id.settings_subtext);
            line2.setText(mLine2Array[i]);
            item.setOnClickListener(this);
            // This index is the only link back to the arrays; onClick unboxes it to choose the
            // subject and body.
            item.setTag(i);
            listLayout.addView(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("FlxMain", "SettingsPage.onResume()");
        Trackers.instance().track("/mymovies/feedback", "Feedback Page");
    }

    /**
     * Sends a support e-mail for the clicked option
     * 
     * @param v the clicked option, tagged with its index
     */
    @Override
    public void onClick(View v) {
        Logger.d("FlxMain", "FeedbackPage.onClick");
        int index = (Integer) v.getTag();
        // Loaded on each click rather than in onCreate; index 2 reads the third body entry.
        mBodyArray = getResources().getStringArray(R.array.feedbackOptionsLineBody);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { ApiBuilder.supportEmail() });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android Feedback -" + mLine1Array[index]);
        String zip = ElrorixApplication.getCurrentZip();
        // The body is followed by a separator line, then the user agent and current zip joined by
        // a comma.
        intent.putExtra(Intent.EXTRA_TEXT, mBodyArray[index] + "\n\n\n\n_____________________\n"
                + ElrorixApplication.getUserAgent() + "," + zip);
        Starter.tryLaunch(this, intent);
        // The page closes right after handing off the intent.
        finish();
    }

}
