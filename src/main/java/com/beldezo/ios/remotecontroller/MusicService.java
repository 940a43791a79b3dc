/*
 * Tracks the active media session from a notification listener and relays it over EventBus.
 * onStartCommand finds a playing or paused controller, registers sessionCallback on it and posts
 * the current track and state. After that, the callback posts state and metadata changes, and
 * positionUpdater posts the position each second while playing. MusicAction events from the bus
 * drive the controller's transport controls. The fields mediaController, playbackState,
 * playingOrPaused and currentTrack are shared by these paths. onStartCommand must register the bus
 * and callback and sync the state before its posts, because playingOrPaused gates them.
 */
package com.beldezo.ios.remotecontroller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import com.beldezo.ios.remotecontroller.bus.MusicAction;
import com.beldezo.ios.remotecontroller.bus.MusicPlaybackState;
import com.beldezo.ios.remotecontroller.bus.PlaybackPosition;
import com.beldezo.ios.remotecontroller.bus.TrackMetadata;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MusicService extends NotificationListenerService {
    private String tag = "MusicService";
    private MediaController mediaController;
    private MediaController.TransportControls transportControls;
    private boolean playingOrPaused;
    /**
     * Static, so one Handler and its pending position ticks are shared by every instance of the
     * service; session callbacks are delivered through it too.
     */
    private static Handler handler = new Handler();

    private MusicPlaybackState playbackState = MusicPlaybackState.STOPPED;
    private MediaSessionManager sessionManager;

    private TrackMetadata currentTrack;
    /**
     * Each run reads the controller's current position, posts it and schedules itself again 1000
     * ms later. The chain ends when the controller or its playback state is null, or when
     * applyPlaybackState removes it on PAUSED or STOPPED.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            PlaybackPosition playbackPosition = new PlaybackPosition();
            if (mediaController != null) {
                if (mediaController.getPlaybackState() != null) {
                    playbackPosition.setPosition(mediaController.getPlaybackState().getPosition());
                    EventBus.getDefault().post(playbackPosition);
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    private MediaController.Callback sessionCallback = new MediaController.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // Stops MusicAction delivery once the session ends; registerEventBus in the next
            // onStartCommand subscribes the service again.
            EventBus.getDefault().unregister(MusicService.this);
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // applyPlaybackState also sets playingOrPaused and playbackState and may cancel the position
            // tick; it runs again below to get the posted value, which is the same for the same
            // state.
            if (applyPlaybackState(state.getState())==MusicPlaybackState.PLAYING)
                startPositionUpdates();
            else
                handler.removeCallbacks(positionUpdater);
            EventBus.getDefault().post(applyPlaybackState(state.getState()));
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            // buildTrackInfo has already stored the new track in currentTrack; null metadata
            // yields the placeholder track.
            currentTrack = buildTrackInfo(metadata);
            EventBus.getDefault().post(currentTrack);
        }

        @Override
        public void onQueueChanged(List<MediaSession.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        @Override
        public void onQueueTitleChanged(CharSequence title) {
            super.onQueueTitleChanged(title);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
        }

        @Override
        public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }
    };

    /**
     * Reads the secure setting that lists enabled notification listeners and checks that it
     * contains this service's flattened component name; a null setting gives false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, MusicService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return !((flat == null) || !flat.contains(cn.flattenToString()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without listener access nothing is set up, though START_STICKY is still returned.
        if (isNotificationListenerEnabled(this)) {
            // A bound listener may start again with another session, so the old one is left.
            if (mediaController != null)
                mediaController.unregisterCallback(sessionCallback);
            mediaController = null;
            registerEventBus();
            sessionManager = getSessionManager();
            // May be null when no session is playing or paused; each of the following steps skips
            // a null controller.
            mediaController = findActiveController();
            registerSessionCallback(mediaController);
            // Sets playingOrPaused, which gates the track post and startPositionUpdates below.
            syncPlaybackState(mediaController);
            if (mediaController != null)
                currentTrack = buildTrackInfo(mediaController.getMetadata());
            // The track is posted only for a playing or paused session. The state is posted
            // whenever it is set, which on a first start without a session is the initial STOPPED.
            if (playingOrPaused) {
                if (currentTrack != null)
                    EventBus.getDefault().post(currentTrack);
            }
            if (playbackState != null)
                EventBus.getDefault().post(playbackState);
            startPositionUpdates();
        }
        return START_STICKY;
    }

    private void startPositionUpdates() {
        // Schedules the first tick 1000 ms out, only while the controller reports a state that
        // maps to PLAYING. A pending tick is dropped first, so only one tick chain runs.
        handler.removeCallbacks(positionUpdater);
        if (playingOrPaused) {
            // The controller's state is re-read here through applyPlaybackState, which also
            // rewrites playbackState and playingOrPaused.
            if (mediaController != null)
            if (applyPlaybackState(mediaController.getPlaybackState().getState())==MusicPlaybackState.PLAYING)
                handler.postDelayed(positionUpdater, 1000);
        }
    }

    private void registerSessionCallback(MediaController controller) {
        if (controller != null) {
            // Callbacks arrive on the shared handler; the transport controls are kept so onEvent
            // acts on this same session.
            controller.registerCallback(sessionCallback, handler);
            transportControls = controller.getTransportControls();
        }
    }

    private void syncPlaybackState(MediaController controller) {
        if (controller != null) {
            // Called only for its side effects on playingOrPaused and playbackState.
            applyPlaybackState(controller.getPlaybackState().getState());
        }
    }

    private MediaSessionManager getSessionManager() {
        // Fetched lazily; the caller stores the result, so later calls return the cached manager.
        if (sessionManager == null) {
            return (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        } else {
            return sessionManager;
        }
    }

    /**
     * EventBus subscriber; transportControls is set only once a controller has been found, and
     * actions before that are ignored.
     */
    public void onEvent(MusicAction action) {
        if (transportControls == null) return;
        switch (action) {
            case NEXT:
                transportControls.skipToNext();
                break;
            case PREVIOUS:
                transportControls.skipToPrevious();
                break;
            case PLAY_PAUSE:
                // The toggle uses the cached state: only PAUSED sends play, while PLAYING or
                // STOPPED sends pause. The state is flipped at once so a second press toggles
                // back, and the next onPlaybackStateChanged overwrites it with the session's
                // reported state.
                if (playbackState == MusicPlaybackState.PAUSED) {
                    transportControls.play();
                    this.playbackState = MusicPlaybackState.PLAYING;
                } else {
                    transportControls.pause();
                    this.playbackState = MusicPlaybackState.PAUSED;
                }
                break;
        }
    }

    private List<MediaController> getActiveSessions() {
        // The session manager requires this component to be an enabled notification listener,
        // which onStartCommand checks before this call is reached.
        return sessionManager.getActiveSessions(new ComponentName(this, MusicService.class));
    }

    /**
     * Returns the first controller, in the manager's list order, whose state is exactly PLAYING or
     * PAUSED. Buffering and the other states that applyPlaybackState treats as PLAYING are not
     * picked, and an empty list or no match gives null.
     */
    private MediaController findActiveController() {
        List<MediaController> controllers = getActiveSessions();
        if (controllers.size() > 0) {
            for (MediaController controller : controllers) {
                if (controller != null) {
                    if (controller.getPlaybackState() != null) {
                        if (controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING || controller.getPlaybackState().getState() == PlaybackState.STATE_PAUSED) {
                            return controller;
                        }
                    }
                }
            }
        }
        return null;

    }

    @Override
    public void onDestroy() {
        // Drops the bus registration, the session callback and any pending position tick before
        // the listener is destroyed.
        unregisterListeners();
        super.onDestroy();
    }

    /**
     * Builds the track from session metadata and also stores it in currentTrack. Album art comes
     * from METADATA_KEY_ALBUM_ART, falling back to METADATA_KEY_ART when that bitmap is missing.
     * Null metadata gives a placeholder titled "Music Player" with no art and duration 0.
     */
    private TrackMetadata buildTrackInfo(MediaMetadata metadata) {
        Bitmap albumArt = null;
        if (metadata != null) {
            if (!("android.media.metadata.ALBUM_ART").equals("")) {
                albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);

                if (albumArt == null) {
                    // Check for a fallback to android.media.metadata.ART
                    if (!(MediaMetadata.METADATA_KEY_ART).equals("")) {
                        albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    }
                }
            }
            // getLong and getString give 0 or null for keys the player did not set, so a track can
            // carry a 0 duration or a null title.
            long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            String songTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            this.currentTrack = new TrackMetadata(songTitle, artist, album, albumArt, duration);
        } else {
            this.currentTrack = new TrackMetadata("Music Player","unknown artist","",null,0);
        }
        // The description is the controlling app's package name; without a controller it is not
        // set.
        if (mediaController != null)
        currentTrack.setDescription(mediaController.getPackageName());
        return this.currentTrack;
    }

    private void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        if (mediaController != null)
            mediaController.unregisterCallback(sessionCallback);
        handler.removeCallbacks(positionUpdater);
    }

    private void registerEventBus() {
        // EventBus throws on a second registration of the same subscriber, and onStartCommand can
        // run many times, so registration is skipped when already present.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Maps a PlaybackState code to the bus state and sets playingOrPaused, which PAUSED keeps true;
     * buffering, skipping either way, fast-forward and rewind count as PLAYING; every other code is
     * STOPPED. Position updates are cancelled for PAUSED and STOPPED.
     */
    public MusicPlaybackState applyPlaybackState(int playbackState) {
        // For example, STATE_BUFFERING gives PLAYING and leaves the tick running, STATE_PAUSED
        // gives PAUSED with playingOrPaused still true, and STATE_NONE or STATE_ERROR gives
        // STOPPED.
        MusicPlaybackState playState = MusicPlaybackState.STOPPED;
        if (playbackState == PlaybackState.STATE_PAUSED) {
            playingOrPaused = true;
            playState = MusicPlaybackState.PAUSED;
            handler.removeCallbacks(positionUpdater);
        } else {
            if (playbackState == PlaybackState.STATE_PLAYING
                    || playbackState == PlaybackState.STATE_BUFFERING
                    || playbackState == PlaybackState.STATE_SKIPPING_TO_NEXT
                    || playbackState == PlaybackState.STATE_SKIPPING_TO_PREVIOUS
                    || playbackState == PlaybackState.STATE_FAST_FORWARDING
                    || playbackState == PlaybackState.STATE_REWINDING) {
                playingOrPaused = true;
                playState = MusicPlaybackState.PLAYING;
            } else {

                playingOrPaused = false;
                playState = MusicPlaybackState.STOPPED;
                handler.removeCallbacks(positionUpdater);
            }
        }
        // Stored so onEvent's play/pause toggle and the posts in onStartCommand see the latest
        // mapping.
        this.playbackState = playState;
        return this.playbackState;
    }


}
