/*
 * Watches the MediaStore image table from a foreground service and turns each newly added
 * screenshot into a placeholder note row plus an alert prompting for a note. onCreate starts a
 * worker looper, loads the persisted last-seen image id, goes foreground, seeds that mark on a
 * first-ever start and registers a content observer whose callbacks run on the worker. Each change
 * runs checkForNewScreenshot, which scans rows with ids above the mark, advances and persists the
 * mark per row, filters by name or path, then asks NoteRepository whether the uri is already
 * tracked before inserting, notifying and optionally running OCR. The mark is shared state, held
 * both in lastSeenId and in the app's preferences file.
 */
package tech.beltevan.snapscribe.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import tech.beltevan.snapscribe.AddNoteActivity;
import tech.beltevan.snapscribe.R;
import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.util.MediaStoreHelper;
import tech.beltevan.snapscribe.util.NotificationHelper;
import tech.beltevan.snapscribe.util.OcrHelper;
import tech.beltevan.snapscribe.util.ThemePrefs;
import tech.beltevan.snapscribe.util.UsageStatsHelper;

/**
 * Foreground service that observes the {@link MediaStore} image table. Whenever a new image is
 * added whose filename/path looks like a screenshot, it inserts a placeholder note row (unless
 * one already exists) and posts a notification prompting the user to add a note.
 *
 * <p>Reading the image table needs media read permission; without it the checks are skipped.
 */
public class ScreenshotWatcherService extends Service {

    /** Id of the ongoing foreground notification. */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    /**
     * Shares the app-wide preferences file with ThemePrefs, so the mark lives beside the user
     * settings.
     */
    private static final String PREFS_NAME = ThemePrefs.PREFS_NAME;
    /**
     * Holds the highest MediaStore _ID already examined; -1 means no mark has been recorded yet.
     */
    private static final String KEY_LAST_SEEN_ID = "last_seen_media_id";

