/*
 * Receives the result of an Instagram link lookup. It dismisses the progress dialog that
 * DownloadActivity showed, then either continues to activity.download or reports an unsupported
 * link.
 */
package com.peldevia.activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.peldevia.api.InstagramDownloader;

class InstagramDownloadListener implements InstagramDownloader.Listener {
    final ProgressDialog dialog;
    final DownloadActivity activity;

    InstagramDownloadListener(DownloadActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String link) {
        // Records the resolved link under the downloader's tag before the activity finishes.
        Log.d("InstagramDownloader", link);

        dialog.dismiss();

        Toast.makeText(activity, "Starting download", Toast.LENGTH_SHORT).show();
        // For example, a result at 1234 ms gives instagram-1234.mp4.
        String filename = "instagram-" + System.currentTimeMillis() + ".mp4";

        activity.download(link, filename);
    }

    @Override
    public void onFailure() {
        dialog.dismiss();

        Toast.makeText(activity, "Unsupported link", Toast.LENGTH_SHORT).show();
    }
}
