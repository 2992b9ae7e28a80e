/*
 * Shows one critic review: it inflates a fixed layout, caches its review text, author line and
 * icon views, and load fills them from a Review. The author line is built from an optional name
 * and source, and a score under 60 switches the icon to the rotten image.
 */
package com.elrorix.android.view.gtv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.elrorix.android.R;
import net.elrorix.android.model.Review;

public class CriticReview extends RelativeLayout {

    private final Context context;

    private TextView review;
    private TextView author;

    private ImageView icon;

    public CriticReview(final Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public CriticReview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public CriticReview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    /**
     * Every constructor calls this, so the three view fields are set before load can be called.
     */
    private void initialize() {
        View.inflate(context, R.layout.critic_review, this);
        review = (TextView) findViewById(R.id.review);
        author = (TextView) findViewById(R.id.author);
        icon = (ImageView) findViewById(R.id.icon);
    }

    public void load(final Review reviewItem) {
        review.setText(reviewItem.comment);
        author.setText(getAuthorString(reviewItem.name, reviewItem.source) + " ");

        // Scores of 60 or more leave whatever image the layout gives the icon.
        if (reviewItem.score < 60) {
            icon.setImageResource(R.drawable.icon_rotten_md);
        }
    }

    /**
     * Example: name A and source B give "- A, B"; only a source gives "- B"; both null give "- ".
     */
    private String getAuthorString(final String name, final String source) {
        final StringBuilder sb = new StringBuilder("- ");
        if (name != null) {
            sb.append(name);
            if (source != null) {
                sb.append(", ");
            }
        }
        if (source != null) {
            sb.append(source);
        }
        return sb.toString();
    }
}
