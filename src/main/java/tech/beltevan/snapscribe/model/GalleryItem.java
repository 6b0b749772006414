/*
 * One row of a gallery list, made only by the two factories: a header holds a label and a null
 * entry, an image holds a ScreenshotEntry and a null label.
 */
package tech.beltevan.snapscribe.model;

/** Adapter row for the gallery: either a section header or a screenshot. */
public class GalleryItem {

    public enum Type { HEADER, IMAGE }

    /**
     * Tells which of the two other fields is set; the unused one is always null.
     */
    private final Type type;
    private final String headerLabel;
    private final ScreenshotEntry entry;

    private GalleryItem(Type type, String headerLabel, ScreenshotEntry entry) {
        this.type = type;
        this.headerLabel = headerLabel;
        this.entry = entry;
    }

    public static GalleryItem header(String label) {
        return new GalleryItem(Type.HEADER, label, null);
    }

    public static GalleryItem image(ScreenshotEntry entry) {
        return new GalleryItem(Type.IMAGE, null, entry);
    }

    public Type getType() {
        return type;
    }

    public String getHeaderLabel() {
        return headerLabel;
    }

    public ScreenshotEntry getEntry() {
        return entry;
    }
}
