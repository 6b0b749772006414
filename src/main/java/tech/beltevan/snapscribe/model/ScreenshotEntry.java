package tech.beltevan.snapscribe.model;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/** View model pairing a MediaStore screenshot with its (optional) note. */
public class ScreenshotEntry {

    private final String mediaUri;
    private final String displayName;
    private final long dateAddedMs;
    private String note;
    /**
     * Starts as an empty list and setTags maps null to the same, so getTags never returns null.
     */
    private List<String> tags = Collections.emptyList();

    /** Label of the app the screenshot was taken in, when detected. */
    private String sourceAppLabel;
    /** Cached OCR text for this screenshot, when indexed. */
    private String ocrText;
    /** True when a search matched this entry through its OCR text. */
    private boolean matchedViaOcr;

    /**
     * Uri, name and date are fixed at construction; note, tags, source label and OCR fields can
     * change afterwards.
     */
    public ScreenshotEntry(String mediaUri, String displayName, long dateAddedMs,
                           String note) {
        this.mediaUri = mediaUri;
        this.displayName = displayName;
        this.dateAddedMs = dateAddedMs;
        this.note = note;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Milliseconds. MediaStore gives seconds, so callers multiply by 1000.
     */
    public long getDateAddedMs() {
        return dateAddedMs;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * A blank or whitespace-only note counts as no note, so a row saved with "" reports false.
     */
    public boolean hasNote() {
        return note != null && !note.trim().isEmpty();
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags == null ? Collections.emptyList() : tags;
    }

    @Nullable
    public String getSourceAppLabel() {
        return sourceAppLabel;
    }

    public void setSourceAppLabel(String sourceAppLabel) {
        this.sourceAppLabel = sourceAppLabel;
    }

    @Nullable
    public String getOcrText() {
        return ocrText;
    }

    public void setOcrText(String ocrText) {
        this.ocrText = ocrText;
    }

    public boolean isMatchedViaOcr() {
        return matchedViaOcr;
    }

    public void setMatchedViaOcr(boolean matchedViaOcr) {
        this.matchedViaOcr = matchedViaOcr;
    }
}
