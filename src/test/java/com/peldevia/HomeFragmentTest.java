/*
 * Exercises HomeFragment inside a freshly built MainActivity. Site tiles start DownloadActivity
 * and feed its result into the download queue. Typed URLs load as given, other text becomes a
 * search, and finished pages land in history. The browser's own download takes the first .mp4 link
 * of a page from a local HTTP server.
 */
package com.peldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.peldevia.activity.DownloadActivity;
import com.peldevia.activity.HistoryActivity;
import com.peldevia.activity.MainActivity;
import com.peldevia.data.Featured;
import com.peldevia.data.Site;
import com.peldevia.fragment.HomeFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity main;
    private HomeFragment home;
    private WebView webView;

    @Before
    public void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment index 0 is the Home tab. Its WebView is found through the activity because the
        // fragment's layout sits in the activity's view tree.
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        webView = main.findViewById(R.id.webView);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Plays the system's part: the download fails, which ends the app's DownloadObserver. */
    private void endDownload() throws InterruptedException {
        shadowOf(downloads().getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        Wait.until(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void siteTileOpensItsDownloadScreenAndTheResultIsDownloaded() throws Exception {
        ViewGroup sites = main.findViewById(R.id.sites);
        // There are six tiles, one for every site except GENERIC.
        assertEquals(6, sites.getChildCount());
        for (int i = 0; i < 6; i++) {
            sites.getChildAt(i).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
            // Tile i is paired with Site.values()[i], which holds only while GENERIC sorts after
            // the six tiled sites.
            assertEquals(Site.values()[i], ((Featured) started.getSerializableExtra("site")).getSite());
            // Only the third tile gets a result, which is enough to show that the fragment
            // forwards it to MainActivity.download.
            if (i == 2) {
                Intent result = new Intent().putExtra("download-uri", "https://twsaver.com/files/1.mp4")
                        .putExtra("download-file", "twitter-1.mp4");
                shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
                assertEquals(1, downloads().getRequestCount());
                assertEquals("twitter-1.mp4", shadowOf(downloads().getRequest(0)).getDescription());
                // The download is ended before the loop moves on, so the one queued request is
                // finished by the end of the test.
                endDownload();
            }
        }
    }

    @Test
    public void urlLoadsAsItIsWordsAreSearchedAndFinishedPagesAreHistory() {
        EditText search = main.findViewById(R.id.search);
        search.setText("https://example.com/a?b=c");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertFalse(home.isAtHome);
        assertEquals("https://example.com/a?b=c", shadowOf(webView).getLastLoadedUrl());

        home.searchOrLoad("cat videos & more");
        // Spaces become + and & becomes %26, so the words stay one query value.
        assertEquals("https://www.google.com/search?q=cat+videos+%26+more", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/a?b=c");
        assertTrue(main.getSharedPreferences("histories", Context.MODE_PRIVATE).contains("https://example.com/a?b=c"));

        home.showHome();
        assertTrue(home.isAtHome);
    }

    @Test
    public void historyPickIsLoaded() {
        main.findViewById(R.id.history).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
        // The result goes through MainActivity to the fragment that started HistoryActivity, which
        // loads the url extra.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("url", "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bookmarkSavesTheCurrentPage() {
        home.searchOrLoad("https://example.com/page");
        main.findViewById(R.id.bookmark).performClick();
        // The bookmark stores the WebView's own title for the loaded URL, whatever that title is
        // under the test runtime.
        assertEquals(webView.getTitle(), main.getSharedPreferences("bookmarks", Context.MODE_PRIVATE)
                .getString("https://example.com/page", "missing"));
    }

    private HttpServer pages;

    @After
    public void stopPages() {
        if (pages != null) pages.stop(0);
    }

    @Test
    public void pageDownloadTakesItsFirstMp4LinkOrIsUnsupported() throws Exception {
        // Port 0 lets the system pick a free port, and root reads the chosen one back.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            // /video holds a non-video link followed by two .mp4 links, while every other path
            // gets a page with no link at all.
            String body = exchange.getRequestURI().getPath().equals("/video")
                    ? "<a href=\"/x\">x</a><video src=\"http://localhost/clips/first.mp4\"></video>"
                    + "<a href=\"http://localhost/clips/second.mp4\">2</a>"
                    : "<p>No video here</p>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        pages.start();
        String root = "http://localhost:" + pages.getAddress().getPort();

        EditText search = main.findViewById(R.id.search);
        search.setText(root + "/video");
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        main.findViewById(R.id.download).performClick();
        // The tap does not queue the request at once, so the test waits for it.
        Wait.until(() -> downloads().getRequestCount() == 1);
        DownloadManager.Request request = downloads().getRequest(0);
        // The first .mp4 link in page order wins, even over the later anchor, and its host stays
        // as written in the page.
        assertEquals("http://localhost/clips/first.mp4", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDescription().toString().matches("generic-\\d+\\.mp4"));
        endDownload();

        home.searchOrLoad(root + "/plain");
        // Cleared so the wait below stops on the new toast and not on the failure toast from
        // endDownload.
        ShadowToast.reset();
        main.findViewById(R.id.download).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unsupported link", ShadowToast.getTextOfLatestToast());
        // The unsupported page queues nothing, so the count stays at the first request.
        assertEquals(1, downloads().getRequestCount());
    }
}
