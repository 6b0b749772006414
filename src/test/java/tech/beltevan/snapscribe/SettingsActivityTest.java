/*
 * Drives SettingsActivity under Robolectric and checks that each preference both stores its choice
 * and triggers its effect. The stored choices are read back through ThemePrefs, and the effects
 * are a night-mode change, a stop or start of ScreenshotWatcherService, or a launch of the
 * usage-access settings or AboutActivity. The second test fills MediaStoreStandIn with PNGs of
 * printed words, taps the index row, and runs the main looper until the row's summary reports
 * completion. It then reads note rows back through NoteRepository. open() must run before pref(),
 * because pref() reads the fragment field that open() sets.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.service.ScreenshotWatcherService;
import tech.beltevan.snapscribe.stub.MediaStoreStandIn;
import tech.beltevan.snapscribe.util.ThemePrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Gives each test its own directory for the generated PNGs, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Kept so the test can pause and resume the activity and make it re-read the usage-access
     * state.
     */
    private ActivityController<SettingsActivity> controller;
    private PreferenceFragmentCompat fragment;

    @Before
    public void setUp() throws Exception {
        // Without this reset, the NoteRepository and AppDatabase built by an earlier test would
        // keep serving that test's data.
        TestSupport.resetSingletons();
    }

    /**
     * Sets the mode that the shadowed AppOpsManager reports for usage stats under this app's uid
     * and package; the settings screen reads this mode to decide whether usage access is granted.
     */
    private void setUsageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The preference fragment is looked up by its container id after setup() has run the
        // activity up to resumed.
        fragment = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Settings screens are started by action and AboutActivity by explicit component, so the
        // action is returned when present and the class name otherwise; if nothing was started,
        // getNextStartedActivity returns null and this throws.
        return intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** JOBS.md 11: theme, the switches, the usage-access row and About do what they say. */
    @Test
    public void settingsApplyAndStoreChoices() {
        // MODE_DEFAULT counts as not granted, so the usage-access row must start with its
        // not-granted summary.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        open();
        ShadowApplication shadowApp = shadowOf(app);

        ListPreference theme = fragment.findPreference("pref_theme_choice");
        assertEquals("system", theme.getValue());
        // callChangeListener only runs the listener and stores nothing itself, so the later
        // getValue check shows the listener also saves "dark".
        theme.callChangeListener("dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ThemePrefs.getNightMode(app));
        assertEquals("dark", theme.getValue());

        // Watching starts enabled, so the first click turns it off and stops the service, and the
        // second click turns it back on and starts it.
        pref("watching_enabled").performClick();
        assertFalse(ThemePrefs.isWatchingEnabled(app));
        assertEquals(ScreenshotWatcherService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        pref("watching_enabled").performClick();
        assertEquals(ScreenshotWatcherService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());

        String notGranted = app.getString(R.string.settings_usage_access_not_granted);
        assertEquals(notGranted, pref("pref_grant_usage_access").getSummary().toString());
        // Turning source-app detection on while access is missing both stores the switch and sends
        // the user to the usage-access settings.
        pref("source_app_detection_enabled").performClick();
        assertTrue(ThemePrefs.isSourceAppDetectionEnabled(app));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted());
        pref("pref_grant_usage_access").performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        // The summary changes only after pause and resume, so the screen re-reads the app-op mode
        // when it resumes.
        controller.pause().resume();
        assertEquals(app.getString(R.string.settings_usage_access_granted),
                pref("pref_grant_usage_access").getSummary().toString());
        // With access granted, turning detection off and on again opens nothing, which the null
        // check below confirms.
        pref("source_app_detection_enabled").performClick();
        pref("source_app_detection_enabled").performClick();
        assertNull(shadowApp.getNextStartedActivity());

        // One click turns OCR on and one turns delete confirmation off, so they start off and on
        // respectively.
        pref("ocr_enabled").performClick();
        assertTrue(ThemePrefs.isOcrEnabled(app));
        pref("confirm_before_delete_enabled").performClick();
        assertFalse(ThemePrefs.isConfirmBeforeDeleteEnabled(app));

        pref("pref_about").performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted());
    }

    /** JOBS.md 11, Index now: the text of each screenshot not yet indexed is recognised. */
    @Test
    public void indexNowStoresRecognisedText() throws Exception {
        MediaStoreStandIn mediaStore = TestSupport.registerMediaStore();
        TestSupport.grantImageAccess();
        // Two images go under Pictures/Screenshots/ and one under DCIM/Camera/, added at 100, 200
        // and 300 seconds.
        String invoice = mediaStore.addImage(TestSupport.writePng(folder.getRoot(),
                "Screenshot_1.png", "Invoice 4521 paid"), "Pictures/Screenshots/", 100).toString();
        String done = mediaStore.addImage(TestSupport.writePng(folder.getRoot(),
                "Screenshot_2.png", "Boarding pass"), "Pictures/Screenshots/", 200).toString();
        String photo = mediaStore.addImage(TestSupport.writePng(folder.getRoot(),
                "IMG_3.png", "Holiday photo"), "DCIM/Camera/", 300).toString();
        NoteRepository repo = NoteRepository.getInstance(app);
        // Giving the second screenshot text beforehand lets the test check that indexing leaves
        // existing text untouched.
        repo.updateOcrText(done, "Screenshot_2.png", 200_000, "indexed before", null);
        open();

        pref("pref_index_screenshots").performClick();
        // The expected final summary is formatted with 2, matching the two images placed under
        // Pictures/Screenshots/.
        String finished = app.getString(R.string.settings_indexing_done, 2);
        Set<String> summaries = new HashSet<>();
        // Every summary seen while polling is collected, since a progress text may show only
        // briefly between looper runs.
        TestSupport.waitFor(() -> {
            String summary = String.valueOf(pref("pref_index_screenshots").getSummary());
            summaries.add(summary);
            return finished.equals(summary);
        });

        // Either progress step may be the one caught, so 1 of 2 or 2 of 2 is accepted.
        assertTrue(summaries.contains(app.getString(R.string.settings_indexing_progress, 1, 2))
                || summaries.contains(app.getString(R.string.settings_indexing_progress, 2, 2)));
        // Checked with contains rather than equals, since recognised text of the rendered words
        // need not match them exactly.
        assertTrue(ocrText(repo, invoice).contains("Invoice 4521"));
        assertEquals("indexed before", ocrText(repo, done));
        // The camera image gets no note row, so ocrText returns null for it.
        assertNull(ocrText(repo, photo));
    }

    /**
     * Reads the row through TestSupport.noteRow, which waits on the repository's callback; it
     * returns null when the screenshot has no row.
     */
    private static String ocrText(NoteRepository repo, String uri) {
        ScreenshotNote note = TestSupport.noteRow(uri);
        return note == null ? null : note.getOcrText();
    }
}
