/*
 * Robolectric test of ScreenshotWatcherService against MediaStoreStandIn. The service is started
 * the way the app starts it, and images added afterwards are checked for repository rows, source
 * app, OCR text and alert notifications. The preference last_seen_media_id marks where watching
 * begins, so an image added before it is set gets nothing. Results appear later, so each check
 * polls the repository.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.service.ScreenshotWatcherService;
import tech.beltevan.snapscribe.stub.MediaStoreStandIn;
import tech.beltevan.snapscribe.util.NotificationHelper;
import tech.beltevan.snapscribe.util.ThemePrefs;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotWatcherServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();
    private MediaStoreStandIn mediaStore;
    private NoteRepository repo;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mediaStore = TestSupport.registerMediaStore();
        TestSupport.grantImageAccess();
        repo = NoteRepository.getInstance(app);
    }

    /**
     * Writes a PNG holding the given words, which OCR is expected to read back, under the given
     * relative path, dated now in seconds.
     */
    private String add(String name, String words, String path) throws Exception {
        return mediaStore.addImage(TestSupport.writePng(folder.getRoot(), name, words), path,
                System.currentTimeMillis() / 1000).toString();
    }

    private ScreenshotNote row(String uri) {
        return TestSupport.noteRow(uri);
    }

    /**
     * Keeps only notifications on the alert channel, leaving out the watcher's own foreground
     * notification.
     */
    private List<Notification> alerts() {
        List<Notification> alerts = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (NotificationHelper.ALERT_CHANNEL_ID.equals(n.getChannelId())) alerts.add(n);
        }
        return alerts;
    }

    /** JOBS.md 10: a new screenshot gets a row, its source app, a notification and its text. */
    @Test
    public void newScreenshotIsTrackedOnce() throws Exception {
        // Added before the service starts, so it gets no row.
        String old = add("Screenshot_old.png", "Old", "Pictures/Screenshots/");
        ThemePrefs.setSourceAppDetectionEnabled(app, true);
        ThemePrefs.setOcrEnabled(app, true);
        // Installs a package labelled Chat and records it moving to the foreground a minute ago,
        // which source-app detection is expected to pick up.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(chat.packageName,
                System.currentTimeMillis() - 60_000, UsageEvents.Event.MOVE_TO_FOREGROUND);

        // start issues a service intent; building the service from that intent, then calling
        // create and startCommand, runs it as the system would.
        ScreenshotWatcherService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        ScreenshotWatcherService service = Robolectric.buildService(ScreenshotWatcherService.class,
                started).create().startCommand(0, 1).get();
        assertEquals(NotificationHelper.WATCHER_CHANNEL_ID,
                shadowOf(service).getLastForegroundNotification().getChannelId());
        // Once the baseline media id is stored, only images added later count as new.
        TestSupport.waitFor(() -> app.getSharedPreferences(ThemePrefs.PREFS_NAME, 0)
                .getLong("last_seen_media_id", -1) > 0);

        // This screenshot must yield a placeholder row with an empty note, its name, Chat as
        // source app and OCR text with its words, plus one alert that opens AddNoteActivity on its
        // uri.
        String screenshot = add("Screenshot_new.png", "Meeting at noon", "Pictures/Screenshots/");
        TestSupport.waitFor(() -> row(screenshot) != null && row(screenshot).getOcrText() != null);
        ScreenshotNote placeholder = row(screenshot);
        assertEquals("", placeholder.getNote());
        assertEquals("Screenshot_new.png", placeholder.getDisplayName());
        assertEquals("Chat", placeholder.getSourceAppLabel());
        assertEquals("com.example.chat", placeholder.getSourceAppPackage());
        assertTrue(placeholder.getOcrText().contains("Meeting at noon"));
        assertEquals(null, row(old));
        assertEquals(1, alerts().size());
        Intent open = shadowOf(alerts().get(0).contentIntent).getSavedIntent();
        assertEquals(AddNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(screenshot, open.getStringExtra(AddNoteActivity.EXTRA_MEDIA_URI));

        // A photo and an already tracked screenshot get nothing; a later screenshot shows when
        // the watcher is done with them.
        String photo = add("IMG_1.png", "Beach", "DCIM/Camera/");
        // The tracked uri is the photo's id plus 1, the id the next image, Screenshot_seen, is
        // expected to get; a photo id of 12 gives .../media/13.
        String tracked = "content://media/external/images/media/" + (Long.parseLong(
                photo.substring(photo.lastIndexOf('/') + 1)) + 1);
        // Giving that uri a row first makes it already tracked: its OCR text must stay 'seen
        // before' and it gets no alert.
        repo.updateOcrText(tracked, "Screenshot_seen.png", 0, "seen before", null);
        add("Screenshot_seen.png", "Seen", "Pictures/Screenshots/");
        String last = add("Screenshot_last.png", "Last", "Pictures/Screenshots/");
        TestSupport.waitFor(() -> row(last) != null);
        assertEquals(null, row(photo));
        assertEquals("seen before", row(tracked).getOcrText());
        // Only the first and last screenshots alert, two in all.
        assertEquals(2, alerts().size());
        assertFalse(row(last).getDisplayName().isEmpty());
    }
}
