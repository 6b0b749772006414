/*
 * Lists screenshots from the media store in a three-column grid, merged with notes, tags,
 * source-app labels and OCR text from the note repository, and narrows them by search text and
 * chip filters. Access checks in onResume and in the permission result lead to loadGallery, which
 * queries on a background executor and hands the merged list to applyFilters on the UI thread.
 * applyFilters then rebuilds the date-headed list, the empty state and the active-filter chips.
 * Selecting items swaps the toolbar to a selection menu and enables a back callback that ends
 * selection, and deletes wait in pendingDeleteEntries for the system consent result.
 */
package tech.beltevan.snapscribe;

import android.Manifest;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.beltevan.snapscribe.adapter.GalleryAdapter;
import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.databinding.ActivityMainBinding;
import tech.beltevan.snapscribe.databinding.DialogBulkNoteBinding;
import tech.beltevan.snapscribe.databinding.DialogFilterSheetBinding;
import tech.beltevan.snapscribe.model.GalleryItem;
import tech.beltevan.snapscribe.model.ScreenshotEntry;
import tech.beltevan.snapscribe.service.ScreenshotWatcherService;
import tech.beltevan.snapscribe.util.GalleryEntryBridge;
import tech.beltevan.snapscribe.util.MediaStoreHelper;
import tech.beltevan.snapscribe.util.ThemePrefs;

