package tech.beltevan.snapscribe.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** Manages SnapScribe's notification channels. */
public final class NotificationHelper {

    /** Minimum-importance channel used by the foreground watcher service. */
    public static final String WATCHER_CHANNEL_ID = "screenshot_watcher";

    /** High-importance channel used to prompt the user to annotate a new screenshot. */
    public static final String ALERT_CHANNEL_ID = "screenshot_alerts";

    private NotificationHelper() {
    }

    /** Creates (or updates) the app's notification channels. Safe to call on pre-O devices. */
    public static void createChannels(Context context) {
        // Channels exist only from Android 8 (O); earlier versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) {
            return;
        }

        // Creating an existing channel again only updates its name and description; importance
        // already set by the user is kept. Changing an id makes a new channel and leaves the old
        // settings behind.
        NotificationChannel watcherChannel = new NotificationChannel(
                WATCHER_CHANNEL_ID,
                "Screenshot watching",
                NotificationManager.IMPORTANCE_MIN);
        watcherChannel.setDescription("Keeps SnapScribe running so new screenshots are detected");
        watcherChannel.setShowBadge(false);
        nm.createNotificationChannel(watcherChannel);

        NotificationChannel alertChannel = new NotificationChannel(
                ALERT_CHANNEL_ID,
                "New screenshot detected",
                NotificationManager.IMPORTANCE_HIGH);
        alertChannel.setDescription("Prompts you to add a note to a screenshot you just took");
        nm.createNotificationChannel(alertChannel);
    }
}
