/*
 * Sends the video URL as the "url" parameter in a GET to an external page, takes the href of the
 * first anchor with classes btn and btn-download, and strips the "d.php?src=" part so only the
 * link after it remains. Failures return null, which onPostExecute maps to onFailure.
 */
package com.peldevia.api;

import android.os.AsyncTask;

import org.jsoup.Jsoup;

public class TwitterDownloader extends AsyncTask<Void, Void, String> {

    private Listener listener;
    private String url;

    public TwitterDownloader(String url, Listener listener) {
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
            // Example: an href of "d.php?src=X" becomes "X"; replace removes every occurrence of
            // the text, not just one at the start.
            return Jsoup.connect("https://twsaver.com/twitter.php").data("url", url).get().select("a.btn.btn-download")
                    .first().attr("href").replace("d.php?src=", "");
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
