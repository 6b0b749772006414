package tech.beltevan.snapscribe.util;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import tech.beltevan.snapscribe.model.ScreenshotEntry;

/**
 * Static holder for a gallery list, so screens can share it without passing it through Intent
 * extras.
 */
public final class GalleryEntryBridge {

    /**
     * Holds the caller's own list rather than a copy, so later changes to it show through get().
     * Starts empty and is never null.
     */
    private static List<ScreenshotEntry> entries = Collections.emptyList();

    private GalleryEntryBridge() {
    }

    /** Replaces the held list; {@code null} is stored as an empty list. */
    public static void set(@Nullable List<ScreenshotEntry> newEntries) {
        entries = newEntries == null ? Collections.emptyList() : newEntries;
    }

    /** Returns the list most recently passed to {@link #set(List)}. */
    public static List<ScreenshotEntry> get() {
        return entries;
    }
}
