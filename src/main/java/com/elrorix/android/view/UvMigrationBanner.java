/*
 * Image banner that shows a configurable logo and, when tapped, records an analytics event and
 * launches a separate app through Starter. Every constructor funnels into init, which takes the
 * image loader and tracker from the dependency component, sets up the view and loads the logo at
 * once.
 */
package com.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrorix.android.analytics.Tracker;
import com.elrorix.android.di.DiWrap;
import com.elrorix.android.di.ElrorixComponent;
import com.elrorix.android.utils.F;
import com.elrorix.android.utils.ImageWrapper;
import com.elrorix.android.utils.Properties;

import net.elrorix.android.R;
import net.elrorix.android.Starter;
import net.elrorix.android.model.Property;

/**
 * Displays a custom banner image that launches the Elrorix UV app when tapped.
 * If no logo URL is configured, the default image is displayed.
 */
public class UvMigrationBanner extends ImageView implements View.OnClickListener{

	private Context context;
	private ImageWrapper mImageWrapper;
    private Tracker mTracker;

	public UvMigrationBanner(Context context) {
		super(context);
		init(context);
	}
	
	public UvMigrationBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public UvMigrationBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
	    this.context = context;
        ElrorixComponent component = DiWrap.elrorixComponent(context);
        mImageWrapper = component.imageWrapper();
        mTracker = component.gaTracker();

		// Wrap-content bounds with adjusted view bounds let the image size itself while keeping
		// its aspect ratio.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setAdjustViewBounds(true);
		setOnClickListener(this);
		displayLogo();
	}
	
	public void displayLogo() {
		Property property = Properties.instance().getProperties();
		// The fallback drawable depends on the build flag; it is set directly when no logo URL is
		// configured, and otherwise passed to the loader along with the URL.
		int defaultRid = F.IS_AMAZON_BUILD ?
				R.drawable.uv_banner_atv : R.drawable.uv_banner;
		if (property != null && property.uvMigrationLogoUrl != null) {
		    mImageWrapper.loadInto(property.uvMigrationLogoUrl, this, defaultRid);
		} else {
			setImageResource(defaultRid);
		}
	}

    @Override
    public void onClick(View v) {
        mTracker.trackEvent(null, null, "UVMigrationBanner", "Tap");
        Starter.launchElrorixUvApp(context);
    }
}
