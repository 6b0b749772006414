/*
 * Inflates the settings screen layout and exposes its root, toolbar and a FrameLayout container.
 * Both inflate paths end in bind. bind finds the container and the toolbar and throws with the
 * resource name of the first missing one, so all the fields it sets are non-null.
 */
package tech.beltevan.snapscribe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import tech.beltevan.snapscribe.R;

/**
 * settingsRoot and getRoot() return the same LinearLayout, because the layout root is the settings
 * root.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settingsContainer;

  @NonNull
  public final LinearLayout settingsRoot;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySettingsBinding(@NonNull final LinearLayout rootView,
      @NonNull final FrameLayout settingsContainer, @NonNull final LinearLayout settingsRoot,
      @NonNull final MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.settingsContainer = settingsContainer;
    this.settingsRoot = settingsRoot;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent only supplies layout params during inflation. The view is added to the parent
    // below only when attachToParent is true, which needs a non-null parent.
    final View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
      // The container is looked up first, so if it is missing the error names settings_container,
      // even when the root type is also wrong.
      id = R.id.settings_container;
      final FrameLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsContainer == null) {
        break missingId;
      }

      // The root is cast rather than looked up because it is the settings root itself; a root of
      // another type throws ClassCastException here.
      final LinearLayout settingsRoot = (LinearLayout) rootView;
      id = R.id.toolbar;
      final MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((LinearLayout) rootView, settingsContainer, settingsRoot,
          toolbar);
    }
    // Reached only by a break, with id still holding the id of the lookup that failed.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
