/*
 * Inflates the about screen layout and gathers its toolbar, version label and three clickable rows
 * into one object. The inflate methods delegate to bind. bind looks up each required child in a
 * fixed order and throws with the resource name of the first one that is missing, so a layout edit
 * that drops one of these ids fails as soon as the screen is built.
 */
package tech.beltevan.snapscribe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import tech.beltevan.snapscribe.R;

/**
 * Every public field is final and non-null, because bind builds an instance only after all lookups
 * succeed.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aboutRoot;

  @NonNull
  public final LinearLayout githubRow;

  @NonNull
  public final LinearLayout reportIssueRow;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView versionLabel;

  @NonNull
  public final LinearLayout websiteRow;

  private ActivityAboutBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout aboutRoot, @NonNull final LinearLayout githubRow,
      @NonNull final LinearLayout reportIssueRow, @NonNull final MaterialToolbar toolbar,
      @NonNull final TextView versionLabel, @NonNull final LinearLayout websiteRow) {
    this.rootView = rootView;
    this.aboutRoot = aboutRoot;
    this.githubRow = githubRow;
    this.reportIssueRow = reportIssueRow;
    this.toolbar = toolbar;
    this.versionLabel = versionLabel;
    this.websiteRow = websiteRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is passed only so that inflation can create matching layout params; the root is
    // added by hand below, and attaching with a null parent would throw.
    final View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull final View rootView) {
    int id;
    // id is set before each lookup, so when a lookup fails the break leaves id naming the missing
    // view.
    missingId: {
      // The layout root is itself aboutRoot, so it is cast rather than looked up; a root of
      // another type throws ClassCastException here.
      final LinearLayout aboutRoot = (LinearLayout) rootView;
      id = R.id.github_row;
      // findChildViewById searches below the root, so the root's own id is never matched by these
      // lookups.
      final LinearLayout githubRow = ViewBindings.findChildViewById(rootView, id);
      if (githubRow == null) {
        break missingId;
      }

      id = R.id.report_issue_row;
      final LinearLayout reportIssueRow = ViewBindings.findChildViewById(rootView, id);
      if (reportIssueRow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      final MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.version_label;
      final TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      id = R.id.website_row;
      final LinearLayout websiteRow = ViewBindings.findChildViewById(rootView, id);
      if (websiteRow == null) {
        break missingId;
      }

      // rootView and aboutRoot end up as the same view object.
      return new ActivityAboutBinding((LinearLayout) rootView, aboutRoot, githubRow,
          reportIssueRow, toolbar, versionLabel, websiteRow);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // view that was not found.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
