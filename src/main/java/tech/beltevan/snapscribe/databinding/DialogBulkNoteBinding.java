/*
 * Inflates a dialog layout whose root is a TextInputLayout with a single text input child. It
 * exposes that child once it is found. bind performs the one lookup and throws with the input's
 * resource name if it is absent, so a built binding always holds a non-null input.
 */
package tech.beltevan.snapscribe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tech.beltevan.snapscribe.R;

/**
 * The root and the only child are both Material text-field views, and they are stored separately
 * because the input is found below the root.
 */
public final class DialogBulkNoteBinding implements ViewBinding {
  @NonNull
  private final TextInputLayout rootView;

  @NonNull
  public final TextInputEditText bulkNoteInput;

  private DialogBulkNoteBinding(@NonNull final TextInputLayout rootView,
      @NonNull final TextInputEditText bulkNoteInput) {
    this.rootView = rootView;
    this.bulkNoteInput = bulkNoteInput;
  }

  @Override
  @NonNull
  public TextInputLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBulkNoteBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBulkNoteBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The parent is used only for layout params. If attachToParent is true, the root is added to
    // the parent by hand, and that call throws when the parent is null.
    final View root = inflater.inflate(R.layout.dialog_bulk_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBulkNoteBinding bind(@NonNull final View rootView) {
    // id can be final here because there is only one lookup, so it is assigned exactly once before
    // any break.
    final int id;
    missingId: {
      id = R.id.bulk_note_input;
      final TextInputEditText bulkNoteInput = ViewBindings.findChildViewById(rootView, id);
      if (bulkNoteInput == null) {
        break missingId;
      }

      // The root is cast to TextInputLayout only after the input is found, and a root of another
      // type throws ClassCastException.
      return new DialogBulkNoteBinding((TextInputLayout) rootView, bulkNoteInput);
    }
    // getResourceName gives the full name of bulk_note_input for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
