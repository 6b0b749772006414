/*
 * Shows one page per screenshot entry, each with an image preview, the OCR text, an editable note
 * and a row of tag chips. bind fills a holder synchronously from the entry, then asks
 * NoteRepository for the stored note and the tag lists. Those replies arrive on the repository's
 * background thread and are posted back to the view. Before touching the view, each reply is
 * compared against the URI captured when it was requested, because recycled holders may have been
 * rebound since. Save collects tags from the checked chips and from hashtags in the note, then
 * writes the note and the tags in order. Cancel, delete and the post-save close go to the
 * PageActionListener.
 */
package tech.beltevan.snapscribe.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.beltevan.snapscribe.R;
import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.databinding.PageAddNoteBinding;
import tech.beltevan.snapscribe.model.ScreenshotEntry;

/**
 * Pager adapter for the screenshot note pages.
 * Each page shows a screenshot preview and a note input field,
 * with save/cancel/delete actions and tags.
 */
public class ScreenshotPagerAdapter extends RecyclerView.Adapter<ScreenshotPagerAdapter.PageViewHolder> {

    /**
     * Every "#word" in the note text becomes a tag.
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#(\\w+)");

    /**
     * Backing list for the pages, and removeEntry changes it in place, so adapter positions are
     * indexes into this list.
     */
    private final List<ScreenshotEntry> entries;
    private final PageActionListener listener;

    /**
     * Receives the cancel and delete taps and the close after a successful save; the adapter only
     * forwards these events.
     */
    public interface PageActionListener {
        void onCloseRequested();
        void onDeleteRequested(ScreenshotEntry entry);
    }

    public ScreenshotPagerAdapter(List<ScreenshotEntry> entries, PageActionListener listener) {
        this.entries = entries;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PageAddNoteBinding binding = PageAddNoteBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        // Every holder gets the same listener, so it can report actions without holding a
        // reference to the adapter.
        return new PageViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /** Removes the entry from the pager and returns the number of remaining entries. */
    public int removeEntry(ScreenshotEntry entry) {
        // indexOf matches by equals. With no match nothing changes and the current size is
        // returned. Example: removing the second of three entries notifies a removal at index 1
        // and returns 2.
        int index = entries.indexOf(entry);
        if (index >= 0) {
            entries.remove(index);
            notifyItemRemoved(index);
        }
        return entries.size();
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {

        private final PageAddNoteBinding binding;
        private final PageActionListener listener;
        /**
         * Holds the entry from the latest bind. Asynchronous replies compare its URI with the one
         * they captured, to tell whether the holder has been rebound since the request.
         */
        private ScreenshotEntry entry;

        PageViewHolder(@NonNull PageAddNoteBinding binding, PageActionListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        void bind(ScreenshotEntry boundEntry) {
            this.entry = boundEntry;

            Context context = binding.getRoot().getContext();

            // Preview
            Glide.with(binding.preview)
                    .load(Uri.parse(entry.getMediaUri()))
                    .into(binding.preview);

            // Tap the image to open it in the system viewer
            binding.preview.setOnClickListener(v ->
                    openImageExternally(context, entry.getMediaUri()));

            binding.fileName.setText(entry.getDisplayName());

            // OCR text, with a copy button
            String ocr = entry.getOcrText();
            // A null or empty OCR string hides the whole section, so a recycled holder never shows
            // text left from an earlier screenshot.
            if (!TextUtils.isEmpty(ocr)) {
                binding.ocrSection.setVisibility(View.VISIBLE);
                binding.ocrText.setText(ocr);
                binding.copyOcrButton.setOnClickListener(v -> copyOcrText(context, ocr));
            } else {
                binding.ocrSection.setVisibility(View.GONE);
            }

            // Note input
            binding.noteInput.setText(entry.getNote());
            // The stored row is queried only when the entry carries no note. Example: the holder
            // requests A and is rebound to B before the reply arrives; the reply for A is then
            // dropped because entry now holds B's URI.
            if (TextUtils.isEmpty(entry.getNote())) {
                String expectedUri = entry.getMediaUri();
                NoteRepository.getInstance(context).getByUri(expectedUri, existing -> post(() -> {
                    // Only apply if this holder is still bound to the same screenshot.
                    if (entry != null && expectedUri.equals(entry.getMediaUri()) && existing != null
                            && !TextUtils.isEmpty(existing.getNote())) {
                        binding.noteInput.setText(existing.getNote());
                    }
                }));
            }

            // Tags
            loadTagChips(context, entry);

            // These lambdas read the entry field at tap time, so they act on whatever entry the
            // holder is bound to at that moment.
            binding.saveButton.setOnClickListener(v -> saveNote(context, entry));
            binding.cancelButton.setOnClickListener(v -> listener.onCloseRequested());
            binding.deleteButton.setOnClickListener(v -> listener.onDeleteRequested(entry));
        }

        /** Posts to the UI thread, but only if this holder is still bound. */
        private void post(Runnable action) {
            // View.post runs the action on the UI thread; the null check skips a holder that was
            // never bound.
            binding.getRoot().post(() -> {
                if (entry != null) action.run();
            });
        }

        // -------------------------------------------------------------------
        //  Tags
        // -------------------------------------------------------------------

        private void loadTagChips(Context context, ScreenshotEntry boundEntry) {
            // Cleared at once so chips from the previously bound screenshot are not shown while
            // the two lookups run.
            binding.tagChipGroup.removeAllViews();
            String expectedUri = boundEntry.getMediaUri();
            NoteRepository repo = NoteRepository.getInstance(context);
            // The lookups are nested: first all tag names, then this screenshot's tags, both on
            // the repository thread. Only the final step is posted to the UI.
            repo.getAllTagNames(allTags -> repo.getTagsForUri(expectedUri, current -> post(() -> {
                if (!expectedUri.equals(entry.getMediaUri())) return;
                // Cleared again so that two pending loads for the same screenshot don't both leave
                // their chips in the group.
                binding.tagChipGroup.removeAllViews();
                Set<String> selected = new LinkedHashSet<>(current);
                for (String name : allTags) {
                    addTagChip(context, name, selected.contains(name));
                }
                // Tags that exist on this screenshot but not in the global list yet.
                for (String name : current) {
                    if (!allTags.contains(name)) {
                        addTagChip(context, name, true);
                    }
                }
                // The add chip is appended after every tag chip.
                addNewTagChip(context);
            })));
        }

        private void addTagChip(Context context, String name, boolean selected) {
            Chip chip = new Chip(context);
            chip.setText(name);
            chip.setCheckable(true);
            chip.setChecked(selected);
            chip.setId(View.generateViewId());
            // The index equals the child count, so the chip is appended. When called from the
            // dialog, this places the new chip after the add chip.
            binding.tagChipGroup.addView(chip, binding.tagChipGroup.getChildCount());
        }

        private void addNewTagChip(Context context) {
            Chip addChip = new Chip(context);
            addChip.setText(R.string.add_tag);
            // Not checkable, so collectSelectedTags skips it and its label never becomes a tag.
            addChip.setCheckable(false);
            addChip.setChipIconResource(R.drawable.ic_add);
            addChip.setChipIconVisible(true);
            addChip.setOnClickListener(v -> showAddTagDialog(context));
            binding.tagChipGroup.addView(addChip);
        }

        private void showAddTagDialog(Context context) {
            EditText input = new EditText(context);
            input.setHint(R.string.new_tag_hint);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.add_tag)
                    .setView(input)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.add, (dialog, which) -> {
                        String name = normalizeTag(
                                input.getText() == null ? "" : input.getText().toString());
                        // A blank name adds nothing. The new chip exists only on screen, checked,
                        // and reaches the database when the note is saved.
                        if (!name.isEmpty()) addTagChip(context, name, true);
                    })
                    .show();
        }

        /**
         * Gathers tags from two sources: the checked chips and every
         * "#hashtag" typed in the note text.
         */
        private List<String> collectSelectedTags() {
            // A LinkedHashSet keeps first-seen order and drops repeats. Example: a checked chip
            // "Work" plus the note "see #work #Urgent" gives [work, urgent].
            Set<String> tags = new LinkedHashSet<>();
            ChipGroup group = binding.tagChipGroup;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof Chip) {
                    Chip chip = (Chip) child;
                    if (chip.isCheckable() && chip.isChecked()) {
                        tags.add(normalizeTag(chip.getText().toString()));
                    }
                }
            }
            String noteText = binding.noteInput.getText() == null
                    ? "" : binding.noteInput.getText().toString();
            Matcher matcher = HASHTAG_PATTERN.matcher(noteText);
            // \w covers only letters, digits and underscore, so "#to-do" yields the tag "to".
            while (matcher.find()) {
                tags.add(normalizeTag(matcher.group(1)));
            }
            return new ArrayList<>(tags);
        }

