/*
 * Mutable holder for a track's title, artist, album, artwork, duration and description. The
 * helpers keep one instance each and post it on the event bus after changing it.
 */
package com.beldezo.ios.remotecontroller.bus;

import android.graphics.Bitmap;

public class TrackMetadata {

    private String title;
    private String artist;
    private String album;
    private Bitmap artwork;
    private long duration;
    /**
     * Defaults to an empty string rather than null, and neither constructor sets it.
     */
    private String description = "";

    public TrackMetadata() {}

    /**
     * Leaves description at its empty default.
     */
    public TrackMetadata(String title, String artist, String album, Bitmap artwork, long duration) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.artwork = artwork;
        this.duration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtwork(Bitmap artwork) {
        this.artwork = artwork;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public Bitmap getArtwork() {
        return artwork;
    }

    /**
     * The field has no setter, so only the five-argument constructor can give it a value;
     * otherwise it stays 0.
     */
    public long getDuration() {
        return duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
