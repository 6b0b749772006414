/*
 * Runs every note and tag database operation on one single-thread executor, so tasks run one at a
 * time in submission order. Results and completion runnables are delivered on that thread. Writes
 * that touch a screenshot first call ensureNoteRowExists, so that column updates and cross-ref
 * inserts have a screenshot_notes row to act on or reference. Tag names are normalized and
 * resolved to ids through getOrCreateTagId before they are linked.
 */
package tech.beltevan.snapscribe.data;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single-threaded repository for all DB operations related to screenshot notes and tags.
 * All callbacks are invoked on the background executor thread.
 * Callers that need to touch UI (views, Toasts) must post back to the UI thread.
 */
public class NoteRepository {

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed
     * repository.
     */
    private static volatile NoteRepository instance;

    private final ScreenshotNoteDao dao;
    private final TagDao tagDao;
    private final ScreenshotTagDao screenshotTagDao;
    /**
     * A single worker thread is what makes a save queued before setTags finish before it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private NoteRepository(Context context) {
        AppDatabase db = AppDatabase.getInstance(context);
        this.dao = db.screenshotNoteDao();
        this.tagDao = db.tagDao();
        this.screenshotTagDao = db.screenshotTagDao();
    }

    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static NoteRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (NoteRepository.class) {
                if (instance == null) {
                    instance = new NoteRepository(context);
                }
            }
        }
        return instance;
    }

    // -----------------------------------------------------------------------
    //  Note CRUD
    // -----------------------------------------------------------------------

    public void getAllNotesByUri(Callback<Map<String, ScreenshotNote>> callback) {
        executor.execute(() -> {
            List<ScreenshotNote> all = dao.getAll();
            // Keys are the primary-key URIs, so no note overwrites another; the HashMap does not
            // keep the query's newest-first order.
            Map<String, ScreenshotNote> map = new HashMap<>();
            for (ScreenshotNote note : all) {
                map.put(note.getMediaUri(), note);
            }
            callback.onResult(map);
        });
    }

    public void getByUri(String mediaUri, Callback<ScreenshotNote> callback) {
        // The callback receives null when no row has this URI.
        executor.execute(() -> callback.onResult(dao.getByUri(mediaUri)));
    }

    public void exists(String mediaUri, Callback<Boolean> callback) {
        executor.execute(() -> callback.onResult(dao.exists(mediaUri)));
    }

    /** Inserts or updates the note row only. Does NOT touch tags. */
    public void save(ScreenshotNote note, @Nullable Runnable onDone) {
        executor.execute(() -> {
            // The update alone changes nothing when there is no row, so the placeholder insert
            // runs first. For an existing row, the insert is ignored.
            ensureNoteRowExists(note.getMediaUri(), note.getDisplayName(), note.getDateAddedMs());
            dao.updateNote(note.getMediaUri(), note.getNote(), note.getNoteUpdatedMs());
            if (onDone != null) onDone.run();
        });
    }

    public void insertPlaceholder(ScreenshotNote note) {
        // Conflicts are ignored, so an existing row for the URI is left as it is.
        executor.execute(() -> dao.insert(note));
    }

    public void delete(String mediaUri, @Nullable Runnable onDone) {
        executor.execute(() -> {
            dao.deleteByUri(mediaUri);
            if (onDone != null) onDone.run();
        });
    }

    public void deleteAll(List<String> mediaUris, @Nullable Runnable onDone) {
        executor.execute(() -> {
            // Each URI is deleted by its own statement; an empty list only runs onDone.
            for (String uri : mediaUris) {
                dao.deleteByUri(uri);
            }
            if (onDone != null) onDone.run();
        });
    }

    /**
     * Missing display names become null. Example: 3 URIs and 2 names leave the third name null.
     * Inserts ignore conflicts, so an existing row keeps its name and date but gets the note
     * through the update that follows. dateAddedMs of a new row keeps the field's default.
     */
    public void bulkSaveNote(List<String> mediaUris, List<String> displayNames,
                             String noteText, @Nullable Runnable onDone) {
        executor.execute(() -> {
            long now = System.currentTimeMillis();
            for (int i = 0; i < mediaUris.size(); i++) {
                ScreenshotNote note = new ScreenshotNote();
                note.setMediaUri(mediaUris.get(i));
                note.setDisplayName(i < displayNames.size() ? displayNames.get(i) : null);
                note.setNote(noteText);
                note.setNoteUpdatedMs(now);
                dao.insert(note);
                dao.updateNote(note.getMediaUri(), noteText, now);
            }
            if (onDone != null) onDone.run();
        });
    }

    // -----------------------------------------------------------------------
    //  Tags
    // -----------------------------------------------------------------------

