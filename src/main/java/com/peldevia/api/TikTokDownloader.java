/*
 * Gets a direct download link for one video URL from an external page through a GET with a "url"
 * parameter, taking the href of the first anchor with all the classes in the selector. Any
 * exception leaves the link null, and onPostExecute sends null to onFailure and anything else to
 * onSuccess.
 */
package com.peldevia.api;

import android.os.AsyncTask;

import org.jsoup.Jsoup;

public class TikTokDownloader extends AsyncTask<Void, Void, String> {
    private Listener listener;
    private String url;

    public TikTokDownloader(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess(String downloadUrl);

        void onFailure();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String downloadLink;
        // When no anchor matches, first() returns null and attr throws, which the catch turns into
        // null.
        try {
            // The page URL is encoded into the query.
            downloadLink = Jsoup.connect("https://ttdown.org/").data("url", url).get().select("a.btn.btn-danger.mr-1.mb-1")
                    .first().attr("href");
        } catch (Exception e) {
            e.printStackTrace();
            downloadLink = null;
        }
        return downloadLink;
    }

    @Override
    protected void onPostExecute(String downloadUrl) {
        super.onPostExecute(downloadUrl);
        if (downloadUrl == null) {
            listener.onFailure();
        } else {
            listener.onSuccess(downloadUrl);
        }
    }
}
