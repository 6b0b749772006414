/*
 * Robolectric test that builds AboutActivity through its full start-up, reads the version label,
 * then clicks two link rows. The first row's intent has no handler, so it shows a toast and starts
 * nothing. The second row is clicked after a browser is registered for the report-issue address,
 * so it starts a VIEW intent for it. A toolbar Back click last checks that the activity finishes.
 */
package tech.beltevan.snapscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** JOBS.md 12: the version label, a row that opens its page, and Back. */
    @Test
    public void showsVersionAndOpensLinks() {
        ActivityController<AboutActivity> controller =
                Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity activity = controller.get();
        TextView version = activity.findViewById(R.id.version_label);
        assertEquals("Version 1.0", version.getText().toString());

        // No browser: the row says so and opens nothing.
        activity.findViewById(R.id.website_row).performClick();
        assertEquals(activity.getString(R.string.about_no_app_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A browser entry registered for exactly the VIEW intent on REPORT_ISSUE_URL lets the
        // package manager shadow resolve that intent, which moves the report row from the toast
        // path to starting an activity.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(AboutActivity.REPORT_ISSUE_URL)), browser);
        activity.findViewById(R.id.report_issue_row).performClick();
        // The earlier website click started nothing, so the next started activity is the one from
        // the report row.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(AboutActivity.REPORT_ISSUE_URL, opened.getDataString());

        TestSupport.clickToolbarBack(activity);
        assertTrue(activity.isFinishing());
    }
}
