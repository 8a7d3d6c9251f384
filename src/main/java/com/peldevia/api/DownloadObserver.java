/*
 * Watches one DownloadManager entry on a background thread until it ends, then gives the Listener
 * STATUS_SUCCESS or STATUS_FAILURE on the main thread. Each pass opens a fresh query cursor
 * filtered by the id, reads the status of the first row, and closes the cursor before the next
 * pass or exit. Any exception ends the watch as failure.
 */
package com.peldevia.api;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

public class DownloadObserver extends AsyncTask<Void, Void, String> {
    public static final String STATUS_SUCCESS = "success", STATUS_FAILURE = "failure";
    private long downloadId;
    private Listener listener;
    private Context context;

    public DownloadObserver(Context context, long downloadId, Listener listener) {
        this.context = context;
        this.downloadId = downloadId;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result;
        Cursor cursor = null;

        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // Pending, running and paused statuses match neither check, so the loop queries again
            // straight away with no pause between passes.
            while(true) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                cursor = downloadManager.query(query);
                // For an unknown id the cursor is empty, moveToFirst fails and getInt throws,
                // which the catch reports as failure.
                cursor.moveToFirst();
                if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    result = STATUS_SUCCESS;
                    cursor.close();
                    break;
                }
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    result = STATUS_FAILURE;
                    cursor.close();
                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            // An exception can come between the query and a close call, so the cursor is closed
            // here as well.
            if (cursor != null) cursor.close();
            result = STATUS_FAILURE;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(result != null){
            listener.onResult(result);
        }
    }

    public interface Listener {
        void onResult(String status);
    }
}
