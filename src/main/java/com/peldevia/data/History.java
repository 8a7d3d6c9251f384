package com.peldevia.data;

/**
 * One entry of the "histories" preferences: the key is the URL, the value the page title.
 */
public class History {
    private String name;
    private String url;

    /**
     * name is the page title the WebView reported when loading finished, and url is its key.
     */
    public History(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
