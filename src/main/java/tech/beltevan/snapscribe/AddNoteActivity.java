/*
 * Shows screenshots in a horizontal pager so a note can be added to each, and lets the user delete
 * the screenshot on screen. onCreate reads the start URI from the intent. It uses the gallery's
 * bridged list if that list holds the URI, or else builds a one-entry list from the extras, then
 * opens the pager at that entry and keeps the toolbar title in step with the page. A delete is
 * confirmed first when the setting is on, then goes either through a MediaStore delete request or
 * through a direct delete that may need user consent. Once the media is gone, the repository drops
 * the note and the page is removed. The entry waiting for consent sits in pendingDeleteEntry, and
 * its URI is saved across recreation.
 */
package tech.beltevan.snapscribe;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.beltevan.snapscribe.adapter.ScreenshotPagerAdapter;
import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.databinding.ActivityAddNoteBinding;
import tech.beltevan.snapscribe.model.ScreenshotEntry;
import tech.beltevan.snapscribe.util.GalleryEntryBridge;
import tech.beltevan.snapscribe.util.ThemePrefs;

/**
 * Full-screen screenshot pager for adding notes.
 * Swipe horizontally to move between the screenshots handed over from the gallery.
 */
public class AddNoteActivity extends AppCompatActivity implements ScreenshotPagerAdapter.PageActionListener {

    /**
     * Intent extra keys read in onCreate and resolveEntries; only the media URI is required, and
     * the rest feed the fallback single entry.
     */
    public static final String EXTRA_MEDIA_URI = "extra_media_uri";
    public static final String EXTRA_DISPLAY_NAME = "extra_display_name";
    public static final String EXTRA_DATE_ADDED_MS = "extra_date_added_ms";
    public static final String EXTRA_EXISTING_NOTE = "extra_existing_note";
    public static final String EXTRA_OCR_TEXT = "extra_ocr_text";
    public static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";
    /**
     * Bundle key for the URI of a delete still awaiting the system consent result.
     */
    private static final String STATE_PENDING_DELETE_URI = "pending_delete_uri";

    private ScreenshotPagerAdapter pagerAdapter;
    /**
     * When true, closing also moves the whole task to the back before finishing.
     */
    private boolean fromNotification;
    /**
     * Set just before a consent dialog is launched and cleared when its result arrives; null means
     * no delete is waiting.
     */
    private ScreenshotEntry pendingDeleteEntry;

