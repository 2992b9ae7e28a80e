/*
 * Shows one critic review in CriticReviewDetailsFragment. start packs six strings, including the
 * movie name and a web URL, into the intent under the PARAM_* keys. onCreate reads them back and
 * titles the toolbar with the movie name. On a fresh start it adds the fragment with the other
 * five values.
 */
package net.elrorix.android.content.movie.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import lat.fandango.framework.app.common.view.activity.FandangoActivity;

import net.elrorix.android.R;

import unnamed.ActivityStyler;
import unnamed.CriticReviewDetailsFragment;

public class CriticReviewDetailsActivity extends FandangoActivity
{
    /**
     * Extra keys shared by start and onCreate; a key changed on one side only leaves that field at
     * its "" default.
     */
    public static final String PARAM_MOVIE_NAME = "param_movie_name";
    public static final String PARAM_CRITIC_NAME = "param_critic_name";
    public static final String PARAM_PUBLICATION_NAME = "param_publication_name";
    public static final String PARAM_BODY = "param_body";
    public static final String PARAM_ICON = "param_icon";
    public static final String PARAM_WEB_URL = "param_web_url";

    /**
     * A null argument reads back as "" in onCreate, since getString with a default also covers a
     * stored null.
     */
    public static void start(Context context,
                             String movieName,
                             String criticName,
                             String publicationName,
                             String body,
                             String icon,
                             String webUrl)
    {
        Intent intent = new Intent(context, CriticReviewDetailsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(PARAM_MOVIE_NAME, movieName);
        bundle.putString(PARAM_CRITIC_NAME, criticName);
        bundle.putString(PARAM_PUBLICATION_NAME, publicationName);
        bundle.putString(PARAM_BODY, body);
        bundle.putString(PARAM_ICON, icon);
        bundle.putString(PARAM_WEB_URL, webUrl);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this, false);
        setContentView(R.layout.activity_critic_review_details);

        // Runs before the extras check; its title is overwritten by the movie name further down.
        initTool();

        Bundle extras = getIntent().getExtras();
        // Unlike AudienceReviewDetailsActivity, a missing bundle throws here instead of closing
        // quietly.
        if(extras == null){
            throw new IllegalStateException("CriticReviewDetailsActivity requires data");
        }

        String movieName = extras.getString(PARAM_MOVIE_NAME, "");
        String criticName = extras.getString(PARAM_CRITIC_NAME, "");
        String publicationName = extras.getString(PARAM_PUBLICATION_NAME, "");
        String body = extras.getString(PARAM_BODY, "");
        String icon = extras.getString(PARAM_ICON, "");
        String webUrl = extras.getString(PARAM_WEB_URL, "");

        getSupportActionBar().setTitle(movieName);

        // Added only on a fresh start; after recreation the FragmentManager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            CriticReviewDetailsFragment criticReviewDetailsFragment =
                    CriticReviewDetailsFragment.newInstance(criticName,publicationName,body,icon,webUrl);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.contentLayout, criticReviewDetailsFragment);
            transaction.commit();
        }
    }

    private void initTool() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(getResources().getString(R.string.movie_critic_reviews));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up closes the screen; returning true consumes the click.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
