/*
 * Hosts the movie details screen: it picks a tablet or phone details fragment, places it in the
 * content area, and swaps in a throbber while loading. On phone UI the toolbar and status bar
 * background start fully transparent. A custom search decor handler then forces them to full
 * opacity when search expands.
 */
package net.elrorix.android;

import android.app.assist.AssistContent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.activity.common.MovieDetailsBaseFragment;
import com.elrorix.android.activity.common.MovieDetailsCommon;
import com.elrorix.android.activity.decorator.ActionBarSearchDecorator;
import com.elrorix.android.activity.phone.MovieDetailsPhoneFragment;
import com.elrorix.android.activity.tablet.MovieDetailsTabletFragment;
import com.elrorix.android.utils.Properties;
import com.elrorix.android.utils.VersionedViewHelper;

public class MovieDetails extends DecoratedActionBarFragmentActivity implements MovieDetailsCommon {

    private View mThrobberLayout;
    private View mContentLayout;
    private Toolbar mToolbar;
    private MovieDetailsBaseFragment mFragment;

    private View mStatusBarBg;
    private ColorDrawable mStatusBarColor;
    private ColorDrawable mToolbarColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_content);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_ab);
        slidingMenuDecorator.setToolbar(mToolbar, false);

        mStatusBarBg = findViewById(R.id.status_bar_bg);
        mStatusBarColor = new ColorDrawable(getResources().getColor(R.color.img_fade));
        mToolbarColor = new ColorDrawable(getResources().getColor(R.color.fd_action_bar));

        mThrobberLayout = findViewById(R.id.throbber);
        mContentLayout = findViewById(R.id.root_content);

        // After a restore, the fragment manager has already re-added the fragment, so it is looked
        // up here; creating a new one would stack a second copy.
        if (savedInstanceState != null) {
            mFragment = (MovieDetailsBaseFragment) getSupportFragmentManager().findFragmentById(R.id.root_content);
        } else {
            if (Properties.instance().isTabletUi()) {
                mFragment = new MovieDetailsTabletFragment();
            } else {
                mFragment = new MovieDetailsPhoneFragment();
            }
            if (getIntent() != null) {
                // The fragment receives whatever extras the launching intent carried as its
                // arguments.
                mFragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.root_content, mFragment).commit();
        }

        if (Properties.instance().isPhoneUi()) {
            // Phone UI starts at alpha 0, which also clears the title.
            setToolbarTransparancy(0);
            actionbarSearchDecorator.setDecorHandler(new CustomDecorHandler());
        }
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        // mFragment is null until onCreate sets it; assist content is forwarded to the fragment.
        if (mFragment != null) {
            mFragment.onProvideAssistContent(outContent);
        }
    }

    @Override
    public void showLoading() {
        // Throbber and content are swapped, so they never show together.
        mThrobberLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        mThrobberLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * alpha is the 0 to 255 ColorDrawable alpha, applied to both the toolbar and the status bar
     * background. While the search view is expanded the call does nothing, so fading cannot make
     * the search bar transparent. At 0 the title is cleared so no text floats over the header.
     */
    public void setToolbarTransparancy(int alpha) {
        if (!actionbarSearchDecorator.isExpanded()) {
            mToolbarColor.setAlpha(alpha);
            VersionedViewHelper.setBackgroundDrawable(mToolbar, mToolbarColor);
            // The status_bar_bg view may be absent from the layout, so it is checked before use.
            if (mStatusBarBg != null) {
                mStatusBarColor.setAlpha(alpha);
                VersionedViewHelper.setBackgroundDrawable(mStatusBarBg, mStatusBarColor);
            }

            if (alpha == 0) {
                setActionBarTitle("");
            }
        }
    }

    @Override
    protected boolean isCustomToolbar() {
        return true;
    }

    /**
     * Forces the toolbar to alpha 255 after the base expand handling has run.
     */
    private class CustomDecorHandler extends ActionBarSearchDecorator.PhoneDecorHandler {
        public CustomDecorHandler() {
            super(MovieDetails.this.actionbarSearchDecorator);
        }

        @Override
        public void onSearchExpand() {
            super.onSearchExpand();
            MovieDetails.this.setToolbarTransparancy(255);
        }

    }

}
