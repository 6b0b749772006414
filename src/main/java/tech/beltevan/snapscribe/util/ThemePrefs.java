package tech.beltevan.snapscribe.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Persists user theme and behaviour preferences in a single shared prefs file. Night mode is
 * applied via AppCompatDelegate.
 */
public final class ThemePrefs {

    /**
     * ScreenshotWatcherService stores its last-seen media id in this same file, so new keys must
     * not reuse that name.
     */
    public static final String PREFS_NAME = "snapscribe_prefs";
    private static final String KEY_NIGHT_MODE = "night_mode";

    /** Whether the watcher foreground service should run. */
    public static final String KEY_WATCHING_ENABLED = "watching_enabled";

    /** Whether to record which app was in the foreground when a screenshot was taken. */
    public static final String KEY_SOURCE_APP_DETECTION_ENABLED = "source_app_detection_enabled";

    /** Whether to run ML Kit OCR on new screenshots and index its text for search. */
    public static final String KEY_OCR_ENABLED = "ocr_enabled";

    /** Whether to ask for confirmation before deleting a note. */
    public static final String KEY_CONFIRM_DELETE_ENABLED = "confirm_before_delete_enabled";

    private ThemePrefs() {
    }

    /**
     * Uses the application context so no activity is kept, and every accessor reads the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Reads the persisted night-mode preference and applies it via AppCompatDelegate. */
    public static void applySavedNightMode(Context context) {
        // Follows the system until the user picks a mode.
        int mode = prefs(context).getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /** One of {@link AppCompatDelegate#MODE_NIGHT_FOLLOW_SYSTEM}, {@link AppCompatDelegate#MODE_NIGHT_NO}, {@link AppCompatDelegate#MODE_NIGHT_YES}. */
    public static int getNightMode(Context context) {
        return prefs(context).getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * The mode is stored unchecked; pass one of the three constants listed on getNightMode.
     */
    public static void setNightMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_NIGHT_MODE, mode).apply();
        // Applied at once, whether or not the asynchronous write has finished.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    /** Defaults to true. */
    public static boolean isWatchingEnabled(Context context) {
        return prefs(context).getBoolean(KEY_WATCHING_ENABLED, true);
    }

    public static void setWatchingEnabled(Context context, boolean enabled) {
        // Only stores the flag; starting or stopping the watcher is left to the caller.
        prefs(context).edit().putBoolean(KEY_WATCHING_ENABLED, enabled).apply();
    }

    /** Defaults to false. */
    public static boolean isSourceAppDetectionEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SOURCE_APP_DETECTION_ENABLED, false);
    }

    public static void setSourceAppDetectionEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SOURCE_APP_DETECTION_ENABLED, enabled).apply();
    }

    /** Defaults to false — analysis runs on-device via ML Kit if enabled. */
    public static boolean isOcrEnabled(Context context) {
        // The watcher checks this for each new screenshot, so turning it on does not process
        // screenshots it has already seen.
        return prefs(context).getBoolean(KEY_OCR_ENABLED, false);
    }

    public static void setOcrEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_OCR_ENABLED, enabled).apply();
    }

    /** Defaults to true. */
    public static boolean isConfirmBeforeDeleteEnabled(Context context) {
        return prefs(context).getBoolean(KEY_CONFIRM_DELETE_ENABLED, true);
    }

    public static void setConfirmBeforeDeleteEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_CONFIRM_DELETE_ENABLED, enabled).apply();
    }
}
