/*
 * Tests the Downloads tab of MainActivity against the public Downloads folder and the "downloads"
 * preferences, which map a file name to its progress. The first test follows one download from
 * MainActivity.download through the system DownloadManager to success, where the row stays and
 * progress becomes 100. It follows another to failure, where both the row and the entry go. The
 * second test seeds files and entries. It checks that only finished files that exist are listed,
 * newest first, and that play, share and delete work through the app's FileProvider.
 */
package com.peldevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.activity.MainActivity;
import com.peldevia.data.Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {
    private File folder;
    private SharedPreferences prefs;

    @Before
    public void publicDownloadsFolder() {
        // As on a device: the public Downloads folder lies in external storage, where the
        // FileProvider's external-path points.
        folder = new File(Download.DOWNLOAD_DIRECTORY);
        // The folder may not exist under the test runtime, and the helper below writes files into
        // it.
        folder.mkdirs();
        // Both external roots point at the folder's parent, so FileProvider can map files in the
        // folder to content URIs.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(folder.getParentFile().toPath());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("downloads", Context.MODE_PRIVATE);
    }

    /**
     * Writes 2048 zero bytes and sets the modification time, which decides the order of the rows.
     */
    private File file(String name, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        file.setLastModified(modified);
        return file;
    }

    private static View downloadsView(MainActivity main) {
        // Fragment index 1 is the Downloads tab.
        return main.getSupportFragmentManager().getFragments().get(1).getView();
    }

    @Test
    public void downloadIsEnqueuedThenListedOnSuccessOrReportedOnFailure() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = downloadsView(main).findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, downloadsView(main).findViewById(R.id.nullText).getVisibility());
        ShadowDownloadManager manager = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));

        main.download("https://cdn.example/v.mp4", "v.mp4");
        // The row appears at once with a progress bar, before the system reports any status.
        assertNotNull(Wait.row(list, 0).findViewById(R.id.progressBar));
        DownloadManager.Request request = manager.getRequest(0);
        assertEquals(Uri.parse("https://cdn.example/v.mp4"), shadowOf(request).getUri());
        assertEquals(new File(folder, "v.mp4").getPath(), shadowOf(request).getDestination().getPath());

        // The file is written before success is reported, because a finished entry is listed only
        // when its file exists.
        file("v.mp4", System.currentTimeMillis());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Wait.until(() -> "v.mp4 downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, prefs.getInt("v.mp4", 0));
        assertEquals("v.mp4", ((TextView) Wait.row(list, 0).findViewById(R.id.name)).getText().toString());

        main.download("https://cdn.example/w.mp4", "w.mp4");
        assertEquals(2, list.getAdapter().getItemCount());
        // The second request, at index 1, fails, so its row is removed and no progress entry is
        // kept.
        shadowOf(manager.getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        Wait.until(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(prefs.contains("w.mp4"));
    }

    @Test
    public void finishedFilesAreListedNewestFirstPlayedSharedAndDeleted() throws Exception {
        File older = file("older.mp4", 1_600_000_000_000L);
        File newer = file("newer.mp4", 1_700_000_000_000L);
        // Only two of the four entries qualify: partial.mp4 stands at 40 rather than 100, and
        // gone.mp4 has no file on disk.
        file("partial.mp4", 1_700_000_000_000L);
        prefs.edit().putInt("older.mp4", 100).putInt("newer.mp4", 100).putInt("partial.mp4", 40)
                .putInt("gone.mp4", 100).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = downloadsView(main).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = Wait.row(list, 0);
        // newer.mp4 has the larger modification time, so it takes row 0 and older.mp4 takes row 1.
        assertEquals("newer.mp4", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("older.mp4", ((TextView) Wait.row(list, 1).findViewById(R.id.name)).getText().toString());

        row.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // Playing opens a content URI from the provider authority rather than a file path, and
        // grants read access to the player.
        assertEquals(FileProvider.getUriForFile(main, "com.peldevia.provider", newer), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.peldevia.provider", stream.getAuthority());

        // The overflow opens a confirmation dialog. Its positive button deletes the file, the
        // preference entry and the row, and leaves other files alone.
        row.findViewById(R.id.more).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !newer.exists());
        assertFalse(prefs.contains("newer.mp4"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(older.exists());
    }
}
