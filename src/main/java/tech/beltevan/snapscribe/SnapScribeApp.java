/*
 * Applies the saved night mode and creates notification channels once per process start, before
 * any activity is created.
 */
package tech.beltevan.snapscribe;

import android.app.Application;

import tech.beltevan.snapscribe.util.NotificationHelper;
import tech.beltevan.snapscribe.util.ThemePrefs;

public class SnapScribeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Apply persisted theme as early as possible
        ThemePrefs.applySavedNightMode(this);
        NotificationHelper.createChannels(this);
    }
}
