/*
 * Declares the SQL for screenshot_notes, which NoteRepository calls from its background thread.
 * Rows are keyed by mediaUri. The UPDATE queries change nothing when no row matches, which is why
 * the repository inserts a placeholder first.
 */
package tech.beltevan.snapscribe.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ScreenshotNoteDao {

    /**
     * IGNORE leaves an existing row untouched rather than replacing it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(ScreenshotNote note);

    @Update
    void update(ScreenshotNote note);

    /**
     * Same conflict rule as insert: a row already stored under the URI is kept unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIfAbsent(ScreenshotNote note);

    /** Updates only the note text + timestamp; does not touch displayName or dateAddedMs. */
    @Query("UPDATE screenshot_notes SET note = :noteText, noteUpdatedMs = :noteUpdatedMs WHERE mediaUri = :mediaUri")
    void updateNote(String mediaUri, String noteText, long noteUpdatedMs);

    /**
     * The callers receive null when no row has this URI.
     */
    @Query("SELECT * FROM screenshot_notes WHERE mediaUri = :mediaUri LIMIT 1")
    ScreenshotNote getByUri(String mediaUri);

    /**
     * Newest screenshots come first.
     */
    @Query("SELECT * FROM screenshot_notes ORDER BY dateAddedMs DESC")
    List<ScreenshotNote> getAll();

    @Query("DELETE FROM screenshot_notes WHERE mediaUri = :mediaUri")
    void deleteByUri(String mediaUri);

    /**
     * EXISTS yields 0 or 1, which maps to the boolean result.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM screenshot_notes WHERE mediaUri = :mediaUri)")
    boolean exists(String mediaUri);

    /**
     * Null labels are excluded and each label appears once, sorted without regard to case.
     */
    @Query("SELECT DISTINCT sourceAppLabel FROM screenshot_notes WHERE sourceAppLabel IS NOT NULL ORDER BY sourceAppLabel COLLATE NOCASE")
    List<String> getDistinctSourceAppLabels();

    /**
     * Touches only ocrText, leaving the note and the other columns as they are.
     */
    @Query("UPDATE screenshot_notes SET ocrText = :ocrText WHERE mediaUri = :mediaUri")
    void updateOcrText(String mediaUri, String ocrText);

    @Query("UPDATE screenshot_notes SET sourceAppPackage = :sourceAppPackage, sourceAppLabel = :sourceAppLabel WHERE mediaUri = :mediaUri")
    void updateSourceApp(String mediaUri, String sourceAppPackage, String sourceAppLabel);
}
