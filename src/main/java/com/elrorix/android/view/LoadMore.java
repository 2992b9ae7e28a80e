/*
 * Inflates a fixed layout holding a title and a count text and fills them through load. Only a
 * Context constructor exists, so the view is built from code rather than inflated from XML.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.elrorix.android.R;

public class LoadMore extends FrameLayout {
    private final Context context;
    private TextView title;
    private TextView count;

    public LoadMore (Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    private void initialize() {
        inflate(context, 2130903132, this);
        title = (TextView) findViewById(R.id.title);
        count = (TextView) findViewById(R.id.count);
    }

    public void load(String title, String count) {
        // A null title keeps the previous text, while a null count hides the count view.
        if (null != title) {
            this.title.setText(title);
        }

        if (null != count) {
            this.count.setText(count);
            this.count.setVisibility(View.VISIBLE);
        } else {
            this.count.setVisibility(View.GONE);
        }
    }
}
