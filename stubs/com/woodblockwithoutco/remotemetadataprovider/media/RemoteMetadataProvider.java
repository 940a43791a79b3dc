// Stand-in for com.woodblockwithoutco.remotemetadataprovider.media.RemoteMetadataProvider
// (RemoteMetadataProvider library). It hands on to the platform: commands go out as media key
// events, key down and then up. From API 19 they go through AudioManager.dispatchMediaKeyEvent;
// before it, each goes out as an ordered ACTION_MEDIA_BUTTON broadcast carrying the KeyEvent.
// Whether a client is active is whether music is playing. The platform gives other apps no track
// metadata or artwork here, so only the playing state is reported (PLAYING, when music plays as
// controls are acquired).
package com.woodblockwithoutco.remotemetadataprovider.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.woodblockwithoutco.remotemetadataprovider.media.enums.MediaCommand;
import com.woodblockwithoutco.remotemetadataprovider.media.enums.PlayState;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnArtworkChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnMetadataChangeListener;
import com.woodblockwithoutco.remotemetadataprovider.media.listeners.OnPlaybackStateChangeListener;

public final class RemoteMetadataProvider {

    private final Context context;
    private final AudioManager audioManager;
    private OnPlaybackStateChangeListener playbackListener;

    private RemoteMetadataProvider(Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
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

    public void acquireRemoteControls() {
        if (playbackListener != null && audioManager.isMusicActive()) {
            playbackListener.onPlaybackStateChanged(PlayState.PLAYING);
        }
    }

    public boolean isClientActive() {
        return audioManager.isMusicActive();
    }

    public boolean sendMediaCommand(int keyCode) {
        long now = SystemClock.uptimeMillis();
        sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        sendKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        return true;
    }

    private void sendKeyEvent(KeyEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            audioManager.dispatchMediaKeyEvent(event);
        } else {
            context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event), null);
        }
    }

    public boolean sendMediaCommand(MediaCommand command) {
        switch (command) {
            case PLAY:
                return sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PLAY);
            case PAUSE:
                return sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PAUSE);
            case NEXT:
                return sendMediaCommand(KeyEvent.KEYCODE_MEDIA_NEXT);
            default:
                return sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        }
    }

    public void dropRemoteControls(boolean destroyRemoteControls) {
        playbackListener = null;
    }
}
