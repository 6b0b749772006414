package tech.beltevan.snapscribe.data;

/**
 * Lightweight row — maps a screenshot URI directly to a tag name.
 * Used for bulk-loading tag assignments keyed by media URI.
 */
public class MediaTagRow {
    /**
     * Field names must match the columns of the query that fills these rows.
     */
    public String mediaUri;
    public String name;

    public MediaTagRow() { }
}
