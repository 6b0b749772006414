/*
 * Room entity linking a screenshot note to a tag; the pair forms the key, so a tag can be attached
 * to a screenshot at most once. Deleting either the note or the tag removes its links by cascade,
 * and the tagId column is indexed.
 */
package tech.beltevan.snapscribe.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

/**
 * Links a screenshot to a tag; Migration_1_2 creates the same table, keys, cascades and index.
 */
@Entity(tableName = "screenshot_tag_cross_ref",
        primaryKeys = {"mediaUri", "tagId"},
        foreignKeys = {
                @ForeignKey(entity = ScreenshotNote.class, parentColumns = "mediaUri",
                        childColumns = "mediaUri", onDelete = ForeignKey.CASCADE),
                @ForeignKey(entity = Tag.class, parentColumns = "id",
                        childColumns = "tagId", onDelete = ForeignKey.CASCADE)},
        indices = {@Index("tagId")})
public class ScreenshotTagCrossRef {

    // Defaults to empty so this non-null key column is never null before it is set.
    @NonNull
    private String mediaUri = "";

    private long tagId;

    @NonNull
    public String getMediaUri() { return mediaUri; }
    public void setMediaUri(@NonNull String mediaUri) { this.mediaUri = mediaUri; }

    public long getTagId() { return tagId; }
    public void setTagId(long tagId) { this.tagId = tagId; }
}
