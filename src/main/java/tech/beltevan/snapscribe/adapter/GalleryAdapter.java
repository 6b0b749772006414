/*
 * Shows a gallery list that mixes date header rows with screenshot tiles and keeps a multi-select
 * mode over the tiles. The caller passes a whole list through submitList, and each row's type
 * decides which view holder is made and bound. Selection is held as a set of media URIs: a long
 * press starts it, and later taps toggle URIs until the set empties. Each selection change rebinds
 * every row and, except in clearSelection, reports the new count to the listener.
 */
package tech.beltevan.snapscribe.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tech.beltevan.snapscribe.R;
import tech.beltevan.snapscribe.databinding.ItemGalleryHeaderBinding;
import tech.beltevan.snapscribe.databinding.ItemScreenshotBinding;
import tech.beltevan.snapscribe.model.GalleryItem;
import tech.beltevan.snapscribe.model.ScreenshotEntry;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_IMAGE  = 1;

    /**
     * Rows in display order; replaced wholesale by submitList and indexed directly by position.
     */
    private final List<GalleryItem> items = new ArrayList<>();
    private final OnScreenshotClickListener clickListener;
    /**
     * Optional, unlike the click listener given to the constructor; holders check it for null
     * before calling.
     */
    private OnScreenshotLongClickListener longClickListener;
    private OnSelectionChangedListener selectionChangedListener;

    private boolean selectionMode = false;
    /**
     * Keyed by media URI, not position, so resubmitting the list does not shift the selection for
     * URIs still present.
     */
    private final Set<String> selectedUris = new LinkedHashSet<>();

    public GalleryAdapter(OnScreenshotClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnScreenshotLongClickListener(OnScreenshotLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    public void submitList(List<GalleryItem> newItems) {
        // The rows are copied into the adapter's own list, so later changes to newItems do not
        // reach it.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Returns true if the item at the given adapter position is a date header. */
    public boolean isHeaderAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return items.get(position).getType() == GalleryItem.Type.HEADER;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void startSelection(String mediaUri) {
        selectionMode = true;
        // Adding a URI that is already selected changes nothing, since the set ignores duplicates.
        selectedUris.add(mediaUri);
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void toggleSelection(String mediaUri) {
        if (selectedUris.contains(mediaUri)) {
            selectedUris.remove(mediaUri);
        } else {
            selectedUris.add(mediaUri);
        }
        // Deselecting the last tile leaves selection mode, so the next tap opens a screenshot
        // again instead of toggling.
        if (selectedUris.isEmpty()) {
            selectionMode = false;
        }
        // A full rebind is needed because each holder captured selectionMode at bind time; after
        // the first long press, every other tile must switch its tap from open to toggle.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectionMode = false;
        selectedUris.clear();
        // Unlike startSelection and toggleSelection, this does not call the selection listener.
        notifyDataSetChanged();
    }

    /** Returns the {@link ScreenshotEntry} items for all selected URIs, in list order. */
    public List<ScreenshotEntry> getSelectedEntries() {
        List<ScreenshotEntry> result = new ArrayList<>();
        // Walks the rows rather than the set, so results come out in display order and selected
        // URIs no longer in the list are skipped.
        for (GalleryItem item : items) {
            if (item.getType() == GalleryItem.Type.IMAGE
                    && selectedUris.contains(item.getEntry().getMediaUri())) {
                result.add(item.getEntry());
            }
        }
        return result;
    }

    public int getSelectedCount() {
        return selectedUris.size();
    }

    private void notifySelectionChanged() {
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selectedUris.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row that is not a header is treated as an image.
        return items.get(position).getType() == GalleryItem.Type.HEADER
                ? VIEW_TYPE_HEADER : VIEW_TYPE_IMAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            ItemGalleryHeaderBinding binding = ItemGalleryHeaderBinding.inflate(inflater, parent, false);
            return new HeaderViewHolder(binding);
        } else {
            ItemScreenshotBinding binding = ItemScreenshotBinding.inflate(inflater, parent, false);
            return new ImageViewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GalleryItem item = items.get(position);
        // The holder class picks the bind path; it was chosen from the same row type in
        // onCreateViewHolder, so the two agree.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(item.getHeaderLabel());
        } else if (holder instanceof ImageViewHolder) {
            ScreenshotEntry entry = item.getEntry();
            // Selection is looked up from the URI set on every bind, since a recycled holder keeps
            // no selection state of its own.
            boolean selected = selectedUris.contains(entry.getMediaUri());
            ((ImageViewHolder) holder).bind(entry, selected, selectionMode,
                    clickListener, longClickListener, this);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // -------------------------------------------------------------------------
    // ViewHolders
    // -------------------------------------------------------------------------

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final ItemGalleryHeaderBinding binding;

        HeaderViewHolder(ItemGalleryHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(String label) {
            binding.sectionLabel.setText(label);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ItemScreenshotBinding binding;

        ImageViewHolder(ItemScreenshotBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(ScreenshotEntry entry,
                  boolean selected,
                  boolean selectionMode,
                  OnScreenshotClickListener clickListener,
                  OnScreenshotLongClickListener longClickListener,
                  GalleryAdapter adapter) {

            // Thumbnail
            Glide.with(binding.thumbnail)
                    .load(Uri.parse(entry.getMediaUri()))
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .into(binding.thumbnail);

            // Note indicator
            binding.noteIndicator.setVisibility(entry.hasNote() ? View.VISIBLE : View.GONE);

            // OCR match label
            binding.ocrMatchLabel.setVisibility(entry.isMatchedViaOcr() ? View.VISIBLE : View.GONE);

            // Selection scrim + check
            binding.selectionScrim.setVisibility(selected ? View.VISIBLE : View.GONE);
            binding.selectionCheck.setVisibility(selected ? View.VISIBLE : View.GONE);

            // Click / long-click
            binding.getRoot().setOnClickListener(v -> {
                // This is the selectionMode captured at bind time; the adapter rebinds on every
                // mode change, which keeps it current.
                if (selectionMode) {
                    adapter.toggleSelection(entry.getMediaUri());
                } else if (clickListener != null) {
                    clickListener.onScreenshotClick(entry);
                }
            });

            binding.getRoot().setOnLongClickListener(v -> {
                // Outside selection mode a long press selects this tile and then notifies the
                // long-click listener; inside it, the press toggles the tile like a tap.
                if (!selectionMode) {
                    adapter.startSelection(entry.getMediaUri());
                    if (longClickListener != null) {
                        longClickListener.onScreenshotLongClick(entry);
                    }
                } else {
                    adapter.toggleSelection(entry.getMediaUri());
                }
                // Returning true consumes the event so that a click does not also fire after the
                // long press.
                return true;
            });
        }
    }

    // -------------------------------------------------------------------------
    // Listener interfaces
    // -------------------------------------------------------------------------

    public interface OnScreenshotClickListener {
        void onScreenshotClick(ScreenshotEntry entry);
    }

    public interface OnScreenshotLongClickListener {
        void onScreenshotLongClick(ScreenshotEntry entry);
    }

    public interface OnSelectionChangedListener {
        /**
         * Called with the count after a start or a toggle; zero means selection mode has just
         * ended.
         */
        void onSelectionChanged(int selectedCount);
    }
}