    /**
     * Registered as a field initializer so it exists before the activity is started, which the
     * result API requires. The entry being deleted waits in pendingDeleteEntry while the system
     * dialog is open, and its URI is kept in the saved state in case the screen is recreated.
     */
    private final ActivityResultLauncher<IntentSenderRequest> deleteResolutionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> handleDeleteResolutionResult(result.getResultCode()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAddNoteBinding binding = ActivityAddNoteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Content is drawn under the system bars, so the listener pads the root by hand. The
        // bottom uses the larger of the bar and keyboard insets, e.g. bars 48 and keyboard 800
        // give 800, so open input is never covered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            v.setPadding(bars.left, bars.top, bars.right, Math.max(bars.bottom, ime.bottom));
            return insets;
        });

        String mediaUri = getIntent().getStringExtra(EXTRA_MEDIA_URI);
        fromNotification = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);

        MaterialToolbar toolbar = binding.toolbar;
        toolbar.setNavigationOnClickListener(v -> closeScreen());

        // With no URI there is nothing to page through, and the return stops the setup below,
        // which needs at least one entry.
        if (mediaUri == null) {
            closeScreen();
            return;
        }

        List<ScreenshotEntry> entries = resolveEntries(mediaUri);
        int startIndex = resolveStartIndex(entries, mediaUri);
        // After recreation the consent result can still arrive, so the waiting entry is rebuilt
        // from its saved URI and the delete can then finish.
        String pendingUri = savedInstanceState == null ? null
                : savedInstanceState.getString(STATE_PENDING_DELETE_URI);
        if (pendingUri != null) {
            // Without its page (the gallery's list is gone), the entry still names the note.
            int pendingIndex = indexOfUri(entries, pendingUri);
            pendingDeleteEntry = pendingIndex >= 0 ? entries.get(pendingIndex)
                    : new ScreenshotEntry(pendingUri, null, 0L, null);
        }
        // Entries is never empty here: resolveEntries returns either a list that contains the URI
        // or a one-entry list.
        toolbar.setTitle(truncateFront(entries.get(startIndex).getDisplayName(), 32));

        ViewPager2 viewPager = binding.viewPager;
        pagerAdapter = new ScreenshotPagerAdapter(entries, this);
        viewPager.setAdapter(pagerAdapter);
        // False jumps straight to the start page with no scroll animation.
        viewPager.setCurrentItem(startIndex, false);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Deleting the last page still reports a selection, with nothing left to show.
                if (position < entries.size()) {
                    toolbar.setTitle(truncateFront(entries.get(position).getDisplayName(), 32));
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingDeleteEntry != null) {
            outState.putString(STATE_PENDING_DELETE_URI, pendingDeleteEntry.getMediaUri());
        }
    }

    /**
     * The bridged list is used only when it contains the requested URI, which keeps an unrelated
     * list from being shown. Otherwise one entry is built from the extras, and a missing date
     * falls back to the current time.
     */
    private List<ScreenshotEntry> resolveEntries(String mediaUri) {
        List<ScreenshotEntry> bridged = GalleryEntryBridge.get();
        if (bridged != null && indexOfUri(bridged, mediaUri) >= 0) {
            return bridged;
        }
        ScreenshotEntry entry = new ScreenshotEntry(
                mediaUri,
                getIntent().getStringExtra(EXTRA_DISPLAY_NAME),
                getIntent().getLongExtra(EXTRA_DATE_ADDED_MS, System.currentTimeMillis()),
                getIntent().getStringExtra(EXTRA_EXISTING_NOTE));
        entry.setOcrText(getIntent().getStringExtra(EXTRA_OCR_TEXT));
        List<ScreenshotEntry> single = new ArrayList<>();
        single.add(entry);
        return single;
    }

    /**
     * Linear scan by exact URI string; returns -1 when absent, and the first match when a URI
     * repeats.
     */
    private static int indexOfUri(List<ScreenshotEntry> entries, String mediaUri) {
        for (int i = 0; i < entries.size(); i++) {
            if (mediaUri.equals(entries.get(i).getMediaUri())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A URI that is not found gives -1, which is clamped to the first page.
     */
    private static int resolveStartIndex(List<ScreenshotEntry> entries, String mediaUri) {
        return Math.max(0, indexOfUri(entries, mediaUri));
    }

    private void closeScreen() {
        if (fromNotification) {
            moveTaskToBack(true);
        }
        finish();
    }

    @Override
    public void onCloseRequested() {
        closeScreen();
    }

    @Override
    public void onDeleteRequested(ScreenshotEntry entry) {
        if (!ThemePrefs.isConfirmBeforeDeleteEnabled(this)) {
            performDelete(entry);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_confirm_title)
                .setMessage(R.string.delete_confirm_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) -> performDelete(entry))
                .show();
    }

    private void performDelete(ScreenshotEntry entry) {
        Uri uri = Uri.parse(entry.getMediaUri());

        // On Android R and later, the delete always goes through the system consent dialog, and
        // the outcome comes back to handleDeleteResolutionResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pendingDeleteEntry = entry;
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(
                    getContentResolver(), Collections.singletonList(uri));
            deleteResolutionLauncher.launch(
                    new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build());
            return;
        }

        // Before R, the delete is tried directly. If it succeeds, the note is removed at once. If
        // it needs consent, the exception's action is launched instead. Any other refusal leaves
        // both media and note as they are.
        try {
            getContentResolver().delete(uri, null, null);
            finishDelete(entry);
        } catch (RecoverableSecurityException e) {
            pendingDeleteEntry = entry;
            IntentSenderRequest request = new IntentSenderRequest.Builder(
                    e.getUserAction().getActionIntent().getIntentSender()).build();
            deleteResolutionLauncher.launch(request);
        } catch (SecurityException ignored) {
            // Delete not permitted
        }
    }

    /**
     * The field is cleared before it is checked, so a second result cannot repeat the delete. A
     * cancelled or failed dialog keeps the note and the page.
     */
    private void handleDeleteResolutionResult(int resultCode) {
        ScreenshotEntry entry = pendingDeleteEntry;
        pendingDeleteEntry = null;
        if (entry == null || resultCode != RESULT_OK) {
            return;
        }
        finishDelete(entry);
    }

    /**
     * The repository's callback is sent to the UI thread before it touches the adapter and shows
     * the toast. The screen closes once the adapter reports no pages left.
     */
    private void finishDelete(ScreenshotEntry entry) {
        NoteRepository.getInstance(this)
                .deleteAll(Collections.singletonList(entry.getMediaUri()), () -> runOnUiThread(() -> {
                    Toast.makeText(this, R.string.screenshots_deleted, Toast.LENGTH_SHORT).show();
                    if (pagerAdapter.removeEntry(entry) == 0) {
                        closeScreen();
                    }
                }));
    }

    /**
     * Keeps the end of the name, where names usually differ. For example, a 40-char name with max
     * 32 becomes "…" plus its last 32 chars, 33 chars in total. A null, empty or short name is
     * returned unchanged.
     */
    private static String truncateFront(String text, int maxChars) {
        if (TextUtils.isEmpty(text) || text.length() <= maxChars) {
            return text;
        }
        return "…" + text.substring(text.length() - maxChars);
    }
}
