/*
 * Receives the result of a TikTok link lookup and closes DownloadActivity's progress dialog either
 * way. A success names the file and passes it with the link to activity.download, and a failure
 * shows a toast.
 */
package com.peldevia.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.peldevia.api.TikTokDownloader;

class TikTokDownloadListener implements TikTokDownloader.Listener {
    final ProgressDialog dialog;
    final DownloadActivity activity;

    TikTokDownloadListener(DownloadActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String link) {
        // Dismissing first ensures the dialog is gone before download finishes the activity.
        dialog.dismiss();

        Toast.makeText(activity, "Starting download", Toast.LENGTH_SHORT).show();
        String filename = "tiktok-" + System.currentTimeMillis() + ".mp4";

        activity.download(link, filename);
    }

    @Override
    public void onFailure() {
        dialog.dismiss();

        Toast.makeText(activity, "Unsupported link", Toast.LENGTH_SHORT).show();
    }
}
