/*
 * Receives the result of a Facebook link lookup. Both callbacks close the progress dialog that
 * DownloadActivity showed. A success hands the link on to activity.download, and a failure leaves
 * the activity open with a toast.
 */
package com.peldevia.activity;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.peldevia.api.FacebookDownloader;

class FacebookDownloadListener implements FacebookDownloader.Listener {
    final ProgressDialog dialog;
    final DownloadActivity activity;

    FacebookDownloadListener(DownloadActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String link) {
        dialog.dismiss();

        Toast.makeText(activity, "Starting download", Toast.LENGTH_SHORT).show();
        // A result at 1234 ms gives facebook-1234.mp4.
        String filename = "facebook-" + System.currentTimeMillis() + ".mp4";

        activity.download(link, filename);
    }

    @Override
    public void onFailure() {
        dialog.dismiss();

        Toast.makeText(activity, "Unsupported link", Toast.LENGTH_SHORT).show();
    }
}
