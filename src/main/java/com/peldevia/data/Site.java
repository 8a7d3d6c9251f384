/*
 * Declares seven site constants, six named sites plus GENERIC, with no fields or behavior.
 */
package com.peldevia.data;

public enum Site {
    INSTAGRAM, FACEBOOK, TWITTER, DAILYMOTION, TIKTOK, PINTEREST, GENERIC
}
