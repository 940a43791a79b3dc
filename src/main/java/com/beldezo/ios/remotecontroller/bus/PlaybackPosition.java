/*
 * Mutable holder for one playback position, stored as a long and read and written through its
 * accessors.
 */
package com.beldezo.ios.remotecontroller.bus;

public class PlaybackPosition {

    private long position;

    public PlaybackPosition() {
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
