/*
 * Gets a download link for one video URL by posting it as the "url" form field to an external
 * page. It takes the first anchor in the first paragraph with class card-text and adds the site
 * root in front of its href to make the link absolute. Any exception returns null, which
 * onPostExecute reports as onFailure.
 */
package com.peldevia.api;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class InstagramDownloader extends AsyncTask<Void, Void, String> {

    private Listener listener;
    private String url;

    public InstagramDownloader(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess(String downloadUrl);

        void onFailure();
    }

    @Override
    protected String doInBackground(Void... voids) {
        String downloadUrl = null;
        try {
            // A missing element makes the chain throw, and the catch turns that into null, which
            // means failure.
            Element downloadLink = Jsoup.connect("https://www.10insta.net/#grid-gallery").data("url", url)
                    .post().select("p.card-text").first()
                    .select("a").first();
            // The href on that page is relative, so the site root is added; an anchor without href
            // still yields the bare root, which counts as success.
            downloadUrl = "https://www.10insta.net/" + downloadLink.attr("href");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return downloadUrl;
    }

    @Override
    protected void onPostExecute(String downloadUrl) {
        super.onPostExecute(downloadUrl);
        if(downloadUrl == null){
            listener.onFailure();
        } else {
            listener.onSuccess(downloadUrl);
        }
    }
}
