/*
 * Turns the result of a Dailymotion link lookup into the next screen step. Both callbacks close
 * the progress dialog that DownloadActivity showed, and only a success moves on to
 * activity.download.
 */
package com.peldevia.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.peldevia.api.DailymotionDownloader;

class DailymotionDownloadListener implements DailymotionDownloader.Listener {
    final ProgressDialog dialog;
    final DownloadActivity activity;

    DailymotionDownloadListener(DownloadActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String link) {
        dialog.dismiss();

        Toast.makeText(activity, "Starting download", Toast.LENGTH_SHORT).show();
        // A millisecond timestamp keeps file names distinct, so a result at 1234 ms yields
        // dailymotion-1234.mp4.
        String filename = "dailymotion-" + System.currentTimeMillis() + ".mp4";

        activity.download(link, filename);
    }

    @Override
    public void onFailure() {
        dialog.dismiss();

        Toast.makeText(activity, "Unsupported link", Toast.LENGTH_SHORT).show();
    }
}
