/*
 * Declares access to the tags table: an insert that skips conflicting rows (Room returns -1 when a
 * row is skipped), all tags sorted by name, and one tag looked up by exact name.
 */
package tech.beltevan.snapscribe.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TagDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(Tag tag);

    @Query("SELECT * FROM tags ORDER BY name")
    List<Tag> getAllTags();

    @Query("SELECT * FROM tags WHERE name = :name LIMIT 1")
    Tag getByName(String name);
}
