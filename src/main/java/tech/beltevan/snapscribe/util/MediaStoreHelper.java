package tech.beltevan.snapscribe.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tech.beltevan.snapscribe.model.ScreenshotEntry;

/**
 * Reads the device's screenshots directly from the {@link MediaStore} image table. A file is
 * treated as a screenshot when its display name or its path (relative path on Android 10+)
 * contains the "screenshot" keyword (case-insensitive).
 */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    /**
     * Queries all screenshots on the device, newest first.
     *
     * @return list of entries without notes.
     */
    public static List<ScreenshotEntry> queryScreenshots(Context context) {
        List<ScreenshotEntry> results = new ArrayList<>();

        // Android 10+ gives RELATIVE_PATH, older versions the absolute DATA path, so the
        // screenshot test sees different strings per version.
        String[] projection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.RELATIVE_PATH,
            };
        } else {
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATA,
            };
        }
        // Rows with equal DATE_ADDED come in provider order; there is no _ID tiebreak here.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder)) {
            // A null cursor yields an empty list. A SecurityException from a missing permission is
            // not caught here and reaches the caller.
            if (cursor == null) {
                return results;
            }
            // getColumnIndexOrThrow throws if a column is missing from the projection; the indices
            // are looked up once, outside the loop.
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int dateCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            int pathCol = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)
                    : cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                String name = cursor.getString(nameCol);
                long dateAddedSec = cursor.getLong(dateCol);
                String path = cursor.getString(pathCol);

                if (!looksLikeScreenshot(name, path)) {
                    continue;
                }
                String uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
                // Seconds become milliseconds, and a null note makes hasNote false.
                results.add(new ScreenshotEntry(uri, name, dateAddedSec * 1000L, null));
            }
        }
        return results;
    }

    /**
     * Checks whether the given file belongs to a screenshot (by its display name or path).
     * Case-insensitive substring match on "screenshot".
     */
    public static boolean looksLikeScreenshot(String displayName, String path) {
        // Locale.US keeps lowercasing stable under locales such as Turkish. Null becomes "", which
        // never matches. For example, "Screenshot_01.png" matches, as does any file under
        // "Pictures/Screenshots/".
        String name = displayName == null ? "" : displayName.toLowerCase(Locale.US);
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        return name.contains("screenshot") || p.contains("screenshot");
    }
}
