/*
 * Shows the app's version and turns three rows into links that open web pages in whatever app
 * handles them. onCreate sets up the layout, the padding for the system bars and the click
 * listeners. versionName supplies the label text, and openUrl serves each row, showing a short
 * toast when no app can open the page.
 */
package tech.beltevan.snapscribe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import tech.beltevan.snapscribe.databinding.ActivityAboutBinding;

/** About screen: the app's version and links to its web pages. */
public class AboutActivity extends AppCompatActivity {

    /**
     * openUrl parses each of these constants into a view intent when its row is tapped.
     */
    static final String SOURCE_URL = "https://beltevan.tech/snapscribe/source";
    static final String WEBSITE_URL = "https://beltevan.tech/snapscribe";
    static final String REPORT_ISSUE_URL = "https://beltevan.tech/snapscribe/issues";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutBinding binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Once the window draws behind the system bars, the root pads itself by the bars' insets
        // each time they change, so the toolbar does not sit under the status bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.versionLabel.setText(getString(R.string.about_version, versionName()));
        binding.githubRow.setOnClickListener(v -> openUrl(SOURCE_URL));
        binding.websiteRow.setOnClickListener(v -> openUrl(WEBSITE_URL));
        binding.reportIssueRow.setOnClickListener(v -> openUrl(REPORT_ISSUE_URL));
    }

    /**
     * If the package lookup fails, an empty string is returned, so the label still formats, just
     * without a number.
     */
    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checking for a handler first avoids the exception startActivity throws when no app can
        // show the page; the toast tells the user instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.about_no_app_found, Toast.LENGTH_SHORT).show();
        }
    }
}
