package com.peldevia.data;

import java.io.Serializable;

/**
 * A site shown as a tile on the Home start page. It travels to DownloadActivity as the "site"
 * extra, so it must stay Serializable.
 */
public class Featured implements Serializable {
    private int logo;
    private Site site;

    /**
     * logo is a drawable resource id. Site is an enum, so it serializes along with the tile.
     */
    public Featured(int logo, Site site) {
        this.logo = logo;
        this.site = site;
    }

    public int getLogo() {
        return logo;
    }

    public Site getSite() {
        return site;
    }
}
