package com.peldevia.data;

/**
 * One entry of the "bookmarks" preferences: the key is the URL, the value the name.
 */
public class Bookmark {
    private String name;
    private String url;

    /**
     * The name is the stored page title, and the url is the preference key it is stored under.
     */
    public Bookmark(String name, String url) {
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
