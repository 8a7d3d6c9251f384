/*
 * Tests each site downloader of DownloadActivity against a local HTTPS server, started once for
 * the class from a PKCS#12 keystore. A helper builds the activity with a Featured for the site,
 * optionally pre-granting storage access, then types a link and taps Download. A resolved link
 * must finish the activity with RESULT_OK, the expected download-uri and a download-file named
 * after the site. Unresolvable, blank or unpermitted input must leave the activity open with a
 * toast.
 */
package com.peldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.peldevia.activity.DownloadActivity;
import com.peldevia.data.Featured;
import com.peldevia.data.Site;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import linkpages.LinkPagesServer;

// The stand-in's JDK TLS server drops handshakes while Robolectric's Conscrypt is the first
// security provider, so the JDK's TLS serves both ends here.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadActivityTest {
    /**
     * Shared by every test, started before the first and stopped after the last.
     */
    private static LinkPagesServer linkPages;

    @BeforeClass
    public static void startLinkPages() throws Exception {
        linkPages = LinkPagesServer.start("stubs/linkpages/linkpages.p12", "linkpages");
    }

    @AfterClass
    public static void stopLinkPages() {
        linkPages.stop();
    }

    private static DownloadActivity open(Site site, boolean granted) {
        // Permissions are granted before the activity is built, so its permission check passes on
        // the first tap.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class);
        // The logo drawable is the same for every call; only the Site value varies between tests.
        intent.putExtra("site", new Featured(R.drawable.instagram_logo, site));
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /** Types the link and taps Download, then waits for a result or a toast. */
    private static DownloadActivity tap(Site site, String link) throws InterruptedException {
        DownloadActivity activity = open(site, true);
        ((EditText) activity.findViewById(R.id.link)).setText(link);
        activity.findViewById(R.id.button).performClick();
        // Either ending counts, so the wait also stops on the failure and refusal toasts checked
        // below.
        Wait.until(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static void assertResolves(Site site, String link, String expected) throws InterruptedException {
        DownloadActivity activity = tap(site, link);
        // If this fails, the message names the site and the latest toast text, which shows why the
        // activity did not finish.
        assertTrue(site + " " + ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(expected, result.getStringExtra("download-uri"));
        // File names follow the pattern of the site name in lower case, a dash, digits and .mp4.
        assertTrue(result.getStringExtra("download-file").matches(site.name().toLowerCase() + "-\\d+\\.mp4"));
    }

    @Test
    public void instagram() throws Exception {
        assertResolves(Site.INSTAGRAM, "https://www.instagram.com/p/Cx1_abc/",
                "https://www.10insta.net/download.php?media=Cx1_abc");
    }

    @Test
    public void facebook() throws Exception {
        assertResolves(Site.FACEBOOK, "https://www.facebook.com/someone/videos/1234567890/",
                "https://www.getfvid.com/files/1234567890.mp4");
    }

    @Test
    public void twitter() throws Exception {
        assertResolves(Site.TWITTER, "https://twitter.com/someone/status/998877",
                "https://twsaver.com/files/998877.mp4");
    }

    @Test
    public void dailymotion() throws Exception {
        assertResolves(Site.DAILYMOTION, "https://www.dailymotion.com/video/x7tgad0",
                "http://topvideodownloader.com/files/x7tgad0.mp4");
    }

    @Test
    public void tiktok() throws Exception {
        assertResolves(Site.TIKTOK, "https://www.tiktok.com/@some.one/video/7012345678",
                "https://ttdown.org/files/7012345678.mp4");
    }

    @Test
    public void pinterest() throws Exception {
        assertResolves(Site.PINTEREST, "https://www.pinterest.com/pin/55443322/",
                "https://catch.tube/files/55443322.mp4");
    }

    @Test
    public void linkThePageCannotResolveIsUnsupported() throws Exception {
        // GENERIC is skipped, matching the tiles HomeFragment builds.
        for (Site site : Site.values()) {
            if (site == Site.GENERIC) continue;
            ShadowToast.reset();
            // A link that no downloader resolves must raise a toast and leave the screen open.
            DownloadActivity activity = tap(site, "https://example.com/not-a-video");
            assertEquals(site.name(), "Unsupported link", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void emptyOrBlankLinkIsRefused() throws Exception {
        // A string of spaces only is refused the same way as an empty one.
        for (String link : new String[]{"", "   "}) {
            ShadowToast.reset();
            DownloadActivity activity = tap(Site.TWITTER, link);
            assertEquals("Link must not be empty", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void missingPermissionIsAskedAndTheTapReplayedOnGrant() throws Exception {
        DownloadActivity activity = open(Site.PINTEREST, false);
        ((EditText) activity.findViewById(R.id.link)).setText("https://www.pinterest.com/pin/42/");
        activity.findViewById(R.id.button).performClick();
        // Without permissions, the tap asks for the two storage permissions instead of resolving
        // the link.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked.length == 2 && !activity.isFinishing());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The denial is delivered with the activity's own request code and must only raise the
        // storage toast.
        activity.onRequestPermissionsResult(2132, asked, denied);
        assertEquals("Storage permission is required to download videos", ShadowToast.getTextOfLatestToast());

        // The grant is made in the shadow first, so any recheck inside the activity also passes; 0
        // in the result array is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(2132, asked, new int[]{0, 0});
        // The granted result replays the earlier tap with the link still in the field, and that
        // resolves to the expected file.
        Wait.until(activity::isFinishing);
        assertEquals("https://catch.tube/files/42.mp4", shadowOf(activity).getResultIntent().getStringExtra("download-uri"));
    }
}
