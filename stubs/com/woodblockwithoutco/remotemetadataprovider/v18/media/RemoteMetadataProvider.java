// Stand-in for com.woodblockwithoutco.remotemetadataprovider.v18.media.RemoteMetadataProvider
// (RemoteMetadataProvider library). Media key commands and whether a client is active are handed
// to the library's media.RemoteMetadataProvider, which sends the keys and reads whether music is
// playing. The platform gives other apps no track metadata or artwork here, so only the playing
// state is reported (PLAYING, when music plays as controls are acquired).
package com.woodblockwithoutco.remotemetadataprovider.v18.media;

import android.content.Context;

import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnArtworkChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnMetadataChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnPlaybackStateChangeListener;

public final class RemoteMetadataProvider {

    private final com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider platform;
    private OnPlaybackStateChangeListener playbackListener;

    private RemoteMetadataProvider(Context context) {
        platform = com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider.getInstance(context);
    }

    public static RemoteMetadataProvider getInstance(Context context) {
        return new RemoteMetadataProvider(context);
    }

    public void setOnPlaybackStateChangeListener(OnPlaybackStateChangeListener listener) {
        playbackListener = listener;
    }

    // Never called: the platform gives no artwork here.
    public void setOnArtworkChangeListener(OnArtworkChangeListener listener) {
    }

    // Never called: the platform gives no metadata here.
    public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
    }

    // duration is not used: the platform gives no track to apply it to.
    public void acquireRemoteControls(int duration, int position) {
        if (playbackListener != null && isClientActive()) {
            playbackListener.onPlaybackStateChanged(PlayState.PLAYING, position, 1f);
        }
    }

    // Nothing to sync: the platform gives no playback position here.
    public void setPlaybackPositionSyncEnabled(boolean enabled) {
    }

    public boolean isClientActive() {
        return platform.isClientActive();
    }

    public boolean sendMediaCommand(int keyCode) {
        return platform.sendMediaCommand(keyCode);
    }

    // Both command enums hold the same constants, so the platform's mapping to media keys serves.
    public boolean sendMediaCommand(MediaCommand command) {
        return platform.sendMediaCommand(
                com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand.valueOf(command.name()));
    }

    public void dropRemoteControls(boolean destroyRemoteControls) {
        playbackListener = null;
    }
}
