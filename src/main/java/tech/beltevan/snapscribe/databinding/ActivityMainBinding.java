/*
 * Inflates the main screen layout and collects thirteen named child views beneath a
 * CoordinatorLayout root. These include the gallery list, the swipe-refresh wrapper, the filter
 * chips and the views shown for the permission state. Both inflate overloads end in bind. bind
 * searches for each child in the fixed order written there and stops at the first one that is
 * missing, throwing an exception that gives that view's resource name. As a result, a built
 * binding never holds a null field, and callers can use the fields without checking for null.
 */
package tech.beltevan.snapscribe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import tech.beltevan.snapscribe.R;

/**
 * Instances can only be made through bind, because the constructor is private.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root is kept apart from the named children because the layout root has no lookup of its
   * own; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ChipGroup activeFilterGroup;

  @NonNull
  public final HorizontalScrollView activeFilterScroll;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final LinearLayout filterContainer;

  @NonNull
  public final Chip filtersButton;

  @NonNull
  public final RecyclerView gallery;

  @NonNull
  public final MaterialButton grantAccessButton;

  @NonNull
  public final TextView permissionMessage;

  @NonNull
  public final LinearLayout permissionState;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The constructor only stores its fourteen arguments: the root and the thirteen views that bind
   * has already checked are present.
   */
  private ActivityMainBinding(@NonNull final CoordinatorLayout rootView,
      @NonNull final ChipGroup activeFilterGroup,
      @NonNull final HorizontalScrollView activeFilterScroll, @NonNull final AppBarLayout appBar,
      @NonNull final LinearLayout contentContainer, @NonNull final TextView emptyState,
      @NonNull final LinearLayout filterContainer, @NonNull final Chip filtersButton,
      @NonNull final RecyclerView gallery, @NonNull final MaterialButton grantAccessButton,
      @NonNull final TextView permissionMessage, @NonNull final LinearLayout permissionState,
      @NonNull final SwipeRefreshLayout swipeRefresh, @NonNull final MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.activeFilterGroup = activeFilterGroup;
    this.activeFilterScroll = activeFilterScroll;
    this.appBar = appBar;
    this.contentContainer = contentContainer;
    this.emptyState = emptyState;
    this.filterContainer = filterContainer;
    this.filtersButton = filtersButton;
    this.gallery = gallery;
    this.grantAccessButton = grantAccessButton;
    this.permissionMessage = permissionMessage;
    this.permissionState = permissionState;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull final LayoutInflater inflater) {
    // With no parent, the inflated root has no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // A non-null parent is used only to create layout params here, and the view is attached
    // afterwards only when attachToParent is true. Passing true with a null parent throws.
    final View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull final View rootView) {
    int id;
    // The lookups run in the order written, so if several ids are missing, the exception names
    // only the first one, active_filter_group.
    missingId: {
      // Each assignment to id comes before its lookup, so that id still holds the failing view's
      // id when the block is left by break.
      id = R.id.active_filter_group;
      final ChipGroup activeFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (activeFilterGroup == null) {
        break missingId;
      }

      id = R.id.active_filter_scroll;
      final HorizontalScrollView activeFilterScroll = ViewBindings.findChildViewById(rootView, id);
      if (activeFilterScroll == null) {
        break missingId;
      }

      id = R.id.app_bar;
      final AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.content_container;
      final LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.empty_state;
      final TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.filter_container;
      final LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.filters_button;
      // The type of the found view is not checked against the field type here, so a view of
      // another class under this id would fail with a cast error rather than the missing-view
      // message.
      final Chip filtersButton = ViewBindings.findChildViewById(rootView, id);
      if (filtersButton == null) {
        break missingId;
      }

      id = R.id.gallery;
      final RecyclerView gallery = ViewBindings.findChildViewById(rootView, id);
      if (gallery == null) {
        break missingId;
      }

      id = R.id.grant_access_button;
      final MaterialButton grantAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (grantAccessButton == null) {
        break missingId;
      }

      id = R.id.permission_message;
      final TextView permissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (permissionMessage == null) {
        break missingId;
      }

      id = R.id.permission_state;
      final LinearLayout permissionState = ViewBindings.findChildViewById(rootView, id);
      if (permissionState == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      final SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The toolbar id is shared with the other screen bindings. Lookups search only under this
      // root, so they do not clash.
      id = R.id.toolbar;
      final MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after all thirteen children have been found, so
      // a missing child is reported before a root of the wrong type would be.
      return new ActivityMainBinding((CoordinatorLayout) rootView, activeFilterGroup,
          activeFilterScroll, appBar, contentContainer, emptyState, filterContainer, filtersButton,
          gallery, grantAccessButton, permissionMessage, permissionState, swipeRefresh, toolbar);
    }
    // Only reached through a break, and it turns the id into its resource name so the exception
    // text shows which layout entry is missing.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