    /**
     * Android 10 and later give RELATIVE_PATH, older releases the full DATA path; either string is
     * passed to looksLikeScreenshot as the path, and the same version test picks the column when
     * reading.
     */
    private static final String[] LATEST_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Images.Media.RELATIVE_PATH
                    : MediaStore.Images.Media.DATA,
    };

    /**
     * Worker looper so queries, preference writes and observer callbacks run off the main thread,
     * one at a time.
     */
    private HandlerThread handlerThread;
    private Handler backgroundHandler;
    private ContentObserver contentObserver;
    /**
     * After onCreate loads it, only setLastSeenId changes it, and every such call runs on the
     * worker thread.
     */
    private long lastSeenId;

    /** Starts the watcher in the foreground. */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScreenshotWatcherService.class);
        // On Android 8+, startForegroundService obliges the service to call startForeground soon,
        // which onCreate does right after loading the mark.
        ContextCompat.startForegroundService(context, intent);
    }

    /** Stops the watcher. */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenshotWatcherService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper is called, or no looper exists to build the
        // handler on.
        handlerThread = new HandlerThread("ScreenshotWatcher");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());

        // A missing key yields -1, which signals a first-ever start.
        lastSeenId = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getLong(KEY_LAST_SEEN_ID, -1L);

        startForeground(FOREGROUND_NOTIFICATION_ID, buildForegroundNotification());

        // On first ever start, remember current newest id so we don't flood with old screenshots.
        if (lastSeenId == -1L) {
            // Posted before the observer is registered, so on the same FIFO looper this seeding
            // runs before any change callback; with a newest image id of 500 the mark becomes 500
            // and later scans only see ids above it. An empty table, null cursor or missing
            // permission leaves it at -1.
            backgroundHandler.post(() -> {
                long latest = queryLatestImageId();
                setLastSeenId(latest);
            });
        }

        // Dispatched on backgroundHandler; the changed uri is ignored and every notification
        // triggers a full scan above the mark.
        contentObserver = new ContentObserver(backgroundHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkForNewScreenshot();
            }
        };
        // notifyForDescendants is true, so changes to individual image uris under the table also
        // fire the observer.
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if killed; onCreate then reloads the persisted
        // mark and scanning resumes above it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The observer is removed before the looper quits, so no further change is queued onto a
        // thread that is shutting down.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        super.onDestroy();
    }

    private Notification buildForegroundNotification() {
        // Uses the minimum-importance watcher channel and is marked ongoing while the service
        // runs.
        return new NotificationCompat.Builder(this, NotificationHelper.WATCHER_CHANNEL_ID)
                .setContentTitle(getString(R.string.watcher_notification_title))
                .setContentText(getString(R.string.watcher_notification_text))
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }

    /** Looks for any image newer than {@link #lastSeenId} and handles screenshot candidates. */
    private void checkForNewScreenshot() {
        // Every row above the mark is examined, oldest first, so the mark only moves up and
        // screenshots saved in quick succession are each handled. Without a mark yet (-1), the
        // newest row comes first and moves the mark past all the others.
        try (Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                LATEST_PROJECTION,
                MediaStore.Images.Media._ID + " > ?", new String[]{String.valueOf(lastSeenId)},
                MediaStore.Images.Media._ID + (lastSeenId == -1L ? " DESC" : " ASC"))) {
            // A null cursor means the provider gave no result, and the loop does nothing.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                // In the -1 case the newest row is handled first and raises the mark, so this
                // skips every older row after it; rows 500, 499, 498 leave only 500 handled.
                if (id <= lastSeenId) {
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.DISPLAY_NAME));
                long dateAddedSec = cursor.getLong(cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media.DATE_ADDED));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? MediaStore.Images.Media.RELATIVE_PATH
                                : MediaStore.Images.Media.DATA));
                // The mark advances before the screenshot test, so ordinary photos are passed over
                // for good and a row is never queried again once examined.
                setLastSeenId(id);

                if (!MediaStoreHelper.looksLikeScreenshot(name, path)) {
                    continue;
                }

                String mediaUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
                // DATE_ADDED is in seconds; 1000 s becomes 1,000,000 ms for the note and
                // notification.
                long dateAddedMs = dateAddedSec * 1000L;

                NoteRepository repo = NoteRepository.getInstance(getApplicationContext());
                // A uri that already has a row gets no second placeholder, notification or OCR
                // run.
                repo.exists(mediaUri, alreadyTracked -> {
                    if (alreadyTracked) {
                        return;
                    }
                    ScreenshotNote placeholder = new ScreenshotNote();
                    placeholder.setMediaUri(mediaUri);
                    placeholder.setDisplayName(name);
                    placeholder.setDateAddedMs(dateAddedMs);
                    placeholder.setNote("");
                    // Source-app lookup is opt-in (off by default) and uses the screenshot's add
                    // time to choose the app.
                    if (ThemePrefs.isSourceAppDetectionEnabled(getApplicationContext())) {
                        UsageStatsHelper.ResolvedApp app = UsageStatsHelper
                                .resolveForegroundApp(getApplicationContext(), dateAddedMs);
                        // When no app is resolved the source fields stay unset.
                        if (app != null) {
                            placeholder.setSourceAppPackage(app.packageName);
                            placeholder.setSourceAppLabel(app.label);
                        }
                    }
                    // The placeholder is inserted before the prompt, which opens AddNoteActivity
                    // for the same mediaUri.
                    repo.insertPlaceholder(placeholder);
                    showNewScreenshotNotification(mediaUri, name, dateAddedMs);

                    // OCR is opt-in and reports back asynchronously; a null or empty result leaves
                    // the stored row as it is.
                    if (ThemePrefs.isOcrEnabled(getApplicationContext())) {
                        OcrHelper.recognizeText(getApplicationContext(), Uri.parse(mediaUri),
                                ocrText -> {
                                    if (ocrText != null && !ocrText.isEmpty()) {
                                        repo.updateOcrText(mediaUri, name, dateAddedMs,
                                                ocrText, null);
                                    }
                                });
                    }
                });
            }
        } catch (SecurityException ignored) {
            // Storage permission not granted yet; observer will try again later.
        }
    }

    /**
     * Returns the largest _ID in the image table, or -1 for an empty table, a null cursor or
     * missing read permission; used only to seed the mark.
     */
    private long queryLatestImageId() {
        try (Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                null, null,
                MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -1L;
            }
            return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        } catch (SecurityException ignored) {
            return -1L;
        }
    }

    /**
     * Memory updates at once while the preference write is applied asynchronously; onCreate reads
     * it back on the next start.
     */
    private void setLastSeenId(long id) {
        this.lastSeenId = id;
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit().putLong(KEY_LAST_SEEN_ID, id).apply();
    }

    /** Prompts the user (via notification) to annotate the newly saved screenshot. */
    private void showNewScreenshotNotification(String mediaUri, String displayName, long dateAddedMs) {
        Intent addNoteIntent = new Intent(this, AddNoteActivity.class);
        addNoteIntent.putExtra(AddNoteActivity.EXTRA_MEDIA_URI, mediaUri);
        addNoteIntent.putExtra(AddNoteActivity.EXTRA_DISPLAY_NAME, displayName);
        addNoteIntent.putExtra(AddNoteActivity.EXTRA_DATE_ADDED_MS, dateAddedMs);
        addNoteIntent.putExtra(AddNoteActivity.EXTRA_FROM_NOTIFICATION, true);
        // NEW_TASK is needed because a service has no activity task of its own to launch into.
        addNoteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // A time-based request code keeps each screenshot's PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier prompt's extras; the int cast keeps
        // the low 32 bits.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this, (int) System.currentTimeMillis(), addNoteIntent, flags);

        // High-importance alert channel; auto-cancel dismisses the prompt once tapped.
        Notification notification = new NotificationCompat.Builder(this, NotificationHelper.ALERT_CHANNEL_ID)
                .setContentTitle(getString(R.string.screenshot_detected_title))
                .setContentText(getString(R.string.screenshot_detected_text))
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        // Guard for POST_NOTIFICATIONS permission on Android 13+.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            // The notification id is also time-based, so each screenshot gets its own alert rather
            // than replacing the previous one; without the permission nothing is posted.
            NotificationManagerCompat.from(this)
                    .notify((int) System.currentTimeMillis(), notification);
        }
    }
}
