/*
 * Binds the add-note page layout, rooted in a ScrollView, to typed fields: its buttons, the file
 * name and OCR text labels, the note input, the OCR section container, the preview image and the
 * tag chip group. inflate either leaves the new root detached or adds it to the given parent, then
 * always delegates to bind, so both entry points share one validation path. bind resolves ten
 * required children in a fixed order and throws on the first absent one, so callers never see a
 * partly filled binding.
 */
package tech.beltevan.snapscribe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

import tech.beltevan.snapscribe.R;

public final class PageAddNoteBinding implements ViewBinding {
  /**
   * Only the root is private; getRoot returns it typed as ScrollView instead of the plain View
   * that ViewBinding declares.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final ImageButton copyOcrButton;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final TextInputEditText noteInput;

  @NonNull
  public final LinearLayout ocrSection;

  @NonNull
  public final TextView ocrText;

  @NonNull
  public final ImageView preview;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final ChipGroup tagChipGroup;

  private PageAddNoteBinding(@NonNull ScrollView rootView, @NonNull MaterialButton cancelButton,
      @NonNull ImageButton copyOcrButton, @NonNull MaterialButton deleteButton,
      @NonNull TextView fileName, @NonNull TextInputEditText noteInput,
      @NonNull LinearLayout ocrSection, @NonNull TextView ocrText, @NonNull ImageView preview,
      @NonNull MaterialButton saveButton, @NonNull ChipGroup tagChipGroup) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.copyOcrButton = copyOcrButton;
    this.deleteButton = deleteButton;
    this.fileName = fileName;
    this.noteInput = noteInput;
    this.ocrSection = ocrSection;
    this.ocrText = ocrText;
    this.preview = preview;
    this.saveButton = saveButton;
    this.tagChipGroup = tagChipGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageAddNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root has no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageAddNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the return value the layout root itself rather than
    // the parent, which bind needs. The explicit addView below does the attaching and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.page_add_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageAddNoteBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Lookups search the root's descendants. A matching id on a view of a different class than the
    // declared variable fails with ClassCastException, not with the missing-view error.
    missingId: {
      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.copy_ocr_button;
      ImageButton copyOcrButton = ViewBindings.findChildViewById(rootView, id);
      if (copyOcrButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.file_name;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.note_input;
      TextInputEditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.ocr_section;
      LinearLayout ocrSection = ViewBindings.findChildViewById(rootView, id);
      if (ocrSection == null) {
        break missingId;
      }

      id = R.id.ocr_text;
      TextView ocrText = ViewBindings.findChildViewById(rootView, id);
      if (ocrText == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.tag_chip_group;
      ChipGroup tagChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (tagChipGroup == null) {
        break missingId;
      }

      // The ScrollView cast comes last, so a root of another type surfaces as ClassCastException
      // only after all ten children were found.
      return new PageAddNoteBinding((ScrollView) rootView, cancelButton, copyOcrButton,
          deleteButton, fileName, noteInput, ocrSection, ocrText, preview, saveButton, tagChipGroup);
    }
    // For example, if the layout lacks note_input, the four earlier lookups succeed and the fifth
    // breaks out. The exception message then ends with a name of the form package:id/note_input.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
