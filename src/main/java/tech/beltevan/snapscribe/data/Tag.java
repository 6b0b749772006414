package tech.beltevan.snapscribe.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A tag name, stored once; Migration_1_2 creates the same table and unique index.
 */
@Entity(tableName = "tags", indices = {@Index(value = "name", unique = true)})
public class Tag {

    @PrimaryKey(autoGenerate = true)
    private long id;

    /** Lower case, without a leading '#'. */
    @NonNull
    private String name = "";

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    @NonNull
    public String getName() { return name; }
    public void setName(@NonNull String name) { this.name = name; }
}
