/*
 * Robolectric tests for the note screen, driven the way a user would drive it. One test opens the
 * screen from a notification-style intent, edits the note and tags, and saves. One hands the
 * screen a list through GalleryEntryBridge and pages between entries. One deletes through the
 * confirm dialog and the media delete request. Results are read back through NoteRepository
 * callbacks, with TestSupport.waitFor covering their late arrival, and the helpers below walk view
 * trees to find chips, dialog inputs and pages.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.model.ScreenshotEntry;
import tech.beltevan.snapscribe.stub.MediaStoreStandIn;
import tech.beltevan.snapscribe.util.GalleryEntryBridge;
import tech.beltevan.snapscribe.util.ThemePrefs;

@RunWith(RobolectricTestRunner.class)
public class AddNoteActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = ApplicationProvider.getApplicationContext();
    private NoteRepository repo;

    @Before
    public void setUp() throws Exception {
        // Fresh singletons give each test its own repository, and clearing the bridge means a list
        // set by the paging test is not seen by the next test.
        TestSupport.resetSingletons();
        GalleryEntryBridge.set(null);
        repo = NoteRepository.getInstance(context);
    }

    /** The intent that the watcher's notification carries. */
    private AddNoteActivity openFromNotification(String uri, String name) {
        // Mirrors the extras a notification puts on the intent; the date is in milliseconds and
        // EXTRA_FROM_NOTIFICATION marks where the launch came from.
        Intent intent = new Intent(context, AddNoteActivity.class)
                .putExtra(AddNoteActivity.EXTRA_MEDIA_URI, uri)
                .putExtra(AddNoteActivity.EXTRA_DISPLAY_NAME, name)
                .putExtra(AddNoteActivity.EXTRA_DATE_ADDED_MS, 1_700_000_000_000L)
                .putExtra(AddNoteActivity.EXTRA_FROM_NOTIFICATION, true);
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    /**
     * Stores a note with a null callback, so the caller is not told when the write finishes.
     */
    private static void saveNote(NoteRepository repo, String uri, String text) {
        ScreenshotNote note = new ScreenshotNote();
        note.setMediaUri(uri);
        note.setNote(text);
        repo.save(note, null);
    }

    /**
     * Scans tag_chip_group for a chip whose text matches exactly and returns null when none does;
     * the tests use that null to check that a chip was not added. Every child is cast to Chip.
     */
    private static Chip chip(Activity activity, String text) {
        ChipGroup group = activity.findViewById(R.id.tag_chip_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getText().toString().equals(text)) return chip;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first EditText in tree order, or null; the add-tag
     * dialog's input is found this way from the window's decor view.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the add_tag chip, types into the dialog it opened and confirms; the idle step lets the
     * chip group update before the caller looks for the new chip.
     */
    private static void addTagInDialog(Activity activity, String name) {
        chip(activity, activity.getString(R.string.add_tag)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** JOBS.md 7: note text, a checked chip, a dialog tag and a #hashtag are saved on Save. */
    @Test
    public void saveStoresTrimmedNoteAndNormalisedTags() {
        String uri = "content://media/external/images/media/3";
        saveNote(repo, uri, "stored note");
        // Uri 1 gets the tag errands so that tag exists in the repository and is offered as a chip
        // on uri 3's screen, which has no tags of its own.
        repo.setTags("content://media/external/images/media/1", "a", 0, Arrays.asList("errands"), null);
        AddNoteActivity activity = openFromNotification(uri, "Screenshot_3.png");
        EditText noteInput = activity.findViewById(R.id.note_input);
        TestSupport.waitFor(() -> chip(activity, "errands") != null);
        assertEquals("stored note", noteInput.getText().toString());

        chip(activity, "errands").setChecked(true);
        // Outer spaces and the capital are dropped: the input '  Travel ' becomes a checked chip
        // named travel.
        addTagInDialog(activity, "  Travel ");
        assertTrue(chip(activity, "travel").isChecked());
        // A blank name adds no chip with empty text.
        addTagInDialog(activity, "   ");
        assertNull(chip(activity, ""));
        // The hashtag is expected to become the tag team, while the note is stored with only its
        // outer spaces trimmed.
        noteInput.setText("  Lunch with #Team  ");
        activity.findViewById(R.id.save_button).performClick();
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(activity.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
        AtomicReference<ScreenshotNote> saved = new AtomicReference<>();
        AtomicReference<List<String>> tags = new AtomicReference<>();
        repo.getByUri(uri, saved::set);
        repo.getTagsForUri(uri, tags::set);
        TestSupport.waitFor(() -> tags.get() != null);
        assertEquals("Lunch with #Team", saved.get().getNote());
        // Tags come back sorted: errands from the chip, team from the hashtag, travel from the
        // dialog.
        assertEquals(Arrays.asList("errands", "team", "travel"), tags.get());
    }

    /** JOBS.md 6: the gallery's list is paged, OCR text copies, the preview asks for a viewer. */
    @Test
    public void pagesThroughBridgedScreenshots() {
        // This display name is 51 characters, longer than the title shows, and the entry carries
        // OCR text so its page has an OCR section.
        ScreenshotEntry first = new ScreenshotEntry("content://media/external/images/media/1",
                "Screenshot_20261201_101010_com.example.longname.png", 1000, "first note");
        first.setOcrText("Invoice 42");
        ScreenshotEntry second = new ScreenshotEntry("content://media/external/images/media/2",
                "Screenshot_2.png", 2000, null);
        // The list puts second before first, so page 0 is the opened screenshot and page 1 is
        // first.
        GalleryEntryBridge.set(new ArrayList<>(Arrays.asList(second, first)));
        Intent intent = new Intent(context, AddNoteActivity.class)
                .putExtra(AddNoteActivity.EXTRA_MEDIA_URI, second.getMediaUri());
        AddNoteActivity activity = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Screenshot_2.png", toolbar.getTitle().toString());

        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        // A long title keeps its last 32 characters behind an ellipsis; for this 51-character
        // name, the first 19 characters are cut.
        TestSupport.waitFor(() -> toolbar.getTitle().toString().startsWith("…"));
        assertEquals("…" + first.getDisplayName().substring(first.getDisplayName().length() - 32),
                toolbar.getTitle().toString());

        // The pager's first child is its internal RecyclerView; that list's first child is taken
        // as the page now shown, which the note text check expects to be first's.
        View page = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        TestSupport.waitFor(() -> page.findViewById(R.id.ocr_section).getVisibility() == View.VISIBLE);
        assertEquals("first note", ((TextView) page.findViewById(R.id.note_input)).getText().toString());
        page.findViewById(R.id.copy_ocr_button).performClick();
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals("Invoice 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // No image viewer is registered, so the preview tap gives the same no-app toast.
        page.findViewById(R.id.preview).performClick();
        assertEquals(activity.getString(R.string.about_no_app_found), ShadowToast.getTextOfLatestToast());
    }

    /** JOBS.md 8: confirmed delete removes the note and its tags and closes; cancelled keeps all. */
    @Test
    public void deleteRemovesNoteOnlyWhenConfirmed() throws Exception {
        // A PNG is registered with MediaStoreStandIn so the screenshot exists as a media row that
        // the delete can remove.
        MediaStoreStandIn mediaStore = TestSupport.registerMediaStore();
        String uri = mediaStore.addImage(TestSupport.writePng(folder.getRoot(), "Screenshot_1.png", "x"),
                "Pictures/Screenshots/", 1_700_000_000L).toString();
        saveNote(repo, uri, "keep me?");
        repo.setTags(uri, "Screenshot_1.png", 0, Collections.singletonList("work"), null);
        AddNoteActivity activity = openFromNotification(uri, "Screenshot_1.png");
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The delete request is answered before its activity result is delivered; a
        // RESULT_CANCELED result must leave the activity open and the note row in place.
        mediaStore.answerDeleteRequest(false);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode,
                Activity.RESULT_CANCELED, null);
        TestSupport.drainRepository();
        assertFalse(activity.isFinishing());
        assertTrue(exists(uri));

        // With confirm-before-delete off, the click goes straight to the delete request, so the
        // latest dialog is still the one from the first try.
        ThemePrefs.setConfirmBeforeDeleteEnabled(context, false);
        activity.findViewById(R.id.delete_button).performClick();
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        mediaStore.answerDeleteRequest(true);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, null);
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(activity.getString(R.string.screenshots_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(exists(uri));
        // All tag links are read back to show that this uri's work tag went with the note.
        AtomicReference<Map<String, List<String>>> links = new AtomicReference<>();
        repo.getAllTagsGroupedByUri(links::set);
        TestSupport.waitFor(() -> links.get() != null);
        assertTrue(links.get().isEmpty());
        // The media row is gone too: moveToFirst on the query's cursor is false when no row
        // matches.
        assertNull(context.getContentResolver().query(Uri.parse(uri), null, null, null, null)
                .moveToFirst() ? "row" : null);
    }

    private boolean exists(String uri) {
        return TestSupport.noteRow(uri) != null;
    }
}
