/*
 * Binds layout/sunset_final_messaging: inflate builds the tree and passes its root to bind, which
 * finds the web link view and the store button by id and keeps them with the root LinearLayout.
 * The web link is held as a TextView and the store button as a Button; bind throws if either id is
 * absent, so neither field is ever null.
 */
package net.elrorix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.elrorix.android.R;

/** The view binding of layout/sunset_final_messaging.xml, as the build's view binding would generate it. */
public final class SunsetFinalMessagingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView elrorixWebButton;

  @NonNull
  public final Button playStoreButton;

  private SunsetFinalMessagingBinding(@NonNull LinearLayout rootView, @NonNull TextView elrorixWebButton, @NonNull Button playStoreButton) {
    this.rootView = rootView;
    this.elrorixWebButton = elrorixWebButton;
    this.playStoreButton = playStoreButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SunsetFinalMessagingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is inflated detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SunsetFinalMessagingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sunset_final_messaging, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SunsetFinalMessagingBinding bind(@NonNull View rootView) {
    int id;
    // The block ends either by returning a complete binding or by a break with id set to the view
    // that was not found; the throw below runs only on a break.
    missingId: {
      id = R.id.elrorixWebButton;
      TextView elrorixWebButton = ViewBindings.findChildViewById(rootView, id);
      if (elrorixWebButton == null) {
        break missingId;
      }

      id = R.id.playStoreButton;
      Button playStoreButton = ViewBindings.findChildViewById(rootView, id);
      if (playStoreButton == null) {
        break missingId;
      }

      return new SunsetFinalMessagingBinding((LinearLayout) rootView, elrorixWebButton, playStoreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
