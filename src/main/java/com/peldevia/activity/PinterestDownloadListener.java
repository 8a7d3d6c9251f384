/*
 * Receives the result of a Pinterest link lookup. Both callbacks first close the progress dialog
 * that DownloadActivity showed, and a success passes the link and a timestamped .mp4 name on to
 * activity.download.
 */
package com.peldevia.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.peldevia.api.PinterestDownloader;

class PinterestDownloadListener implements PinterestDownloader.Listener {
    final ProgressDialog dialog;
    final DownloadActivity activity;

    PinterestDownloadListener(DownloadActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String link) {
        dialog.dismiss();

        Toast.makeText(activity, "Starting download", Toast.LENGTH_SHORT).show();
        String filename = "pinterest-" + System.currentTimeMillis() + ".mp4";

        activity.download(link, filename);
    }

    @Override
    public void onFailure() {
        // Only the toast follows, so DownloadActivity stays open and the link can be edited and
        // tried again.
        dialog.dismiss();

        Toast.makeText(activity, "Unsupported link", Toast.LENGTH_SHORT).show();
    }
}
