/*
 * Binds the screenshot cell layout to typed fields: a SquareFrameLayout root holding a thumbnail
 * image, a text label, a check image and two plain views. inflate builds the layout and passes its
 * root to bind. bind looks up the five children by id, stops at the first missing one and reports
 * it by resource name. A binding therefore exists only when all five children were found and the
 * root has the expected type.
 */
package tech.beltevan.snapscribe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tech.beltevan.snapscribe.R;
import tech.beltevan.snapscribe.widget.SquareFrameLayout;

public final class ItemScreenshotBinding implements ViewBinding {
  @NonNull
  private final SquareFrameLayout rootView;

  /**
   * Typed as plain View, so the lookup accepts any view class for this id; the same holds for
   * selectionScrim.
   */
  @NonNull
  public final View noteIndicator;

  @NonNull
  public final TextView ocrMatchLabel;

  @NonNull
  public final ImageView selectionCheck;

  @NonNull
  public final View selectionScrim;

  @NonNull
  public final ImageView thumbnail;

  private ItemScreenshotBinding(@NonNull SquareFrameLayout rootView, @NonNull View noteIndicator,
      @NonNull TextView ocrMatchLabel, @NonNull ImageView selectionCheck,
      @NonNull View selectionScrim, @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.noteIndicator = noteIndicator;
    this.ocrMatchLabel = ocrMatchLabel;
    this.selectionCheck = selectionCheck;
    this.selectionScrim = selectionScrim;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScreenshotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScreenshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; attachment is done by hand below, and with attachToParent
    // true the parent must be non-null.
    View root = inflater.inflate(R.layout.item_screenshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScreenshotBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.note_indicator;
      View noteIndicator = ViewBindings.findChildViewById(rootView, id);
      if (noteIndicator == null) {
        break missingId;
      }

      id = R.id.ocr_match_label;
      TextView ocrMatchLabel = ViewBindings.findChildViewById(rootView, id);
      if (ocrMatchLabel == null) {
        break missingId;
      }

      id = R.id.selection_check;
      ImageView selectionCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheck == null) {
        break missingId;
      }

      id = R.id.selection_scrim;
      View selectionScrim = ViewBindings.findChildViewById(rootView, id);
      if (selectionScrim == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a SquareFrameLayout, which is checked only
      // after all five lookups succeeded.
      return new ItemScreenshotBinding((SquareFrameLayout) rootView, noteIndicator, ocrMatchLabel,
          selectionCheck, selectionScrim, thumbnail);
    }
    // For example, if selection_check is absent, id still holds that id, the scrim and thumbnail
    // lookups are skipped, and the message names selection_check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
