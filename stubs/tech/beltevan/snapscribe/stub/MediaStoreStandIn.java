/*
 * Stand-in for the device's media store (the "media" content provider), which Robolectric lacks
 * (see README). Tests and the start register it for the "media" authority. It keeps an images
 * table (_ID, DISPLAY_NAME, DATE_ADDED in seconds, RELATIVE_PATH, DATA) over real image files:
 * queries honour their projection, selection and sort order, inserts notify the observers of
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a row's file opens for reading, rows delete, and
 * MediaStore.createDeleteRequest gets a PendingIntent whose rows are deleted only once the request
 * is answered as confirmed, as the system's dialog would.
 */
package tech.beltevan.snapscribe.stub;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

    private static final String TABLE = "images";

    private SQLiteDatabase db;
    private final List<Uri> pendingDeleteRequest = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.DATE_ADDED + " INTEGER, "
                + MediaStore.Images.Media.RELATIVE_PATH + " TEXT, "
                + MediaStore.Images.Media.DATA + " TEXT)");
        return true;
    }

    /** Adds an image file as the camera or screenshot service would; observers are notified. */
    public Uri addImage(File file, String relativePath, long dateAddedSec) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAddedSec);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return getContext().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())) {
            // Only the images table is kept: thumbnails and the rest have no rows.
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        String where = whereFor(uri, selection);
        Cursor cursor = db.query(TABLE, projection, where, argsFor(uri, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(TABLE, null, values);
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, whereFor(uri, selection), argsFor(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, whereFor(uri, selection), argsFor(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** Answers MediaStore.createDeleteRequest with a PendingIntent for the system's dialog. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!MediaStore.CREATE_DELETE_REQUEST_CALL.equals(method)) {
            return null;
        }
        ClipData clip = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
        pendingDeleteRequest.clear();
        for (int i = 0; i < clip.getItemCount(); i++) {
            pendingDeleteRequest.add(clip.getItemAt(i).getUri());
        }
        Intent dialog = new Intent("tech.beltevan.snapscribe.stub.DELETE_REQUEST")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(pendingDeleteRequest));
        Bundle result = new Bundle();
        result.putParcelable(MediaStore.EXTRA_RESULT, PendingIntent.getActivity(getContext(), 0,
                dialog, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /**
     * The user's answer to the last delete request: confirmed deletes its rows, as the system
     * does before it returns RESULT_OK; cancelled deletes nothing.
     */
    public void answerDeleteRequest(boolean confirmed) {
        if (confirmed) {
            for (Uri uri : pendingDeleteRequest) {
                getContext().getContentResolver().delete(uri, null, null);
            }
        }
        pendingDeleteRequest.clear();
    }

    private static String whereFor(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        String byId = MediaStore.Images.Media._ID + " = ?";
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] argsFor(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(java.util.Arrays.asList(selectionArgs));
        }
        args.add(String.valueOf(ContentUris.parseId(uri)));
        return args.toArray(new String[0]);
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }
}
