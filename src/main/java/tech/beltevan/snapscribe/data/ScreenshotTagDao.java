package tech.beltevan.snapscribe.data;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Tag links of screenshots. Implemented by ScreenshotTagDao_Impl, which AppDatabase hands out.
 */
public interface ScreenshotTagDao {

    void insertCrossRef(@NonNull ScreenshotTagCrossRef ref);

    void clearTagsForUri(@NonNull String mediaUri);

    @NonNull
    List<Tag> getTagsForUri(@NonNull String mediaUri);

    @NonNull
    List<MediaTagRow> getAllCrossRefRows();
}