/**
 * Launcher screen: the gallery of screenshots under date headers, with search, filters by tag and
 * source app, and a selection mode for bulk notes, sharing and deleting.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Number of grid columns; a date header also takes this many spans so it fills a whole row.
     */
    private static final int SPAN_COUNT = 3;

    private ActivityMainBinding binding;
    private GalleryAdapter adapter;
    private NoteRepository repo;
    /** The media store is read off the UI thread. */
    private final ExecutorService queryExecutor = Executors.newSingleThreadExecutor();

    /** Every screenshot with its note data; shownEntries is what search and filters leave. */
    private List<ScreenshotEntry> allEntries = new ArrayList<>();
    /**
     * Kept so openEntry can hand the detail screen the same filtered order the user sees.
     */
    private List<ScreenshotEntry> shownEntries = new ArrayList<>();
    /**
     * Raw search text; applyFilters trims it and lower-cases it on each pass.
     */
    private String searchQuery = "";
    /**
     * Chosen filter names, in insertion order, which also sets the order of the active-filter
     * chips. An entry passes the tag set if it has any chosen tag and the app set if its label is
     * chosen; both sets must pass.
     */
    private final Set<String> selectedTags = new LinkedHashSet<>();
    private final Set<String> selectedApps = new LinkedHashSet<>();
    /**
     * Set only from a permission result, so before any prompt the plain message shows and after a
     * refusal the denied message shows.
     */
    private boolean accessDenied;
    /**
     * Entries waiting for the delete to be confirmed; handleDeleteResolutionResult reads and
     * clears it so notes are removed only after the media deletion succeeds.
     */
    private List<ScreenshotEntry> pendingDeleteEntries;

    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // Only the image permission decides access; the notification permission
                        // asked for alongside it does not block the gallery.
                        accessDenied = !Boolean.TRUE.equals(result.get(imagePermission()));
                        if (accessDenied) {
                            showPermissionState();
                        } else {
                            onAccessGranted();
                        }
                    });

    private final ActivityResultLauncher<IntentSenderRequest> deleteResolutionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> handleDeleteResolutionResult(result.getResultCode()));

    /**
     * Starts disabled so back leaves the screen as usual; showSelectionMenu enables it and
     * endSelection disables it again.
     */
    private final OnBackPressedCallback selectionBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            endSelection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        repo = NoteRepository.getInstance(this);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        showMainMenu();
        binding.toolbar.setOnMenuItemClickListener(this::onToolbarItemClicked);

        adapter = new GalleryAdapter(this::openEntry);
        // Deselecting the last item ends selection mode and restores the main menu.
        adapter.setOnSelectionChangedListener(count -> {
            if (count == 0) {
                endSelection();
            } else {
                showSelectionMenu(count);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Date headers span the whole row.
                return adapter.isHeaderAt(position) ? SPAN_COUNT : 1;
            }
        });
        binding.gallery.setLayoutManager(layoutManager);
        binding.gallery.setAdapter(adapter);

        binding.swipeRefresh.setOnRefreshListener(this::loadGallery);
        binding.filtersButton.setOnClickListener(v -> showFilterSheet());
        // On Android 13 and later the notification permission is requested in the same prompt.
        binding.grantAccessButton.setOnClickListener(v -> permissionLauncher.launch(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{imagePermission(), Manifest.permission.POST_NOTIFICATIONS}
                        : new String[]{imagePermission()}));
        getOnBackPressedDispatcher().addCallback(this, selectionBackCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen reloads, since notes may have changed there.
        if (hasImageAccess()) {
            onAccessGranted();
        } else {
            showPermissionState();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown refuses new queries but lets one already queued finish.
        queryExecutor.shutdown();
        super.onDestroy();
    }

    // -----------------------------------------------------------------------
    //  Media access
    // -----------------------------------------------------------------------

    private static String imagePermission() {
        // Android 13 and later use the image-specific media permission; earlier releases use the
        // broad storage read permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    private boolean hasImageAccess() {
        return ContextCompat.checkSelfPermission(this, imagePermission())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionState() {
        binding.permissionMessage.setText(accessDenied
                ? R.string.permission_denied_message : R.string.permission_message);
        binding.permissionState.setVisibility(View.VISIBLE);
        binding.filterContainer.setVisibility(View.GONE);
        binding.emptyState.setVisibility(View.GONE);
        binding.swipeRefresh.setVisibility(View.GONE);
    }

    private void onAccessGranted() {
        binding.permissionState.setVisibility(View.GONE);
        binding.filterContainer.setVisibility(View.VISIBLE);
        binding.swipeRefresh.setVisibility(View.VISIBLE);
        // The watcher service starts only once access is granted and only if the user has watching
        // turned on.
        if (ThemePrefs.isWatchingEnabled(this)) {
            ScreenshotWatcherService.start(this);
        }
        loadGallery();
    }

    // -----------------------------------------------------------------------
    //  Gallery
    // -----------------------------------------------------------------------

    private void loadGallery() {
        // The media query runs on the single worker thread, then the two repository lookups are
        // chained, and only the final step touches views, posted through runOnUiThread.
        queryExecutor.execute(() -> {
            List<ScreenshotEntry> entries = MediaStoreHelper.queryScreenshots(this);
            repo.getAllNotesByUri(notes -> repo.getAllTagsGroupedByUri(tags -> {
                for (ScreenshotEntry entry : entries) {
                    ScreenshotNote note = notes.get(entry.getMediaUri());
                    if (note != null) {
                        entry.setNote(note.getNote());
                        entry.setSourceAppLabel(note.getSourceAppLabel());
                        entry.setOcrText(note.getOcrText());
                    }
                    // Tags are set for every entry, even one with no note row, because they are
                    // grouped by URI apart from the notes.
                    entry.setTags(tags.get(entry.getMediaUri()));
                }
                runOnUiThread(() -> {
                    // allEntries is replaced only on the UI thread, so applyFilters never reads a
                    // list still being merged.
                    allEntries = entries;
                    applyFilters();
                    binding.swipeRefresh.setRefreshing(false);
                });
            }));
        });
    }

    /** Narrows allEntries by the search text and the chosen tags and apps, then shows them. */
    private void applyFilters() {
        String query = searchQuery.trim().toLowerCase(Locale.US);
        List<ScreenshotEntry> shown = new ArrayList<>();
        for (ScreenshotEntry entry : allEntries) {
            if (!selectedTags.isEmpty() && Collections.disjoint(entry.getTags(), selectedTags)) {
                continue;
            }
            // Source-app filtering needs an exact label match.
            if (!selectedApps.isEmpty() && !selectedApps.contains(entry.getSourceAppLabel())) {
                continue;
            }
            // The note, app label and tags count as detail matches, and an empty query passes
            // every entry here.
            boolean inDetails = query.isEmpty() || contains(entry.getNote(), query)
                    || contains(entry.getSourceAppLabel(), query);
            for (String tag : entry.getTags()) {
                inDetails |= contains(tag, query);
            }
            // OCR text is searched only when the details missed, so for the query "invoice", an
            // entry with the word only in its OCR text is shown flagged as an OCR match, while one
            // with it in the note too is shown unflagged.
            boolean inOcr = !inDetails && contains(entry.getOcrText(), query);
            if (!inDetails && !inOcr) {
                continue;
            }
            // The flag is set on every pass, so one left from an earlier query is cleared when the
            // entry now matches by its details.
            entry.setMatchedViaOcr(inOcr);
            shown.add(entry);
        }
        shownEntries = shown;
        adapter.submitList(withDateHeaders(shown));

        // Separates "nothing matches the filters" from "no screenshots at all" for the empty-state
        // text.
        boolean filtering = !query.isEmpty() || !selectedTags.isEmpty() || !selectedApps.isEmpty();
        binding.emptyState.setText(filtering ? R.string.empty_search : R.string.empty_gallery);
        binding.emptyState.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        showActiveFilters();
    }

    private static boolean contains(String text, String lowerQuery) {
        // Null text never matches, and an empty query matches any non-null text.
        return text != null && text.toLowerCase(Locale.US).contains(lowerQuery);
    }

    /** Entries come newest first, so each day's header comes before its screenshots. */
    private static List<GalleryItem> withDateHeaders(List<ScreenshotEntry> entries) {
        // Medium date style in the default locale, so all entries from the same calendar day
        // format to the same label.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        List<GalleryItem> items = new ArrayList<>();
        String lastLabel = null;
        for (ScreenshotEntry entry : entries) {
            String label = format.format(new Date(entry.getDateAddedMs()));
            // A header is added each time the label differs from the previous entry's: entries
            // dated A, A, B give header A, two images, header B, one image.
            if (!label.equals(lastLabel)) {
                items.add(GalleryItem.header(label));
                lastLabel = label;
            }
            items.add(GalleryItem.image(entry));
        }
        return items;
    }

    private void openEntry(ScreenshotEntry entry) {
        // Stores the currently shown list for the detail screen; the extras that follow carry the
        // tapped entry's own fields.
        GalleryEntryBridge.set(shownEntries);
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra(AddNoteActivity.EXTRA_MEDIA_URI, entry.getMediaUri());
        intent.putExtra(AddNoteActivity.EXTRA_DISPLAY_NAME, entry.getDisplayName());
        intent.putExtra(AddNoteActivity.EXTRA_DATE_ADDED_MS, entry.getDateAddedMs());
        intent.putExtra(AddNoteActivity.EXTRA_EXISTING_NOTE, entry.getNote());
        intent.putExtra(AddNoteActivity.EXTRA_OCR_TEXT, entry.getOcrText());
        startActivity(intent);
    }

    // -----------------------------------------------------------------------
    //  Toolbar: search, settings, selection
    // -----------------------------------------------------------------------

    private void showMainMenu() {
        // Clearing first stops the selection menu's items from staying next to the main ones.
        binding.toolbar.getMenu().clear();
        binding.toolbar.inflateMenu(R.menu.main_menu);
        binding.toolbar.setTitle(R.string.app_name);
        SearchView searchView =
                (SearchView) binding.toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting acts like typing, so filtering is already live.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Null is stored as empty so applyFilters can trim it.
                searchQuery = newText == null ? "" : newText;
                applyFilters();
                return true;
            }
        });
    }

    private void showSelectionMenu(int count) {
        // The enabled back callback also marks selection mode as already active, so the menu is
        // inflated once and later calls only update the count in the title.
        if (!selectionBackCallback.isEnabled()) {
            binding.toolbar.getMenu().clear();
            binding.toolbar.inflateMenu(R.menu.selection_menu);
            selectionBackCallback.setEnabled(true);
        }
        binding.toolbar.setTitle(getString(R.string.selected_count, count));
    }

    private void endSelection() {
        adapter.clearSelection();
        selectionBackCallback.setEnabled(false);
        showMainMenu();
        // The main menu is inflated anew, so the stored query is cleared and the list refiltered
        // to match the new, empty search field.
        searchQuery = "";
        applyFilters();
    }

    private boolean onToolbarItemClicked(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_bulk_note) {
            showBulkNoteDialog(adapter.getSelectedEntries());
        } else if (id == R.id.action_share) {
            shareEntries(adapter.getSelectedEntries());
        } else if (id == R.id.action_delete) {
            confirmDelete(adapter.getSelectedEntries());
        } else {
            // Returning false for other items leaves them unhandled by this listener.
            return false;
        }
        return true;
    }

    private void showBulkNoteDialog(List<ScreenshotEntry> entries) {
        DialogBulkNoteBinding dialogBinding = DialogBulkNoteBinding.inflate(getLayoutInflater());
        new AlertDialog.Builder(this)
                .setTitle(R.string.bulk_note_title)
                .setView(dialogBinding.getRoot())
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // Missing input gives an empty note, which is still saved to every selected
                    // screenshot.
                    String note = dialogBinding.bulkNoteInput.getText() == null
                            ? "" : dialogBinding.bulkNoteInput.getText().toString().trim();
                    List<String> uris = new ArrayList<>();
                    List<String> names = new ArrayList<>();
                    for (ScreenshotEntry entry : entries) {
                        uris.add(entry.getMediaUri());
                        names.add(entry.getDisplayName());
                    }
                    // The completion is posted to the UI thread before selection ends and the
                    // gallery reloads.
                    repo.bulkSaveNote(uris, names, note, () -> runOnUiThread(this::afterBulkAction));
                })
                .show();
    }

    private void shareEntries(List<ScreenshotEntry> entries) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ScreenshotEntry entry : entries) {
            uris.add(Uri.parse(entry.getMediaUri()));
        }
        // The read-permission flag lets the receiving app open the shared media URIs.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.action_share)));
        // Selection ends as soon as the chooser starts, not when sharing finishes.
        afterBulkAction();
    }

    private void afterBulkAction() {
        endSelection();
        loadGallery();
    }

    // -----------------------------------------------------------------------
    //  Delete, as AddNoteActivity does
    // -----------------------------------------------------------------------

    private void confirmDelete(List<ScreenshotEntry> entries) {
        // With the confirmation preference off, deletion starts at once.
        if (!ThemePrefs.isConfirmBeforeDeleteEnabled(this)) {
            performDelete(entries);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_confirm_title)
                .setMessage(R.string.delete_confirm_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) -> performDelete(entries))
                .show();
    }

    private void performDelete(List<ScreenshotEntry> entries) {
        List<Uri> uris = new ArrayList<>();
        for (ScreenshotEntry entry : entries) {
            uris.add(Uri.parse(entry.getMediaUri()));
        }
        // Stored before either branch so the completion, whether it comes directly or through the
        // launcher, knows which entries were deleted.
        pendingDeleteEntries = entries;
        // On Android 11 and later one system request asks the user to approve deleting all chosen
        // items, and its result comes back to handleDeleteResolutionResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), uris);
            deleteResolutionLauncher.launch(
                    new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
            return;
        }
        try {
            for (Uri uri : uris) {
                getContentResolver().delete(uri, null, null);
            }
            // Direct deletes need no prompt, so the same completion runs with RESULT_OK.
            handleDeleteResolutionResult(RESULT_OK);
        } catch (RecoverableSecurityException e) {
            // The consent screen carried by the exception is launched, and its result goes to
            // handleDeleteResolutionResult.
            deleteResolutionLauncher.launch(new IntentSenderRequest.Builder(
                    e.getUserAction().getActionIntent().getIntentSender()).build());
        } catch (SecurityException ignored) {
            // Any other security failure drops the pending list so no later result can act on it.
            pendingDeleteEntries = null;
        }
    }

    private void handleDeleteResolutionResult(int resultCode) {
        // Reading and clearing the list before checking it means a second result for the same
        // request does nothing.
        List<ScreenshotEntry> entries = pendingDeleteEntries;
        pendingDeleteEntries = null;
        // A cancelled or refused consent leaves the notes untouched.
        if (entries == null || resultCode != RESULT_OK) {
            return;
        }
        List<String> uris = new ArrayList<>();
        for (ScreenshotEntry entry : entries) {
            uris.add(entry.getMediaUri());
        }
        // Repository data for the deleted URIs is removed only after the media deletion was
        // approved.
        repo.deleteAll(uris, () -> runOnUiThread(() -> {
            Toast.makeText(this, R.string.screenshots_deleted, Toast.LENGTH_SHORT).show();
            afterBulkAction();
        }));
    }

    // -----------------------------------------------------------------------
    //  Filters
    // -----------------------------------------------------------------------

    private void showFilterSheet() {
        DialogFilterSheetBinding sheet = DialogFilterSheetBinding.inflate(getLayoutInflater());
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheet.getRoot());
        // Chips are built from all known tags and source apps once both lookups return, and
        // narrowing with an empty query then shows them all.
        repo.getAllTagNames(tags -> repo.getDistinctSourceApps(apps -> runOnUiThread(() -> {
            addFilterChips(sheet.filterTagsGroup, tags, selectedTags);
            addFilterChips(sheet.filterAppsGroup, apps, selectedApps);
            narrowFilterChips(sheet, "");
        })));
        sheet.filterSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing in the sheet's search box hides chips without changing which are
                // selected.
                narrowFilterChips(sheet, s.toString());
            }
        });
        sheet.filterClearAll.setOnClickListener(v -> {
            selectedTags.clear();
            selectedApps.clear();
            // The sets are emptied before the chips are unchecked, so each chip's listener finds
            // nothing left to remove.
            sheet.filterTagsGroup.clearCheck();
            sheet.filterAppsGroup.clearCheck();
            applyFilters();
        });
        dialog.show();
    }

    private void addFilterChips(ChipGroup group, List<String> names, Set<String> selected) {
        for (String name : names) {
            Chip chip = new Chip(this);
            // A generated id lets the ChipGroup track each chip's checked state.
            chip.setId(View.generateViewId());
            chip.setText(name);
            chip.setCheckable(true);
            chip.setChecked(selected.contains(name));
            // Each chip edits the shared selection set directly, so a toggle changes the filter
            // and refreshes the list at once.
            chip.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    selected.add(name);
                } else {
                    selected.remove(name);
                }
                applyFilters();
            });
            group.addView(chip);
        }
    }

    private void narrowFilterChips(DialogFilterSheetBinding sheet, String text) {
        String query = text.trim().toLowerCase(Locale.US);
        // A group's no-matches message shows only when none of its chips contains the typed text.
        sheet.filterNoTagMatches.setVisibility(
                narrowChips(sheet.filterTagsGroup, query) ? View.GONE : View.VISIBLE);
        sheet.filterNoAppMatches.setVisibility(
                narrowChips(sheet.filterAppsGroup, query) ? View.GONE : View.VISIBLE);
    }

    /** Shows the chips whose name holds the query; returns whether any is shown. */
    private static boolean narrowChips(ChipGroup group, String query) {
        boolean any = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            View chip = group.getChildAt(i);
            // addFilterChips adds only chips to these groups, so every child is cast to Chip.
            boolean match = contains(((Chip) chip).getText().toString(), query);
            chip.setVisibility(match ? View.VISIBLE : View.GONE);
            any |= match;
        }
        return any;
    }

    private void showActiveFilters() {
        // The active-filter row is rebuilt from the chosen sets on every filter pass.
        binding.activeFilterGroup.removeAllViews();
        addActiveChips(selectedTags);
        addActiveChips(selectedApps);
        int count = selectedTags.size() + selectedApps.size();
        binding.activeFilterScroll.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // For example, two chosen tags and one chosen app put the count 3 in the button text.
        binding.filtersButton.setText(count > 0
                ? getString(R.string.filters_button_count, count)
                : getString(R.string.filters_button));
    }

    private void addActiveChips(Set<String> selected) {
        for (String name : selected) {
            Chip chip = new Chip(this);
            chip.setText(name);
            chip.setCloseIconVisible(true);
            // Closing a chip removes that filter and refilters, which rebuilds this row without
            // the chip.
            chip.setOnCloseIconClickListener(v -> {
                selected.remove(name);
                applyFilters();
            });
            binding.activeFilterGroup.addView(chip);
        }
    }
}
