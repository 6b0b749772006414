/*
 * Robolectric test that writes a version-1 database by hand at the path AppDatabase uses, then
 * opens it through NoteRepository so it is migrated to version 2. The old note must survive with
 * its fields. Tag writes must work on the migrated schema, with tags trimmed, lowercased, stripped
 * of '#' and sorted.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tech.beltevan.snapscribe.data.AppDatabase;
import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** JOBS.md 13: a version-1 database opens as version 2 with its notes, and tags work on it. */
    @Test
    public void versionOneDatabaseKeepsNotesAndTakesTags() {
        Context context = ApplicationProvider.getApplicationContext();
        // The raw database is closed by try-with-resources before the repository opens the same
        // file; setVersion stores the user version that the migration starts from.
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(AppDatabase.DATABASE_NAME), null)) {
            v1.execSQL("CREATE TABLE screenshot_notes (mediaUri TEXT NOT NULL, displayName TEXT, "
                    + "note TEXT, noteUpdatedMs INTEGER NOT NULL, dateAddedMs INTEGER NOT NULL, "
                    + "PRIMARY KEY(mediaUri))");
            v1.execSQL("INSERT INTO screenshot_notes VALUES "
                    + "('content://media/external/images/media/7', 'Screenshot_7.png', 'old note', 5, 6)");
            v1.setVersion(1);
        }

        NoteRepository repo = NoteRepository.getInstance(context);
        AtomicReference<ScreenshotNote> kept = new AtomicReference<>();
        AtomicReference<List<String>> tags = new AtomicReference<>();
        String uri = "content://media/external/images/media/7";
        // '#Work', ' ' and 'trip' come back as trip and work: the blank is dropped and the hash
        // and capital removed.
        repo.setTags(uri, "Screenshot_7.png", 6, Arrays.asList("#Work", " ", "trip"), null);
        repo.getByUri(uri, kept::set);
        repo.getTagsForUri(uri, tags::set);
        TestSupport.waitFor(() -> tags.get() != null);

        assertEquals("old note", kept.get().getNote());
        assertEquals(6, kept.get().getDateAddedMs());
        assertEquals(Arrays.asList("trip", "work"), tags.get());
        // Reading through AppDatabase's helper confirms the file now reports version 2.
        assertEquals(2, AppDatabase.getInstance(context).getOpenHelper()
                .getReadableDatabase().getVersion());
    }
}
