/*
 * Looks up a direct download link for one video URL by sending it as the "url" form field in a
 * POST to an external downloader page. The link is the href of the first anchor inside the
 * paragraph with id sdlink. Any failure returns null, and onPostExecute maps null to onFailure and
 * anything else to onSuccess.
 */
package com.peldevia.api;

import android.os.AsyncTask;

import org.jsoup.Jsoup;

public class FacebookDownloader extends AsyncTask<Void, Void, String> {
    private Listener listener;
    private String url;

    public FacebookDownloader(String url, Listener listener) {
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
            // If either element is missing, first() returns null and the next call throws, so the
            // catch returns null.
            return Jsoup.connect("https://www.getfvid.com/downloader").data("url", url).post().select("p#sdlink").first()
                    .select("a").first().attr("href");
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
