/*
 * Does the same bridging as the V14 helper, but against the library's v18 API. Provider callbacks
 * become MusicPlaybackState and TrackMetadata posts, and MusicAction events become media commands.
 * Unlike V14, it acquires the controls with a caller-given duration and position and turns on
 * position sync. It posts VISIBLE only when a client is active and a playing state has already
 * been recorded. The cached playing flag links the callback path and the action path.
 */
package com.beldezo.ios.remotecontroller.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;

import com.beldezo.ios.remotecontroller.bus.MusicAction;
import com.beldezo.ios.remotecontroller.bus.MusicPlaybackState;
import com.beldezo.ios.remotecontroller.bus.TrackMetadata;
import com.beldezo.ios.remotecontroller.bus.VisibilityBus;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.RemoteMetadataProvider;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnArtworkChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnMetadataChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.v18.media.listeners.OnPlaybackStateChangeListener;

import de.greenrobot.event.EventBus;

/**
 * Only suppresses lint for API 18 calls and does not stop construction on older versions.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RemoteControlHelperV18 implements OnArtworkChangeListener, OnMetadataChangeListener,
        OnPlaybackStateChangeListener {

    private final RemoteMetadataProvider provider;
    /**
     * One shared instance is changed and reposted, so earlier field values carry over between
     * posts.
     */
    private final TrackMetadata metadata = new TrackMetadata();

    private boolean playing = false;
    /**
     * Starts as STOPPED, so an initial STOPPED callback is treated as no change.
     */
    private PlayState state = PlayState.STOPPED;

    public RemoteControlHelperV18(Context context, int duration, int position) {
        provider = RemoteMetadataProvider.getInstance(context);
        provider.setOnPlaybackStateChangeListener(this);
        provider.setOnArtworkChangeListener(this);
        provider.setOnMetadataChangeListener(this);

        // The constructor's int duration and position are widened to whatever types
        // acquireRemoteControls accepts.
        provider.acquireRemoteControls(duration, position);

        provider.setPlaybackPositionSyncEnabled(true);
        EventBus.getDefault().register(this);

        // playing is still false here unless a state callback has already run, and in that case
        // GONE is posted even when a client is active.
        if (provider.isClientActive() && playing) {
            EventBus.getDefault().post(VisibilityBus.VISIBLE);
        }else {
            EventBus.getDefault().post(VisibilityBus.GONE);
        }
    }

    private void updatePlaybackState(PlayState state) {
        // Posts only on a change of the raw state. For example, PAUSED to REWINDING posts PLAYING
        // and sets playing, and REWINDING to PLAYING posts PLAYING again.
        if (state != this.state) {

            switch (state) {
                case PLAYING:
                case BUFFERING:
                case FAST_FORWARDING:
                case REWINDING:
                case SKIPPING_FORWARDS:
                case SKIPPING_BACKWARDS:
                    playing = true;
                    EventBus.getDefault().post(MusicPlaybackState.PLAYING);
                    break;
                case PAUSED:
                    playing = false;
                    EventBus.getDefault().post(MusicPlaybackState.PAUSED);
                    break;
                default:
                    playing = false;
                    EventBus.getDefault().post(MusicPlaybackState.STOPPED);
            }
            // The raw state is stored so the next comparison uses library values.
            this.state = state;
        }
    }

    @Override
    public void onPlaybackStateChanged(PlayState playState, long currentPosition, float playSpeed) {
        updatePlaybackState(playState);
    }

    @Override
    public void onArtworkChanged(Bitmap bitmap) {
        metadata.setArtwork(bitmap);
        EventBus.getDefault().post(metadata);
    }

    @Override
    public void onMetadataChanged(String artist, String title, String album, String lyricist, long duration) {
        metadata.setArtist(artist);
        metadata.setAlbum(album);
        metadata.setTitle(title);
        EventBus.getDefault().post(metadata);
    }

    // Each command tries the media key event first and falls back to the library command.
    private boolean sendNext() {
        // The short-circuit sends the library command only when the key event call returns false.
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_NEXT) || provider.sendMediaCommand(MediaCommand.NEXT);
    }

    private boolean sendPrevious() {
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PREVIOUS) || provider.sendMediaCommand(MediaCommand.PREVIOUS);
    }

    private boolean sendPlay() {
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PLAY) || provider.sendMediaCommand(MediaCommand.PLAY);
    }

    private boolean sendPause() {
        return provider.sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PAUSE) || provider.sendMediaCommand(MediaCommand.PAUSE);
    }

    private void handleAction(MusicAction action) {
        switch (action) {
            case PLAY_PAUSE:
                // Relies on the cached flag, so PLAY_PAUSE sends play before any state callback
                // arrives.
                if (playing) {
                    sendPause();
                }else {
                    sendPlay();
                }
                break;
            case NEXT:
                sendNext();
                break;
            case PREVIOUS:
                sendPrevious();
                break;
        }
    }

    /**
     * Called by EventBus for each MusicAction posted while the helper is registered.
     */
    public void onEvent(MusicAction action) {
        handleAction(action);
    }


    public void release() {
        // Removes the bus subscription before dropping the controls, so no action reaches a
        // released provider.
        EventBus.getDefault().unregister(this);
        provider.dropRemoteControls(false);
    }
}
