/*
 * Gives RemoteController's client update listener a local name, adding no methods of its own.
 */
package com.beldezo.ios.remotecontroller;

public interface RemoteClientListener  extends android.media.RemoteController.OnClientUpdateListener {
}
