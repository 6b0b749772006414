/*
 * Robolectric tests for the gallery screen, using MediaStoreStandIn for images and NoteRepository
 * for notes, tags, OCR text and source apps. addScreenshots lays out a fixed set across two days.
 * launch starts MainActivity and waits until the adapter holds the expected row count, headers
 * included. Rows are compared as the strings TestSupport.galleryRows produces: a date header reads
 * '# ' plus the medium date, and a trailing star marks a screenshot with a note. The tests cover
 * media permission, the day-grouped grid and its reloads, search, the filter sheet, opening the
 * pager and actions on a multi-selection.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.service.ScreenshotWatcherService;
import tech.beltevan.snapscribe.stub.MediaStoreStandIn;
import tech.beltevan.snapscribe.util.GalleryEntryBridge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Times in seconds, as MediaStoreStandIn takes them; DAY_TWO is 86,400 seconds (one day)
     * later, so the two fall under different headers. Repository calls take milliseconds, hence
     * the times 1000 below.
     */
    private static final long DAY_ONE = 1_796_000_000L;
    private static final long DAY_TWO = DAY_ONE + 86_400;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();
    private MediaStoreStandIn mediaStore;
    private NoteRepository repo;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String a;
    private String b;
    private String c;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mediaStore = TestSupport.registerMediaStore();
        repo = NoteRepository.getInstance(app);
    }

    /**
     * Writes a PNG whose content is its own name and registers it under Pictures/, returning the
     * new content uri as a string.
     */
    private String add(String name, long dateAddedSec) throws Exception {
        return mediaStore.addImage(TestSupport.writePng(folder.getRoot(), name, name),
                "Pictures/", dateAddedSec).toString();
    }

    /** a: a placeholder row; b: a note, tag "food" and app "Chat"; c: OCR text; and a photo. */
    private void addScreenshots() throws Exception {
        a = add("Screenshot_a.png", DAY_ONE);
        b = add("Screenshot_b.png", DAY_TWO);
        c = add("Screenshot_c.png", DAY_TWO + 60);
        // IMG_d is not a screenshot, so the gallery lists three cells and two headers, five rows
        // in all.
        add("IMG_d.png", DAY_TWO + 120);
        // Empty OCR text still creates a repository row for a; a gets only a tag later and shows
        // no star, unlike b, which has a note.
        repo.updateOcrText(a, "Screenshot_a.png", DAY_ONE * 1000, "", null);
        repo.updateSourceApp(b, "Screenshot_b.png", DAY_TWO * 1000, "com.example.chat", "Chat", null);
        ScreenshotNote note = new ScreenshotNote();
        note.setMediaUri(b);
        note.setNote("Lunch receipt");
        repo.save(note, null);
        repo.setTags(b, "Screenshot_b.png", DAY_TWO * 1000, Collections.singletonList("food"), null);
        repo.setTags(a, "Screenshot_a.png", DAY_ONE * 1000, Collections.singletonList("work"), null);
        repo.updateOcrText(c, "Screenshot_c.png", (DAY_TWO + 60) * 1000, "Boarding pass gate 12", null);
    }

    /**
     * Starts the activity and blocks until the gallery adapter reports the expected row count,
     * headers included.
     */
    private void launch(int expectedRows) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForRows(expectedRows);
    }

    private void waitForRows(int count) {
        RecyclerView gallery = activity.findViewById(R.id.gallery);
        TestSupport.waitFor(() -> gallery.getAdapter().getItemCount() == count);
    }

    /**
     * Builds a header label from seconds: DAY_TWO times 1000 gives the millisecond Date that
     * DateFormat's medium style renders after '# '.
     */
    private static String day(long sec) {
        return "# " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(sec * 1000));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the search text without submitting it; the rows are read right after, so the tests
     * expect filtering on each text change.
     */
    private void search(String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView())
                .setQuery(query, false);
    }

    /** JOBS.md 2: no access shows the grant state; refused says so; granted loads and watches. */
    @Test
    public void mediaAccessIsAskedFor() throws Exception {
        // Screenshots exist but no access is granted yet, so the screen opens on the permission
        // state.
        addScreenshots();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(shown(R.id.permission_state));
        assertEquals(app.getString(R.string.permission_message), text(R.id.permission_message));

        activity.findViewById(R.id.grant_access_button).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // Both refused: the message switches to the denied text and the state stays up.
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{denied, denied});
        assertEquals(app.getString(R.string.permission_denied_message), text(R.id.permission_message));

        activity.findViewById(R.id.grant_access_button).performClick();
        request = shadow.getLastRequestedPermission();
        // Access is granted on the shadow before the result arrives, so the activity's own check
        // finds it and loads all five rows.
        TestSupport.grantImageAccess();
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, granted});
        waitForRows(5);
        assertEquals(View.GONE, activity.findViewById(R.id.permission_state).getVisibility());
        // Granting also starts the watcher service.
        assertEquals(ScreenshotWatcherService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** JOBS.md 3: screenshots newest first under date headers, note dots, empty state, reloads. */
    @Test
    public void galleryShowsScreenshotsByDay() throws Exception {
        TestSupport.grantImageAccess();
        launch(0);
        assertTrue(shown(R.id.empty_state));
        assertEquals(app.getString(R.string.empty_gallery), text(R.id.empty_state));

        addScreenshots();
        // Pausing and resuming reloads the gallery and picks up the screenshots added after
        // launch.
        controller.pause().resume();
        waitForRows(5);
        assertEquals(Arrays.asList(day(DAY_TWO), "Screenshot_c.png", "Screenshot_b.png *",
                day(DAY_ONE), "Screenshot_a.png"), TestSupport.galleryRows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_state).getVisibility());
        RecyclerView gallery = activity.findViewById(R.id.gallery);
        GridLayoutManager.SpanSizeLookup spans =
                ((GridLayoutManager) gallery.getLayoutManager()).getSpanSizeLookup();
        // A header takes 3 spans and a cell 1.
        assertEquals(3, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));

        add("Screenshot_e.png", DAY_TWO + 300);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly; Screenshot_e lands under DAY_TWO, so only one row is
        // added, 5 to 6.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                activity.findViewById(R.id.swipe_refresh), "mListener");
        refresh.onRefresh();
        waitForRows(6);
    }

    /** JOBS.md 4: search narrows by note, tag, app or OCR text, ignoring case. */
    @Test
    public void searchNarrowsTheGallery() throws Exception {
        addScreenshots();
        TestSupport.grantImageAccess();
        launch(5);
        // Each query matches b by a different field: LUNCH its note in any case, food its tag,
        // chat its app label.
        for (String query : new String[]{"LUNCH", "food", "chat"}) {
            search(query);
            assertEquals(Arrays.asList(day(DAY_TWO), "Screenshot_b.png *"),
                    TestSupport.galleryRows(activity));
        }
        // Gate 12 matches only c's OCR text, and the row then carries the '(text)' mark that the
        // unfiltered list does not show.
        search("Gate 12");
        assertEquals(Arrays.asList(day(DAY_TWO), "Screenshot_c.png (text)"),
                TestSupport.galleryRows(activity));
        search("nowhere");
        assertTrue(shown(R.id.empty_state));
        assertEquals(app.getString(R.string.empty_search), text(R.id.empty_state));
    }

    /**
     * Unlike a lookup returning null, this fails the test at once when no chip has the text.
     */
    private static Chip chip(ChipGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getText().toString().equals(text)) return chip;
        }
        throw new AssertionError("no chip " + text);
    }

    /** JOBS.md 5: the filter sheet's chips narrow the gallery and stand as closable chips. */
    @Test
    public void filtersNarrowTheGallery() throws Exception {
        addScreenshots();
        TestSupport.grantImageAccess();
        launch(5);
        activity.findViewById(R.id.filters_button).performClick();
        // The filter sheet opens as a dialog; its root view holds both chip groups and the search
        // field.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.filter_tags_group).getRootView();
        ChipGroup tags = sheet.findViewById(R.id.filter_tags_group);
        ChipGroup apps = sheet.findViewById(R.id.filter_apps_group);
        TestSupport.waitFor(() -> tags.getChildCount() == 2 && apps.getChildCount() == 1);

        ((EditText) sheet.findViewById(R.id.filter_search)).setText("FO");
        // Typing FO hides work and keeps food, ignoring case; no app contains fo, so the app group
        // shows its no-match text.
        assertEquals(View.VISIBLE, chip(tags, "food").getVisibility());
        assertEquals(View.GONE, chip(tags, "work").getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.filter_no_tag_matches).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.filter_no_app_matches).getVisibility());

        // Checking food and Chat leaves only b, and the filters button shows the count 2.
        chip(tags, "food").setChecked(true);
        chip(apps, "Chat").setChecked(true);
        assertEquals(Arrays.asList(day(DAY_TWO), "Screenshot_b.png *"), TestSupport.galleryRows(activity));
        assertTrue(shown(R.id.active_filter_scroll));
        assertEquals(app.getString(R.string.filters_button_count, 2), text(R.id.filters_button));

        // work is on a and Chat on b, so with both checked nothing matches: chips from different
        // groups must all hold.
        chip(tags, "food").setChecked(false);
        chip(tags, "work").setChecked(true);
        assertTrue(TestSupport.galleryRows(activity).isEmpty());
        assertEquals(app.getString(R.string.empty_search), text(R.id.empty_state));

        // Closing Chat through the active chip's close icon, called by reflection, leaves only
        // work, which matches a.
        Chip active = chip(activity.findViewById(R.id.active_filter_group), "Chat");
        ReflectionHelpers.callInstanceMethod(active, "performCloseIconClick");
        assertEquals(Arrays.asList(day(DAY_ONE), "Screenshot_a.png"), TestSupport.galleryRows(activity));
        sheet.findViewById(R.id.filter_clear_all).performClick();
        assertEquals(5, TestSupport.galleryRows(activity).size());
        assertEquals(View.GONE, activity.findViewById(R.id.active_filter_scroll).getVisibility());
        assertEquals(app.getString(R.string.filters_button), text(R.id.filters_button));
    }

    /** JOBS.md 6: a tap hands the shown list to the pager and opens it on that screenshot. */
    @Test
    public void tapOpensThePager() throws Exception {
        addScreenshots();
        TestSupport.grantImageAccess();
        launch(5);
        // Searching receipt leaves a header and b, so position 1 is b.
        search("receipt");
        RecyclerView gallery = activity.findViewById(R.id.gallery);
        // Measuring and laying out the list creates view holders that can be clicked.
        gallery.measure(0, 0);
        gallery.layout(0, 0, 1000, 1000);
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(b, opened.getStringExtra(AddNoteActivity.EXTRA_MEDIA_URI));
        assertEquals("Screenshot_b.png", opened.getStringExtra(AddNoteActivity.EXTRA_DISPLAY_NAME));
        assertEquals(DAY_TWO * 1000, opened.getLongExtra(AddNoteActivity.EXTRA_DATE_ADDED_MS, 0));
        assertEquals("Lunch receipt", opened.getStringExtra(AddNoteActivity.EXTRA_EXISTING_NOTE));
        // The bridge holds the shown, filtered list, so it has one entry, b, not all three
        // screenshots.
        assertEquals(1, GalleryEntryBridge.get().size());
        assertEquals(b, GalleryEntryBridge.get().get(0).getMediaUri());
    }

    /**
     * Lays out the list on each call so a holder for the position exists after earlier updates.
     */
    private View cell(int position) {
        RecyclerView gallery = activity.findViewById(R.id.gallery);
        gallery.measure(0, 0);
        gallery.layout(0, 0, 1000, 1000);
        return gallery.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * performIdentifierAction returns true only when an item with that id ran, so a missing or
     * unhandled item fails here.
     */
    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Fills bulk_note_input when text is given, confirms, then idles so the dialog's action runs
     * before the caller checks.
     */
    private void confirmLatestDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.bulk_note_input)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** JOBS.md 9: long press selects; bulk note, share and delete act on the selection. */
    @Test
    public void selectionActsOnManyScreenshots() throws Exception {
        addScreenshots();
        TestSupport.grantImageAccess();
        launch(5);
        // Rows: 0 header, 1 c, 2 b, 3 header, 4 a.
        cell(1).performLongClick();
        // A long press on c starts selection and the title counts 1; a plain tap on a then adds
        // it, making 2.
        assertEquals(app.getString(R.string.selected_count, 1), title());
        cell(4).performClick();
        assertEquals(app.getString(R.string.selected_count, 2), title());
        menu(R.id.action_bulk_note);
        // The bulk note '  Trip  ' goes to c and a and ends selection; after the reload both show
        // a star, and b keeps its own.
        confirmLatestDialog("  Trip  ");
        TestSupport.waitFor(() -> title().equals(app.getString(R.string.app_name)));
        waitForRows(5);
        TestSupport.drainRepository();
        TestSupport.waitFor(() -> TestSupport.galleryRows(activity).contains("Screenshot_a.png *"));
        assertEquals(Arrays.asList(day(DAY_TWO), "Screenshot_c.png *", "Screenshot_b.png *",
                day(DAY_ONE), "Screenshot_a.png *"), TestSupport.galleryRows(activity));

        // Long press then tap on the same cell selects and deselects b; with nothing selected the
        // title returns to the app name.
        cell(2).performLongClick();
        cell(2).performClick();
        assertEquals(app.getString(R.string.app_name), title());
        cell(1).performLongClick();
        // Back while selecting clears the selection instead of leaving the screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(app.getString(R.string.app_name), title());

        // Sharing one selected cell still sends ACTION_SEND_MULTIPLE, wrapped in a chooser, with
        // one stream.
        cell(4).performLongClick();
        menu(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        waitForRows(5);
        cell(2).performLongClick();
        menu(R.id.action_delete);
        confirmLatestDialog(null);
        // The delete request is answered yes and RESULT_OK is delivered for its request code, so b
        // is removed and the list drops to 4 rows with both headers kept.
        mediaStore.answerDeleteRequest(true);
        ShadowActivity shadow = shadowOf(activity);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, null);
        waitForRows(4);
        assertEquals(app.getString(R.string.screenshots_deleted), ShadowToast.getTextOfLatestToast());
        List<String> rows = TestSupport.galleryRows(activity);
        assertEquals(Arrays.asList(day(DAY_TWO), "Screenshot_c.png *", day(DAY_ONE),
                "Screenshot_a.png *"), rows);
    }
}
