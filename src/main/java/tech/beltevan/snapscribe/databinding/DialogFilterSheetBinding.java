/*
 * Binds the filter sheet layout's views to typed fields so callers need no lookups of their own.
 * inflate builds the layout and hands its root to bind, and bind can also be called directly on a
 * view already inflated from that layout. bind resolves eight required children by id in a fixed
 * order and throws on the first absent one, so a constructed binding holds every view. The root
 * must be a NestedScrollView, which getRoot returns with that type.
 */
package tech.beltevan.snapscribe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

import tech.beltevan.snapscribe.R;

public final class DialogFilterSheetBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type narrows ViewBinding's plain
   * View to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ChipGroup filterAppsGroup;

  @NonNull
  public final TextView filterAppsHeader;

  @NonNull
  public final TextView filterClearAll;

  @NonNull
  public final TextView filterNoAppMatches;

  @NonNull
  public final TextView filterNoTagMatches;

  @NonNull
  public final TextInputEditText filterSearch;

  @NonNull
  public final ChipGroup filterTagsGroup;

  @NonNull
  public final TextView filterTagsHeader;

  private DialogFilterSheetBinding(@NonNull NestedScrollView rootView,
      @NonNull ChipGroup filterAppsGroup, @NonNull TextView filterAppsHeader,
      @NonNull TextView filterClearAll, @NonNull TextView filterNoAppMatches,
      @NonNull TextView filterNoTagMatches, @NonNull TextInputEditText filterSearch,
      @NonNull ChipGroup filterTagsGroup, @NonNull TextView filterTagsHeader) {
    this.rootView = rootView;
    this.filterAppsGroup = filterAppsGroup;
    this.filterAppsHeader = filterAppsHeader;
    this.filterClearAll = filterClearAll;
    this.filterNoAppMatches = filterNoAppMatches;
    this.filterNoTagMatches = filterNoTagMatches;
    this.filterSearch = filterSearch;
    this.filterTagsGroup = filterTagsGroup;
    this.filterTagsHeader = filterTagsHeader;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFilterSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. Attaching is
    // done by the check below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_filter_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFilterSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path, so only a
    // complete set of views reaches the return inside it.
    missingId: {
      id = R.id.filter_apps_group;
      ChipGroup filterAppsGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterAppsGroup == null) {
        break missingId;
      }

      id = R.id.filter_apps_header;
      TextView filterAppsHeader = ViewBindings.findChildViewById(rootView, id);
      if (filterAppsHeader == null) {
        break missingId;
      }

      id = R.id.filter_clear_all;
      TextView filterClearAll = ViewBindings.findChildViewById(rootView, id);
      if (filterClearAll == null) {
        break missingId;
      }

      id = R.id.filter_no_app_matches;
      TextView filterNoAppMatches = ViewBindings.findChildViewById(rootView, id);
      if (filterNoAppMatches == null) {
        break missingId;
      }

      id = R.id.filter_no_tag_matches;
      TextView filterNoTagMatches = ViewBindings.findChildViewById(rootView, id);
      if (filterNoTagMatches == null) {
        break missingId;
      }

      id = R.id.filter_search;
      TextInputEditText filterSearch = ViewBindings.findChildViewById(rootView, id);
      if (filterSearch == null) {
        break missingId;
      }

      id = R.id.filter_tags_group;
      ChipGroup filterTagsGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterTagsGroup == null) {
        break missingId;
      }

      id = R.id.filter_tags_header;
      TextView filterTagsHeader = ViewBindings.findChildViewById(rootView, id);
      if (filterTagsHeader == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a NestedScrollView, even when all
      // eight children were found.
      return new DialogFilterSheetBinding((NestedScrollView) rootView, filterAppsGroup,
          filterAppsHeader, filterClearAll, filterNoAppMatches, filterNoTagMatches, filterSearch,
          filterTagsGroup, filterTagsHeader);
    }
    // Reached only through a break, with id holding the lookup that failed. If the search field is
    // absent, for example, the message ends with a name of the form package:id/filter_search, and
    // later lookups are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