        private static String normalizeTag(String raw) {
            // Only trims and lowercases here. A leading '#' typed into the add dialog survives
            // this step and is stripped by the repository before storage.
            return raw == null ? "" : raw.trim().toLowerCase(Locale.US);
        }

        // -------------------------------------------------------------------
        //  Save
        // -------------------------------------------------------------------

        private void saveNote(Context context, ScreenshotEntry boundEntry) {
            // The trimmed text is both stored and copied back onto the entry.
            String noteText = binding.noteInput.getText() == null
                    ? "" : binding.noteInput.getText().toString().trim();

            ScreenshotNote note = new ScreenshotNote();
            note.setMediaUri(boundEntry.getMediaUri());
            note.setDisplayName(boundEntry.getDisplayName());
            note.setDateAddedMs(boundEntry.getDateAddedMs());
            note.setNote(noteText);
            note.setNoteUpdatedMs(System.currentTimeMillis());

            NoteRepository repo = NoteRepository.getInstance(context);
            // Both writes queue on the repository's single worker thread, so the note row is
            // written before the tags. Only the tag write reports back.
            repo.save(note, null);
            // Tags are read from the views here, on the UI thread, before any background work
            // runs.
            List<String> selectedTags = collectSelectedTags();
            repo.setTags(boundEntry.getMediaUri(), boundEntry.getDisplayName(),
                    note.getDateAddedMs(), selectedTags,
                    () -> post(() -> {
                        // Updating the in-memory entry lets a later bind show the saved note and
                        // tags without a database read.
                        boundEntry.setNote(noteText);
                        boundEntry.setTags(selectedTags);
                        Toast.makeText(context, R.string.note_saved, Toast.LENGTH_SHORT).show();
                        listener.onCloseRequested();
                    }));
        }

        // -------------------------------------------------------------------
        //  Preview & OCR actions
        // -------------------------------------------------------------------

        /** Opens the screenshot in a system viewer app. */
        private void openImageExternally(Context context, String mediaUri) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(mediaUri), "image/*");
            // Lets the viewer app read the content URI without holding its own permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checking for a handler first avoids the exception that startActivity throws when no
            // app can view images.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.about_no_app_found, Toast.LENGTH_SHORT).show();
            }
        }

        /** Copies the OCR text to the clipboard. */
        private void copyOcrText(Context context, String text) {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label comes from a string resource; only the clip's text is the OCR result.
            clipboard.setPrimaryClip(
                    ClipData.newPlainText(context.getString(R.string.found_in_image), text));
            Toast.makeText(context, R.string.text_copied, Toast.LENGTH_SHORT).show();
        }
    }
}