    /**
     * Replaces all tag assignments for one screenshot and ensures the note row exists.
     */
    public void setTags(String mediaUri, String displayName, long dateAddedMs,
                        List<String> tagNames, @Nullable Runnable onDone) {
        executor.execute(() -> {
            // FK: ensure screenshot_notes row exists before writing tags
            ensureNoteRowExists(mediaUri, displayName, dateAddedMs);

            // Clearing first turns this call into a full replace: an empty list removes every tag
            // from the screenshot.
            screenshotTagDao.clearTagsForUri(mediaUri);

            for (String rawName : tagNames) {
                // Names are normalized again, so " #Work" and "work" resolve to the same tag.
                // Names that end up empty are skipped.
                String name = normalizeTag(rawName);
                if (name.isEmpty()) continue;
                long tagId = getOrCreateTagId(name);
                // getOrCreateTagId returns -1 when the tag could be neither found nor created, and
                // that name is then dropped.
                if (tagId > 0) {
                    ScreenshotTagCrossRef ref = new ScreenshotTagCrossRef();
                    ref.setMediaUri(mediaUri);
                    ref.setTagId(tagId);
                    screenshotTagDao.insertCrossRef(ref);
                }
            }
            if (onDone != null) onDone.run();
        });
    }

    public void getAllTagsGroupedByUri(Callback<Map<String, List<String>>> callback) {
        executor.execute(() -> {
            List<MediaTagRow> rows = screenshotTagDao.getAllCrossRefRows();
            Map<String, List<String>> map = new HashMap<>();
            for (MediaTagRow row : rows) {
                // URIs with no tags are absent from the map rather than mapped to an empty list.
                map.computeIfAbsent(row.mediaUri, k -> new ArrayList<>()).add(row.name);
            }
            callback.onResult(map);
        });
    }

    public void getTagsForUri(String mediaUri, Callback<List<String>> callback) {
        executor.execute(() -> {
            List<Tag> tags = screenshotTagDao.getTagsForUri(mediaUri);
            List<String> names = new ArrayList<>();
            for (Tag t : tags) names.add(t.getName());
            callback.onResult(names);
        });
    }

    public void getAllTagNames(Callback<List<String>> callback) {
        executor.execute(() -> {
            List<Tag> tags = tagDao.getAllTags();
            List<String> names = new ArrayList<>();
            for (Tag t : tags) names.add(t.getName());
            callback.onResult(names);
        });
    }

    // -----------------------------------------------------------------------
    //  Source app
    // -----------------------------------------------------------------------

    public void getDistinctSourceApps(Callback<List<String>> callback) {
        executor.execute(() -> callback.onResult(dao.getDistinctSourceAppLabels()));
    }

    public void updateSourceApp(String mediaUri, String displayName, long dateAddedMs,
                                String packageName, String label, @Nullable Runnable onDone) {
        executor.execute(() -> {
            // The source-app update only changes an existing row, so the row is ensured first.
            ensureNoteRowExists(mediaUri, displayName, dateAddedMs);
            dao.updateSourceApp(mediaUri, packageName, label);
            if (onDone != null) onDone.run();
        });
    }

    // -----------------------------------------------------------------------
    //  OCR
    // -----------------------------------------------------------------------

    public void updateOcrText(String mediaUri, String displayName, long dateAddedMs,
                              String ocrText, @Nullable Runnable onDone) {
        executor.execute(() -> {
            // Same order as the other column updates: ensure the row, then write the OCR text.
            ensureNoteRowExists(mediaUri, displayName, dateAddedMs);
            dao.updateOcrText(mediaUri, ocrText);
            if (onDone != null) onDone.run();
        });
    }

    // -----------------------------------------------------------------------
    //  Helpers
    // -----------------------------------------------------------------------

    /** Inserts an empty note row if one doesn't exist (satisfies FK constraints). */
    private void ensureNoteRowExists(String mediaUri, String displayName, long dateAddedMs) {
        ScreenshotNote placeholder = new ScreenshotNote();
        placeholder.setMediaUri(mediaUri);
        placeholder.setDisplayName(displayName);
        placeholder.setDateAddedMs(dateAddedMs);
        placeholder.setNote("");
        // Conflicts are ignored, so an existing row keeps its note, name and date.
        dao.insertIfAbsent(placeholder);
    }

    private long getOrCreateTagId(String normalizedName) {
        Tag existing = tagDao.getByName(normalizedName);
        if (existing != null) return existing.getId();

        Tag newTag = new Tag();
        newTag.setName(normalizedName);
        long id = tagDao.insert(newTag);
        // A positive id means the insert created the row; otherwise the name is read again.
        if (id > 0) return id;
        // Insert gave no id — fall back to re-read
        Tag reread = tagDao.getByName(normalizedName);
        return reread != null ? reread.getId() : -1;
    }

    private static String normalizeTag(String raw) {
        if (raw == null) return "";
        // Strip leading '#', lowercase, trim whitespace
        String stripped = raw.trim();
        // Only one leading '#' is removed. Example: " #Work " becomes "work", and "##a" becomes
        // "#a".
        if (stripped.startsWith("#")) stripped = stripped.substring(1);
        return stripped.trim().toLowerCase(Locale.US);
    }
}
