/*
 * Immutable playback details that ResponseParser builds from the server's answer.
 */
package com.bravano.vvportal.multimedia.playback.model;

/**
 * What a player needs to play a book: its id, title, media address and length in seconds.
 */
public class PlaybackInfo {
    public final int bookId;
    public final String title;
    public final String url;
    /**
     * 0 when the answer has no duration, because the parser reads it with optLong.
     */
    public final long duration;

    public PlaybackInfo(int bookId, String title, String url, long duration) {
        this.bookId = bookId;
        this.title = title;
        this.url = url;
        this.duration = duration;
    }
}
