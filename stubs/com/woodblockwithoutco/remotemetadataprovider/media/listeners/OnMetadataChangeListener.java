// Stand-in for com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnMetadataChangeListener (RemoteMetadataProvider library).
package com.woodblockwithoutco.remotemetadataprovider.media.listeners;

public interface OnMetadataChangeListener {
    void onMetadataChanged(String artist, String title, String album, String additionalData, long duration);
}
