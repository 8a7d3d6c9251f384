/*
 * Sends the video URL as the "url" query parameter in a GET to an external result page and takes
 * the href of the first anchor with class download. The site origin is put in front because that
 * href is treated as a path. Failures return null, which onPostExecute turns into onFailure.
 */
package com.peldevia.api;

import android.os.AsyncTask;

import org.jsoup.Jsoup;

public class PinterestDownloader extends AsyncTask<Void, Void, String> {
    private Listener listener;
    private String url;

    public PinterestDownloader(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }


    public interface Listener {
        void onSuccess(String downloadUrl);

        void onFailure();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // The concatenation always yields a non-null string once the chain succeeds, so only
            // an exception leads to onFailure.
            return "https://catch.tube" + Jsoup.connect("https://catch.tube/result").data("url", url).get()
                    .select("a.download")
                    .first().attr("href");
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
