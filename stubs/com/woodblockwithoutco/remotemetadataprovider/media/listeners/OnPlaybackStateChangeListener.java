// Stand-in for com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener (RemoteMetadataProvider library).
package com.woodblockwithoutco.remotemetadataprovider.media.listeners;

import com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState;

public interface OnPlaybackStateChangeListener {
    void onPlaybackStateChanged(PlayState playState);
}
