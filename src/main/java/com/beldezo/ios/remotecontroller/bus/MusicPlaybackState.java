/*
 * Coarse playback states that the helper classes post after mapping the library's play states.
 */
package com.beldezo.ios.remotecontroller.bus;

public enum MusicPlaybackState {
    PLAYING,
    PAUSED,
    STOPPED
}
