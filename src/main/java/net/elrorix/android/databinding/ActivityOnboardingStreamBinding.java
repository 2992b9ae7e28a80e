/*
 * Binds layout/activity_onboarding_stream: inflate builds the tree and hands its root to bind,
 * which finds the close and call-to-action buttons by id and keeps them with the root
 * LinearLayout. bind throws when either button is missing, so a returned binding always holds
 * both.
 */
package net.elrorix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.elrorix.android.R;

/** The view binding of layout/activity_onboarding_stream.xml, as the build's view binding would generate it. */
public final class ActivityOnboardingStreamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button ctaButton;

  private ActivityOnboardingStreamBinding(@NonNull LinearLayout rootView, @NonNull Button closeButton, @NonNull Button ctaButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.ctaButton = ctaButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingStreamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added to it below when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_onboarding_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingStreamBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; on the first null the break skips to the throw with id still set
    // to that view's id, so a missing ctaButton reports ctaButton's resource name.
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      Button ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      return new ActivityOnboardingStreamBinding((LinearLayout) rootView, closeButton, ctaButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
