/*
 * Upgrades the schema from version 1 to 2. It adds three nullable text columns to
 * screenshot_notes, a tags table whose names are unique, and a join table linking screenshots to
 * tags. Both foreign keys in the join table are declared ON DELETE CASCADE.
 */
package tech.beltevan.snapscribe.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration from database version 1 to 2.
 * Adds: sourceAppPackage/sourceAppLabel/ocrText columns on screenshot_notes,
 * and the tags + screenshot_tag_cross_ref tables backing tagging.
 */
public final class Migration_1_2 extends Migration {

    public Migration_1_2() {
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE screenshot_notes ADD COLUMN sourceAppPackage TEXT");
        db.execSQL("ALTER TABLE screenshot_notes ADD COLUMN sourceAppLabel TEXT");
        db.execSQL("ALTER TABLE screenshot_notes ADD COLUMN ocrText TEXT");

        db.execSQL("CREATE TABLE IF NOT EXISTS tags ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "name TEXT NOT NULL)");
        // The unique index stops two tag rows from sharing one name, which lets a lookup by name
        // find at most one tag.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_tags_name ON tags(name)");

        db.execSQL("CREATE TABLE IF NOT EXISTS screenshot_tag_cross_ref ("
                + "mediaUri TEXT NOT NULL, "
                + "tagId INTEGER NOT NULL, "
                + "PRIMARY KEY(mediaUri, tagId), "
                + "FOREIGN KEY(mediaUri) REFERENCES screenshot_notes(mediaUri) ON DELETE CASCADE, "
                + "FOREIGN KEY(tagId) REFERENCES tags(id) ON DELETE CASCADE)");
        // The composite primary key starts with mediaUri, so lookups by tagId need this separate
        // index.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_screenshot_tag_cross_ref_tagId "
                + "ON screenshot_tag_cross_ref(tagId)");
    }
}
