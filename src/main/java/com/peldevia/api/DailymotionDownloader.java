/*
 * Asks an external link page for a direct download link for one video URL, then reports to its
 * Listener on the main thread. doInBackground sends the URL as the "url" query parameter of a GET
 * and takes the href of the first matching anchor. Any exception becomes null, which onPostExecute
 * turns into onFailure.
 */
package com.peldevia.api;

import android.os.AsyncTask;

import org.jsoup.Jsoup;

public class DailymotionDownloader extends AsyncTask<Void, Void, String> {
    private Listener listener;
    private String url;

    public DailymotionDownloader(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess(String url);

        void onFailure();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // If no anchor matches, first() gives null and attr throws, ending as null; an anchor
            // without href gives an empty string, which goes to onSuccess.
            return Jsoup.connect("http://topvideodownloader.com/").data("url", url)
                    .get().select("a.vd-down.btn.btn-default.btn-download").first()
                    .attr("href");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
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
