/*
 * Tells subscribers whether a remote-control client is active, so its view can be shown or hidden.
 */
package com.beldezo.ios.remotecontroller.bus;

public enum VisibilityBus {
    VISIBLE,
    GONE
}
