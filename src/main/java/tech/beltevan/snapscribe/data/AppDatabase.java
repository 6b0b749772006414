/*
 * Room database holding notes, tags and the table that links them, opened once per process through
 * getInstance with the version 1 to 2 migration. The link table's DAO is built by hand with
 * double-checked locking rather than declared abstract like the other two.
 */
package tech.beltevan.snapscribe.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database. Version 2 added tags and the source-app and OCR columns
 * (Migration_1_2).
 */
@Database(entities = {ScreenshotNote.class, Tag.class, ScreenshotTagCrossRef.class},
        version = 2, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "snapscribe.db";

    // volatile so the double-checked lock in getInstance publishes a fully built database to other
    // threads.
    private static volatile AppDatabase instance;

    private volatile ScreenshotTagDao screenshotTagDao;

    public abstract ScreenshotNoteDao screenshotNoteDao();

    public abstract TagDao tagDao();

    /** The committed ScreenshotTagDao_Impl, made once for this database. */
    public ScreenshotTagDao screenshotTagDao() {
        // The field is checked once without the lock and again inside it, so only one DAO object
        // is built for this database.
        if (screenshotTagDao == null) {
            synchronized (this) {
                if (screenshotTagDao == null) {
                    screenshotTagDao = new ScreenshotTagDao_Impl(this);
                }
            }
        }
        return screenshotTagDao;
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used so the singleton keeps no activity alive.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    AppDatabase.class, DATABASE_NAME)
                            .addMigrations(new Migration_1_2())
                            .build();
                }
            }
        }
        return instance;
    }
}
