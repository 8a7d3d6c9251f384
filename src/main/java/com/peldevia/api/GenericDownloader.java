/*
 * Fetches the page at the given URL and returns the first link in its HTML that contains ".mp4".
 * extractUrls scans the serialized document with a regex and keeps matches containing ".mp4" in
 * page order; doInBackground takes index 0. With no such link, get(0) throws, the catch leaves
 * downloadUrl null, and onPostExecute calls onFailure.
 */
package com.peldevia.api;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class GenericDownloader extends AsyncTask<Void, Void, String> {
    private Listener listener;
    private String url;

    public GenericDownloader(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String downloadUrl = null;
        try {
            Document document = Jsoup.connect(url).get();
            if (document == null) {
                return null;
            }
            // toString serializes the whole HTML, so links in attributes and in inline scripts are
            // both searched.
            downloadUrl = extractUrls(document.toString()).get(0);
        } catch (Exception e) {
            e.printStackTrace();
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

    private List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();
        // A listed scheme, a colon, one or more "//" or backslashes, then a run of allowed
        // characters; the escaped plus followed by "-=" forms a range from '+' to '=', which adds
        // digits, comma, period, slash, colon, semicolon and '<'. A double quote is not allowed,
        // so a link in an attribute value ends at its closing quote.
        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input);
        while (matcher.find()){
            result.add(input.substring(matcher.start(0), matcher.end(0)));
        }

        List<String> mp4Links = new ArrayList<>();
        for (String link: result){
            // contains rather than endsWith, so a link with a query string after ".mp4" is still
            // kept.
            if (link.contains(".mp4")){
                mp4Links.add(link);
            }
        }
        return mp4Links;
    }

    public interface Listener {
        void onSuccess(String downloadUrl);

        void onFailure();
    }
}
