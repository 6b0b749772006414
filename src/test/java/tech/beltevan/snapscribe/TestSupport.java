/*
 * Shared helpers for the Robolectric tests and StartApp. They reset the app's singletons, register
 * MediaStoreStandIn for the media authority, grant permissions, and run the main looper until a
 * condition holds. They also read repository rows and gallery rows back as plain values.
 * NoteRepository answers through callbacks, so noteRow and drainRepository wait with waitFor,
 * which keeps running main-looper tasks so that results posted back from background threads
 * arrive. Repository helpers go through NoteRepository.getInstance, so they see whatever instance
 * the last resetSingletons call led to.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import tech.beltevan.snapscribe.data.AppDatabase;
import tech.beltevan.snapscribe.data.NoteRepository;
import tech.beltevan.snapscribe.stub.MediaStoreStandIn;

/** What the tests and the start share: the device's parts as a user's device would have them. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The app's singletons outlive a test's app; each test starts with a fresh database. */
    public static void resetSingletons() throws Exception {
        // Clearing each static field named instance makes the next getInstance build a new object;
        // a class without that field makes this throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{NoteRepository.class, AppDatabase.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static MediaStoreStandIn registerMediaStore() {
        // Registers a provider for MediaStore.AUTHORITY so ContentResolver calls on media URIs
        // reach it; the returned provider lets tests call addImage and answerDeleteRequest
        // directly.
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    public static void grantImageAccess() {
        Application app = ApplicationProvider.getApplicationContext();
        // Notification posting is granted along with image reading, so a test needs only this one
        // call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 30 seconds; on timeout the loop ends and the final assertion fails with
        // "timed out".
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // idle runs the main-thread tasks already posted; the 20 ms sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on polling until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // One last run and check after the loop, so a condition that became true during the final
        // sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs the main-looper tasks already queued, without waiting for background work.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the repository has run everything queued before this call. */
    public static void drainRepository() {
        // An exists query is queued only so its callback can count the latch down; the answer
        // itself is ignored.
        CountDownLatch done = new CountDownLatch(1);
        NoteRepository.getInstance(ApplicationProvider.getApplicationContext())
                .exists("", exists -> done.countDown());
        waitFor(() -> done.getCount() == 0);
    }

    /** The note row of a screenshot, or null, as the repository reads it. */
    public static tech.beltevan.snapscribe.data.ScreenshotNote noteRow(String uri) {
        // The note is wrapped in a one-element array so that a null note, meaning no row, differs
        // from no callback yet, which leaves the reference null.
        java.util.concurrent.atomic.AtomicReference<tech.beltevan.snapscribe.data.ScreenshotNote[]> row =
                new java.util.concurrent.atomic.AtomicReference<>();
        NoteRepository.getInstance(ApplicationProvider.getApplicationContext())
                .getByUri(uri, note -> row.set(new tech.beltevan.snapscribe.data.ScreenshotNote[]{note}));
        waitFor(() -> row.get() != null);
        return row.get()[0];
    }

    /** Taps the toolbar's navigation (back) button. */
    public static void clickToolbarBack(android.app.Activity activity) {
        android.view.ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The first ImageButton child is taken as the navigation button; a toolbar without one
        // raises AssertionError.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no back button");
    }

    /**
     * The gallery's rows as a user reads them: "# date" headers, names (a tap opens each), "*"
     * for the note dot and "(text)" for the found-in-image label.
     */
    public static java.util.List<String> galleryRows(android.app.Activity activity) {
        androidx.recyclerview.widget.RecyclerView gallery = activity.findViewById(R.id.gallery);
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter) gallery.getAdapter();
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder bound through the adapter, so rows outside the
            // visible area are read too.
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                    adapter.createViewHolder(gallery, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            android.view.View cell = holder.itemView;
            // Header cells are plain TextViews and become "# " rows; every other cell is treated
            // as an image cell.
            if (cell instanceof android.widget.TextView) {
                rows.add("# " + ((android.widget.TextView) cell).getText());
                continue;
            }
            // The name comes from the AddNoteActivity intent that the click starts, so a cell
            // whose click starts nothing makes this throw.
            cell.performClick();
            android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
            rows.add(opened.getStringExtra(AddNoteActivity.EXTRA_DISPLAY_NAME)
                    + (cell.findViewById(R.id.note_indicator).getVisibility() == android.view.View.VISIBLE ? " *" : "")
                    + (cell.findViewById(R.id.ocr_match_label).getVisibility() == android.view.View.VISIBLE ? " (text)" : ""));
        }
        return rows;
    }

    /** A PNG of printed words, as a screenshot of text would be. */
    public static File writePng(File dir, String name, String words) throws IOException {
        // A 900 by 160 image with 48-point black sans-serif words on white, drawn from x 30 with
        // baseline 100, holds one line of plain printed text.
        BufferedImage image = new BufferedImage(900, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        g.drawString(words, 30, 100);
        g.dispose();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }
}
