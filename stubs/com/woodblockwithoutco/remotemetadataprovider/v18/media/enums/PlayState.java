// Stand-in for com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.PlayState (RemoteMetadataProvider library): the playback states the helper names.
package com.woodblockwithoutco.remotemetadataprovider.v18.media.enums;

public enum PlayState {
    STOPPED, PAUSED, PLAYING, BUFFERING, FAST_FORWARDING, REWINDING, SKIPPING_FORWARDS, SKIPPING_BACKWARDS
}
