/*
 * Receives the result of a Twitter link lookup. Both callbacks dismiss the progress dialog that
 * DownloadActivity showed. A success forwards the link and a generated name to activity.download,
 * and a failure keeps the screen open.
 */
package com.peldevia.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.peldevia.api.TwitterDownloader;

class TwitterDownloadListener implements TwitterDownloader.Listener {
    final ProgressDialog dialog;
    final DownloadActivity activity;

    TwitterDownloadListener(DownloadActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String link) {
        dialog.dismiss();

        Toast.makeText(activity, "Starting download", Toast.LENGTH_SHORT).show();
        // A result at 1234 ms gives twitter-1234.mp4; the prefix shows which site produced the
        // file.
        String filename = "twitter-" + System.currentTimeMillis() + ".mp4";

        activity.download(link, filename);
    }

    @Override
    public void onFailure() {
        dialog.dismiss();

        Toast.makeText(activity, "Unsupported link", Toast.LENGTH_SHORT).show();
    }
}
