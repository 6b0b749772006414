/*
 * Fills MediaStoreStandIn from the files of one folder and starts MainActivity with a launcher
 * intent. It taps the access button and answers the recorded permission request as granted, then
 * runs the main looper until the gallery has items or the empty state shows, plus two more
 * seconds. Then it draws the decor view into a bitmap, saves it as PNG, and prints the empty-state
 * text if shown and each row from TestSupport.galleryRows.
 */
package tech.beltevan.snapscribe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import tech.beltevan.snapscribe.stub.MediaStoreStandIn;

/**
 * The start, not a test (the README's start command; the test run leaves it out): the app starts
 * as the device's launcher starts it, over a media store holding the images of the folder given
 * as -Dscreenshots, a user taps Grant access and Allow, and the screen is written to -Dpng
 * (default target/start.png) and its gallery rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("screenshots", "screenshots")).getAbsoluteFile();
        File png = new File(System.getProperty("png", "target/start.png"));
        MediaStoreStandIn mediaStore = TestSupport.registerMediaStore();
        // listFiles returns null when the path is not a directory, which is turned into a clear
        // error; the filter skips subfolders.
        File[] files = folder.listFiles(File::isFile);
        if (files == null) {
            throw new IllegalArgumentException("No folder " + folder);
        }
        // Sorting gives the same insertion order, and so the same row ids, on every run.
        Arrays.sort(files);
        for (File file : files) {
            // lastModified is in milliseconds and DATE_ADDED in seconds, so 5_123 ms is stored as
            // 5.
            mediaStore.addImage(file, "Pictures/" + folder.getName() + "/", file.lastModified() / 1000);
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        activity.findViewById(R.id.grant_access_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Permissions are granted in the shadow before the result is delivered, so any check the
        // activity makes afterwards finds access granted.
        TestSupport.grantImageAccess();
        int[] allowed = new int[request.requestedPermissions.length];
        Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is answered as granted, one result per requested name.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);

        RecyclerView gallery = activity.findViewById(R.id.gallery);
        View empty = activity.findViewById(R.id.empty_state);
        TestSupport.waitFor(() -> gallery.getAdapter().getItemCount() > 0
                || empty.getVisibility() == View.VISIBLE);
        // The first wait ends at the first content; two more seconds of looper runs let later work
        // land before capture.
        long settle = System.nanoTime() + 2_000_000_000L;
        TestSupport.waitFor(() -> System.nanoTime() > settle);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows from the @Config
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Creates the output's parent directories when they do not exist yet, so the default
        // target path can be written.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("SnapScribe: " + files.length + " images in " + folder
                + "; screen written to " + png);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(((android.widget.TextView) empty).getText());
        }
        for (String row : TestSupport.galleryRows(activity)) {
            System.out.println(row);
        }
    }
}
