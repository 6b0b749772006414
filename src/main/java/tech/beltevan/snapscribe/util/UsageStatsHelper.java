package tech.beltevan.snapscribe.util;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.Nullable;

/** Finds the app that was in the foreground when a screenshot was taken, from usage events. */
public final class UsageStatsHelper {

    /** How far back from the screenshot's time the usage events are read. */
    private static final long LOOKBACK_MS = 10 * 60 * 1000L;

    /** An app that was in the foreground. */
    public static final class ResolvedApp {
        public final String packageName;
        public final String label;

        ResolvedApp(String packageName, String label) {
            this.packageName = packageName;
            this.label = label;
        }
    }

    private UsageStatsHelper() {
    }

    /** Whether the user has granted this app usage access. */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), context.getPackageName())
                : appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the system screen where usage access is granted. */
    public static void requestUsageAccess(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The app, other than this one, last brought to the foreground at or before timeMs, or null
     * when there is no access or no such event.
     */
    @Nullable
    public static ResolvedApp resolveForegroundApp(Context context, long timeMs) {
        if (!hasUsageAccess(context)) {
            return null;
        }
        UsageStatsManager usm = context.getSystemService(UsageStatsManager.class);
        UsageEvents events = usm.queryEvents(timeMs - LOOKBACK_MS, timeMs + 1);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                    && event.getTimeStamp() <= timeMs
                    && !context.getPackageName().equals(event.getPackageName())) {
                packageName = event.getPackageName();
            }
        }
        if (packageName == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        String label;
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            label = packageName;
        }
        return new ResolvedApp(packageName, label);
    }
}
