/*
 * Commands a remote-control client can send to the active media player.
 */
package com.beldezo.ios.remotecontroller.bus;

public enum MusicAction {
    PREVIOUS,
    NEXT,
    PLAY_PAUSE,
}
