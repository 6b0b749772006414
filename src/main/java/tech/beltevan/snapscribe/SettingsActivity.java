/*
 * Hosts the app's settings screen. The activity draws edge to edge, pads its root by the
 * system-bar insets, and on first creation places a preference fragment in its container. The
 * fragment binds the stored theme choice, the screenshot-watching and source-app-detection
 * switches, a usage-access shortcut, an about link and an indexing action. Indexing runs on a
 * single background thread: it lists screenshots, runs OCR on each one not yet holding text,
 * stores the text through the note repository and posts progress to the main thread. Two volatile
 * flags shared by both threads block double starts and end a pass once the fragment's view is
 * gone.
 */
package tech.beltevan.snapscribe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import tech.beltevan.snapscribe.data.AppDatabase;
import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.data.ScreenshotNote;
import tech.beltevan.snapscribe.model.ScreenshotEntry;
import tech.beltevan.snapscribe.service.ScreenshotWatcherService;
import tech.beltevan.snapscribe.util.MediaStoreHelper;
import tech.beltevan.snapscribe.util.OcrHelper;
import tech.beltevan.snapscribe.util.ThemePrefs;
import tech.beltevan.snapscribe.util.UsageStatsHelper;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // With decor fitting off, content runs under the status and navigation bars, so the insets
        // listener below must pad the root or the toolbar would sit beneath them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View root = findViewById(R.id.settings_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Padding matches the system-bar insets on each side; returning the insets unconsumed
            // lets child views still see them.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and replacing it again would drop its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        private Preference grantUsageAccessPreference;
        private Preference indexPreference;
        /**
         * Lets the indexing thread hand progress and completion updates back to the UI thread,
         * where preference summaries must be changed.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * One worker thread, so indexing passes run one at a time; it lives as long as the
         * fragment and is shut down in onDestroy.
         */
        private final ExecutorService indexExecutor = Executors.newSingleThreadExecutor();
        /**
         * Set on the main thread when a pass starts and cleared by the worker when it ends;
         * volatile so each thread sees the other's write.
         */
        private volatile boolean indexingInProgress = false;
        /**
         * Read by the worker before each screenshot, so setting it stops a running pass at the
         * next entry.
         */
        private volatile boolean indexingCancelled = false;

        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            // Name and mode must be set before the XML is inflated, so these preferences read and
            // write the same file ThemePrefs uses.
            getPreferenceManager().setSharedPreferencesName(ThemePrefs.PREFS_NAME);
            getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            Context context = requireContext();

            // Theme picker — intercept change to apply immediately, then write pref
            ListPreference themePref = findPreference("pref_theme_choice");
            if (themePref != null) {
                // Initialise displayed value from stored int
                themePref.setValue(themeModeToValue(ThemePrefs.getNightMode(context)));
                // Returning false skips the library's own change handling; the new mode goes to
                // ThemePrefs as an int, and setValue updates the shown choice.
                themePref.setOnPreferenceChangeListener((pref, newValue) -> {
                    ThemePrefs.setNightMode(context, valueToThemeMode((String) newValue));
                    themePref.setValue((String) newValue);
                    return false; // we already set the value
                });
            }

            // Watching enabled toggle
            SwitchPreferenceCompat watchingSwitch = findPreference(ThemePrefs.KEY_WATCHING_ENABLED);
            if (watchingSwitch != null) {
                watchingSwitch.setOnPreferenceChangeListener((pref, newValue) -> {
                    // Boolean.TRUE.equals treats a null or non-Boolean value as off instead of
                    // throwing.
                    boolean enabled = Boolean.TRUE.equals(newValue);
                    if (enabled) {
                        ScreenshotWatcherService.start(context);
                    } else {
                        ScreenshotWatcherService.stop(context);
                    }
                    return true;
                });
            }

            // Source app detection — open Usage Access settings if enabling
            SwitchPreferenceCompat sourceAppSwitch =
                    findPreference(ThemePrefs.KEY_SOURCE_APP_DETECTION_ENABLED);
            if (sourceAppSwitch != null) {
                sourceAppSwitch.setOnPreferenceChangeListener((pref, newValue) -> {
                    boolean enabled = Boolean.TRUE.equals(newValue);
                    // Only enabling without usage access opens the system screen; the switch is
                    // stored as on either way.
                    if (enabled && !UsageStatsHelper.hasUsageAccess(context)) {
                        UsageStatsHelper.requestUsageAccess(context);
                    }
                    return true;
                });
            }

            // Grant Usage Access preference
            grantUsageAccessPreference = findPreference("pref_grant_usage_access");
            if (grantUsageAccessPreference != null) {
                grantUsageAccessPreference.setOnPreferenceClickListener(pref -> {
                    UsageStatsHelper.requestUsageAccess(context);
                    return true;
                });
            }
            // Also called from onResume, because access may be granted or revoked in system
            // settings while this screen is away.
            updateUsageAccessSummary();

            // Index all screenshots for OCR search
            indexPreference = findPreference("pref_index_screenshots");
            if (indexPreference != null) {
                indexPreference.setOnPreferenceClickListener(pref -> {
                    startIndexing();
                    return true;
                });
            }

            // About
            Preference aboutPref = findPreference("pref_about");
            if (aboutPref != null) {
                aboutPref.setOnPreferenceClickListener(pref -> {
                    startActivity(new Intent(context, AboutActivity.class));
                    return true;
                });
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            updateUsageAccessSummary();
        }

        @Override
        public void onDestroyView() {
            // Signal the running indexing task to stop if the fragment is gone
            indexingCancelled = true;
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            // The worker thread ends once a running pass has seen indexingCancelled.
            indexExecutor.shutdown();
            super.onDestroy();
        }

        private void updateUsageAccessSummary() {
            if (grantUsageAccessPreference == null) return;
            boolean granted = UsageStatsHelper.hasUsageAccess(requireContext());
            grantUsageAccessPreference.setSummary(
                    granted ? R.string.settings_usage_access_granted
                            : R.string.settings_usage_access_not_granted
            );
        }

        // ── Theme conversion helpers ────────────────────────────────────────

        private static String themeModeToValue(int mode) {
            // Any mode other than these two, including follow-system, maps to "system".
            if (mode == AppCompatDelegate.MODE_NIGHT_NO)  return "light";
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) return "dark";
            return "system"; // default
        }

        private static int valueToThemeMode(String value) {
            if ("light".equals(value)) return AppCompatDelegate.MODE_NIGHT_NO;
            if ("dark".equals(value))  return AppCompatDelegate.MODE_NIGHT_YES;
            // Unknown or null values fall back to following the system, matching the default in
            // themeModeToValue.
            return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }

        // ── OCR indexing ────────────────────────────────────────────────────

        private void startIndexing() {
            if (indexingInProgress) return; // guard against double-tap
            indexingInProgress = true;
            // Reset so that a pass begun after a cancelled one is not stopped at once.
            indexingCancelled = false;

            // Use application context so the background task doesn't hold the fragment's context;
            // we check indexingCancelled to bail out.
            final Context appContext = requireContext().getApplicationContext();

            indexExecutor.execute(() -> {
                // The list is read once, so total stays fixed for this pass.
                List<ScreenshotEntry> screenshots = MediaStoreHelper.queryScreenshots(appContext);
                NoteRepository repo = NoteRepository.getInstance(appContext);

                int total = screenshots.size();
                int done = 0;

                for (ScreenshotEntry entry : screenshots) {
                    // Checked only between images, so an OCR call already under way still finishes
                    // or times out first.
                    if (indexingCancelled) break;

                    // Skip if already indexed
                    ScreenshotNote existing = AppDatabase.getInstance(appContext)
                            .screenshotNoteDao().getByUri(entry.getMediaUri());
                    // An entry counts as indexed only when its row exists and holds OCR text; a
                    // row without text is processed again.
                    if (existing != null && existing.getOcrText() != null) {
                        // Already indexed — just count and report progress
                        done++;
                        // The posted lambda needs an effectively final copy because done keeps
                        // changing.
                        final int doneSnapshot = done;
                        mainHandler.post(() -> updateIndexingSummary(doneSnapshot, total));
                        continue;
                    }

                    // Run OCR synchronously on this background thread
                    String ocrText = runOcrBlocking(appContext, Uri.parse(entry.getMediaUri()));

                    // Null (timeout or failure) or empty text writes nothing, so the image is
                    // tried again on the next pass; it still counts toward done.
                    if (ocrText != null && !ocrText.isEmpty()) {
                        repo.updateOcrText(
                                entry.getMediaUri(),
                                entry.getDisplayName(),
                                entry.getDateAddedMs(),
                                ocrText,
                                null
                        );
                    }

                    // Every image processed counts, so with 40 screenshots the summary is updated
                    // with done from 1 up to 40 and total 40.
                    done++;
                    final int doneSnapshot = done;
                    mainHandler.post(() -> updateIndexingSummary(doneSnapshot, total));
                }

                // Cleared before the completion post, so a new tap is accepted even if the
                // fragment is gone; a cancelled pass also reaches here.
                indexingInProgress = false;
                mainHandler.post(() -> {
                    // isAdded guards getString, which needs an attached fragment; the summary
                    // reports total, not done.
                    if (indexPreference != null && isAdded()) {
                        indexPreference.setSummary(getString(R.string.settings_indexing_done, total));
                    }
                });
            });
        }

        /**
         * Runs OCR for a single URI synchronously on the calling (background) thread.
         * Blocks until the OCR callback fires (with a 15-second timeout per image).
         */
        private static String runOcrBlocking(Context ctx, Uri uri) {
            // The latch turns the callback-based OCR call into a blocking one: the worker waits
            // until the callback counts down or 15 seconds pass.
            CountDownLatch latch = new CountDownLatch(1);
            // A one-element array lets the callback hand back its text, since a lambda cannot
            // assign a captured local.
            String[] result = new String[1];
            OcrHelper.recognizeText(ctx, uri, text -> {
                result[0] = text;
                latch.countDown();
            });
            try {
                // The await result is ignored; if the wait ends first, result[0] is still null
                // unless the callback has already run.
                latch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the executor to see; the method then returns
                // whatever the callback has stored, possibly null.
                Thread.currentThread().interrupt();
            }
            return result[0];
        }

        private void updateIndexingSummary(int done, int total) {
            // Posts may arrive after the fragment is detached, so such updates are dropped instead
            // of calling getString.
            if (indexPreference != null && isAdded()) {
                indexPreference.setSummary(
                        getString(R.string.settings_indexing_progress, done, total));
            }
        }
    }
}
