/*
 * Bridges a remote metadata provider and the default EventBus in both directions. Provider
 * callbacks become MusicPlaybackState and TrackMetadata posts, and MusicAction events from the bus
 * become media commands. The constructor sets the listeners, acquires the controls, registers on
 * the bus and posts an initial visibility. One cached playing flag is shared by both paths, and
 * release() reverses the setup.
 */
package com.beldezo.ios.remotecontroller.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;

import com.beldezo.ios.remotecontroller.bus.MusicAction;
import com.beldezo.ios.remotecontroller.bus.MusicPlaybackState;
import com.beldezo.ios.remotecontroller.bus.TrackMetadata;
import com.beldezo.ios.remotecontroller.bus.VisibilityBus;
import com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider;
import com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnArtworkChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnMetadataChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener;

import de.greenrobot.event.EventBus;

public class RemoteControlHelperV14 implements OnArtworkChangeListener, OnMetadataChangeListener,
        OnPlaybackStateChangeListener {

    private static final String TAG = RemoteControlHelperV14.class.getCanonicalName();

    private final RemoteMetadataProvider provider;
    /**
     * One instance is changed and reposted on every artwork or metadata callback, so subscribers
     * get the same object each time and untouched fields keep their last values.
     */
    private final TrackMetadata metadata = new TrackMetadata();

    /**
     * Written only by updatePlaybackState and read by handleAction to choose between pause and
     * play.
     */
    private boolean playing = false;
    /**
     * Starts as STOPPED, so an initial STOPPED callback matches it and posts nothing.
     */
    private PlayState state = PlayState.STOPPED;

    public RemoteControlHelperV14(Context context) {
        Log.d(TAG, "RemoteControlHelperV14: init");
        provider = RemoteMetadataProvider.getInstance(context);

        provider.setOnPlaybackStateChangeListener(this);
        provider.setOnArtworkChangeListener(this);
        provider.setOnMetadataChangeListener(this);

        provider.acquireRemoteControls();

        EventBus.getDefault().register(this);

        // Visibility is decided once, from whether a client is active at construction.
        if (provider.isClientActive()) {
            Log.d(TAG, "RemoteControlHelperV14: visibility even");
            EventBus.getDefault().post(VisibilityBus.VISIBLE);
        } else {
            Log.d(TAG, "RemoteControlHelperV14: gone");
            EventBus.getDefault().post(VisibilityBus.GONE);
        }
    }

    private void updatePlaybackState(PlayState state) {
        // Only changes of the raw state post. For example, STOPPED to BUFFERING sets playing and
        // posts PLAYING, BUFFERING to PLAYING posts PLAYING again, and a repeated PLAYING posts
        // nothing.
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
            // The raw library value is stored, not the mapped one, so the comparison above uses
            // library states.
            this.state = state;
        }
    }

    @Override
    public void onPlaybackStateChanged(PlayState playState) {
        Log.d(TAG, "onPlaybackStateChanged:" + playState.name());
        updatePlaybackState(playState);
    }

    @Override
    public void onArtworkChanged(Bitmap bitmap) {
        metadata.setArtwork(bitmap);
        EventBus.getDefault().post(metadata);
    }

    @Override
    public void onMetadataChanged(String artist, String title, String album, String additionalData, long duration) {
        metadata.setArtist(artist);
        metadata.setAlbum(album);
        metadata.setTitle(title);
        EventBus.getDefault().post(metadata);
    }

    // Each command tries the media key event first and falls back to the library command.
    private boolean sendNext() {
        // The library command is sent only if the key event call returns false, and handleAction
        // ignores the result.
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

    /**
     * If no state callback has arrived yet, playing is still false, so PLAY_PAUSE sends play.
     */
    private void handleAction(MusicAction action) {
        switch (action) {
            case PLAY_PAUSE:
                if (playing) {
                    sendPause();
                } else {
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
     * EventBus finds this method by its onEvent name and MusicAction parameter, so it gets each
     * MusicAction posted while the helper is registered.
     */
    public void onEvent(MusicAction action) {
        handleAction(action);
    }

    public void release() {
        // Unregistering first stops actions from reaching controls that are about to be dropped.
        EventBus.getDefault().unregister(this);
        provider.dropRemoteControls(false);
    }
}
