package net.elrorix.android;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrorix.android.activity.common.DecoratedActionBarFragmentActivity;
import com.elrorix.android.activity.phone.ActorFragment;
import com.elrorix.android.utils.VersionedViewHelper;

/**
 * Hosts the actor fragment (extras ACTOR_ID, ACTOR_URL, ACTOR_NAME become its arguments) and owns
 * the toolbar and status bar backgrounds that the fragment fades while the hero image scrolls.
 */
public class ActorPage extends DecoratedActionBarFragmentActivity {

    private Toolbar mToolbar;
    private View mStatusBarBg;
    private ColorDrawable mStatusBarColor;
    private ColorDrawable mToolbarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_content);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_ab);
        slidingMenuDecorator.setToolbar(mToolbar, false);
        mStatusBarBg = findViewById(R.id.status_bar_bg);
        mStatusBarColor = new ColorDrawable(getResources().getColor(R.color.img_fade));
        mToolbarColor = new ColorDrawable(getResources().getColor(R.color.fd_action_bar));
        findViewById(R.id.throbber).setVisibility(View.GONE);
        findViewById(R.id.root_content).setVisibility(View.VISIBLE);

        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            ActorFragment fragment = new ActorFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.root_content, fragment).commit();
        }
        setToolbarTransparancy(0);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * @return the status bar backdrop, or null when the layout has none
     */
    public View getStatusBarBg() {
        return mStatusBarBg;
    }

    /**
     * Alpha runs from 0 (clear) to 255 (opaque). Ignored while search is expanded.
     */
    public void setToolbarTransparancy(int alpha) {
        if (!actionbarSearchDecorator.isExpanded()) {
            mToolbarColor.setAlpha(alpha);
            VersionedViewHelper.setBackgroundDrawable(mToolbar, mToolbarColor);
            if (mStatusBarBg != null) {
                mStatusBarColor.setAlpha(alpha);
                VersionedViewHelper.setBackgroundDrawable(mStatusBarBg, mStatusBarColor);
            }
        }
    }

    @Override
    protected boolean isCustomToolbar() {
        return true;
    }
}
