// Stand-in for com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnMetadataChangeListener (RemoteMetadataProvider library).
package com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners;

public interface OnMetadataChangeListener {
    void onMetadataChanged(String artist, String title, String album, String lyricist, long duration);
}
