/*
 * Carries the outcome of a GenericDownloader run started from the Home browser: success closes the
 * dialog and hands the resolved link to MainActivity.download, while failure closes it and only
 * shows a toast.
 */
package com.peldevia.fragment;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.peldevia.activity.MainActivity;
import com.peldevia.api.GenericDownloader;

/**
 * Relays GenericDownloader results for the page shown in Home to MainActivity.download and
 * dismisses the progress dialog in both outcomes.
 */
class GenericDownloadListener implements GenericDownloader.Listener {
    final ProgressDialog dialog;
    final MainActivity activity;

    GenericDownloadListener(MainActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String link) {
        dialog.dismiss();

        Toast.makeText(activity, "Starting download", Toast.LENGTH_SHORT).show();
        // The file name is not taken from the link; it is built from the current millisecond
        // count, giving names such as generic-12345.mp4.
        String filename = "generic-" + System.currentTimeMillis() + ".mp4";

        activity.download(link, filename);
    }

    @Override
    public void onFailure() {
        dialog.dismiss();

        Toast.makeText(activity, "Unsupported link", Toast.LENGTH_SHORT).show();
    }
}
