package tech.beltevan.snapscribe.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The media URI is the PRIMARY KEY, so each screenshot has at most one row.
 * displayName is nullable so a placeholder row can be inserted before it is known.
 */
@Entity(tableName = "screenshot_notes")
public class ScreenshotNote {

    @PrimaryKey
    @NonNull
    private String mediaUri = "";

    /** File name of the screenshot; may be null. */
    private String displayName;

    /** Free-text note attached by the user. */
    private String note;

    /** Epoch millis when the user saved this note. */
    private long noteUpdatedMs;

    /** Package name of the app active when the screenshot was taken (DB version 2). */
    private String sourceAppPackage;

    /** Display label of the source app (DB version 2). */
    private String sourceAppLabel;

    /** Epoch millis when the screenshot was created. */
    private long dateAddedMs;

    /** OCR text extracted from the screenshot (DB version 2). */
    private String ocrText;

    @NonNull
    public String getMediaUri() { return mediaUri; }
    public void setMediaUri(@NonNull String mediaUri) { this.mediaUri = mediaUri; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }

    public long getDateAddedMs() { return dateAddedMs; }
    public void setDateAddedMs(long dateAddedMs) { this.dateAddedMs = dateAddedMs; }

    public long getNoteUpdatedMs() { return noteUpdatedMs; }
    public void setNoteUpdatedMs(long noteUpdatedMs) { this.noteUpdatedMs = noteUpdatedMs; }

    public String getSourceAppPackage() { return sourceAppPackage; }
    public void setSourceAppPackage(String sourceAppPackage) { this.sourceAppPackage = sourceAppPackage; }

    public String getSourceAppLabel() { return sourceAppLabel; }
    public void setSourceAppLabel(String sourceAppLabel) { this.sourceAppLabel = sourceAppLabel; }

    public String getOcrText() { return ocrText; }
    public void setOcrText(String ocrText) { this.ocrText = ocrText; }
}
