/*
 * Checks that SnapScribeApp.onCreate applies the night mode stored in ThemePrefs and creates both
 * notification channels. It first puts the process in the opposite state, then calls onCreate
 * again on the running application.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tech.beltevan.snapscribe.util.NotificationHelper;
import tech.beltevan.snapscribe.util.ThemePrefs;

@RunWith(RobolectricTestRunner.class)
public class SnapScribeAppTest {

    /** JOBS.md 1: the saved night mode is applied and both channels exist when the app starts. */
    @Test
    public void startAppliesSavedThemeAndCreatesChannels() {
        SnapScribeApp app = ApplicationProvider.getApplicationContext();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The stored mode and the current default are made to differ and both channels are
        // deleted, so each assertion passes only if onCreate itself does the work.
        ThemePrefs.setNightMode(app, AppCompatDelegate.MODE_NIGHT_YES);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        nm.deleteNotificationChannel(NotificationHelper.WATCHER_CHANNEL_ID);
        nm.deleteNotificationChannel(NotificationHelper.ALERT_CHANNEL_ID);

        app.onCreate();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The watcher channel must have minimum importance; for the alert channel, only its
        // existence is checked.
        assertEquals(NotificationManager.IMPORTANCE_MIN,
                nm.getNotificationChannel(NotificationHelper.WATCHER_CHANNEL_ID).getImportance());
        assertNotNull(nm.getNotificationChannel(NotificationHelper.ALERT_CHANNEL_ID));
    }
}
