package com.peldevia.data;

import android.os.Environment;

import java.io.File;

/**
 * One file of the Downloads list; progress 100 means finished.
 */
public class Download {
    /**
     * The public Downloads folder, where DownloadsFragment.download asks DownloadManager to save.
     */
    public static final String DOWNLOAD_DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    private String fileName;
    private int progress;

    /**
     * Any progress below 100 marks a file that has not finished.
     */
    public Download(String fileName, int progress) {
        this.fileName = fileName;
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Joins the folder and the name with the platform separator, so "v.mp4" becomes
     * DOWNLOAD_DIRECTORY + "/v.mp4".
     */
    public String getPath() {
        return DOWNLOAD_DIRECTORY + File.separator + fileName;
    }
}
