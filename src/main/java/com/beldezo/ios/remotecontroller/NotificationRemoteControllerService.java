/*
 * Bridges the RemoteController media API to EventBus. onCreate builds a RemoteController with this
 * service as its client listener. onStartCommand sets the artwork size and registers that
 * controller with AudioManager, unless a track is already cached while music plays. The onClient
 * callbacks turn raw play-state codes into MusicPlaybackState posts, metadata into TrackMetadata
 * posts and client changes into VisibilityBus posts. MusicAction events coming back from the bus
 * become media key presses. The static isMusicPlaying flag, written by updatePlaybackState,
 * decides both the play/pause key and whether the player is shown.
 */
package com.beldezo.ios.remotecontroller;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.hexati.lockscreentemplate.service.NotificationService;
import com.beldezo.ios.remotecontroller.bus.MusicAction;
import com.beldezo.ios.remotecontroller.bus.MusicPlaybackState;
import com.beldezo.ios.remotecontroller.bus.TrackMetadata;
import com.beldezo.ios.remotecontroller.bus.VisibilityBus;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotificationRemoteControllerService extends NotificationService
        implements RemoteClientListener {


    private RemoteController remoteController;

    private TrackMetadata currentTrack;

    MusicPlaybackState playbackState;

    private int lastState;

    /**
     * Static, so it is shared across instances and readable from other classes; it is true only
     * for the states updatePlaybackState maps to PLAYING.
     */
    public static boolean isMusicPlaying = false;


    private static String getMetadataString(android.media.RemoteController.MetadataEditor metadataEditor, int key) {
        // A missing title, artist or album comes back as "unknown" instead of the editor's absent
        // value.
        return  metadataEditor.getString(key, "unknown");
    }



    /**
     * Same check as in MusicService but for this component: the enabled-listeners setting must
     * contain its flattened name, and a null setting gives false.
     */
    public static boolean isNotificationListenerEnabled(Context context){
        ComponentName cn = new ComponentName(context, NotificationRemoteControllerService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return !((flat == null) || !flat.contains(cn.flattenToString()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any start command, since onStartCommand and sendMediaKey use it; this
        // service receives its onClient callbacks.
        remoteController = new RemoteController(this, this);
    }

    @Override
    public void onDestroy() {
        // Leaves the bus and AudioManager so no further callbacks reach the destroyed service.
        disableRemoteController();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("NRemoteContollerService","onStartCommand");
        // Artwork defaults to 1920 by 1920; a null intent, as on a sticky restart, keeps those
        // defaults.
        int w=1920,h=1920;
        if (intent != null){
            w = intent.getIntExtra("extra:album_cover_width",1920);
            h = intent.getIntExtra("extra:album_cover_height",1920);
        }

        Log.e("NRemoteContollerService","isMusicPlaying "+Boolean.toString(isMusicPlaying));
        if (currentTrack == null) {
            Log.e("NRemoteContollerService","simpleMusic is Null!!");
        }
        // With music playing and a track cached, the cached track is reposted without registering
        // again. In the other cases the artwork size is set before registration, so later bitmaps
        // use it.
        if (isMusicPlaying){
            if (currentTrack != null) {
                Log.e("NRemoteContollerService","onStartCommand: eventbus.get "+currentTrack.getTitle());
                EventBus.getDefault().post(currentTrack);
            } else {
                remoteController.setArtworkConfiguration(w,h);
                enableRemoteController();
            }
        }
        else {
            remoteController.setArtworkConfiguration(w,h);
            enableRemoteController();
        }
        // playbackState stays null until the first state update, so no state is posted before
        // then.
        if (playbackState != null){
            Log.e("NRemoteContollerService","PLAY_STATE"+playbackState.name());
            EventBus.getDefault().post(playbackState);
        }
        return START_STICKY;
    }

    /**
     * Artwork defaults to null and duration to 0, so a missing picture or length shows up as null
     * or 0 in the track.
     */
    private void updateMetadata(RemoteController.MetadataEditor ed){
        String title = getMetadataString(ed, MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = getMetadataString(ed, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = getMetadataString(ed, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        long duration = ed.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0);
        Bitmap bm = 	ed.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK,null);
// Picture size depends on the width/height set by setArtworkConfiguration
        currentTrack = new TrackMetadata(title, artist, album, bm, duration);
        EventBus.getDefault().post(currentTrack);
    }

    /**
     * Bus registration is skipped when already present, so repeated starts do not register twice.
     * A false return or an exception from registerRemoteController is only logged, and the
     * position-sync request below still runs.
     */
    private void enableRemoteController(){
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (remoteController!= null) {
        try {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            final boolean succeeded =
                    audioManager.registerRemoteController(remoteController);

// Check return value
            if (!succeeded) {
                Log.e("NRemoteContollerService", "Failed to register remoteController.");
            }
            } catch (Exception ex) {
                Log.e("NRemoteContollerService", "enableRemoteController EXCEPTION");
                Log.e("NRemoteContollerService", ex.getLocalizedMessage());
                Log.e("NRemoteContollerService", ex.getMessage());
            }
        }
        // setPlaybackPositionSync sits outside the try block, so its RuntimeExceptions propagate
        // out of onStartCommand. Mode 0 passes the check, and the reflective call passes true in
        // any case. lastState restarts at -1 until updatePlaybackState records a code.
        setPlaybackPositionSync(0);
        lastState = -1;
    }

    /**
     * Asks the system to keep the playback position of the remote controller in sync.
     * @param mode
     *            the synchronization mode, 0 or 1; any other value is rejected.
     **/
    private void setPlaybackPositionSync(int mode) {
        // Only 0 and 1 are accepted; any other value throws before any reflection is tried.
        if ((mode != 0) && (mode != 1)) {
            throw new IllegalArgumentException("Unknown synchronization mode "+mode);
        }
        // Each reflective step turns its checked failure into a RuntimeException naming that step,
        // so the first missing class, method or field ends the request.
        Class<?> rcdClass = null;

// Retrieve the IRemoteControlDisplay class
        try {
            rcdClass = Class.forName("android.media.IRemoteControlDisplay");
        } catch (ClassNotFoundException cnfe) {
            throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
        }

        Method displayWantsSyncMethod = null;

// Retrieve the remoteControlDisplayWantsPlaybackPositionSync() method
        try {
            displayWantsSyncMethod = AudioManager.class.getDeclaredMethod("remoteControlDisplayWantsPlaybackPositionSync", rcdClass, Boolean.TYPE);
            displayWantsSyncMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() doesn't exist, can't access it with reflection");
        }

        Object rcd = null;

// Retrieve the IRemoteControlDisplay object in the mRcd field of android.media.RemoteController
        try {
            Field mRcdField = RemoteController.class.getDeclaredField("mRcd");
            mRcdField.setAccessible(true);
            // Reads the display object held by this service's RemoteController, so
            // remoteController must already exist; it is cast to the looked-up interface for the
            // call.
            rcd = mRcdField.get(remoteController);
        } catch (NoSuchFieldException nse) {
            throw new RuntimeException("Field mRcd doesn't exist, can't access it with reflection");
        } catch (IllegalAccessException iae) {
            throw new RuntimeException("Field mRcd can't be accessed - access denied");
        } catch (IllegalArgumentException iae2) {
            throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

// Invoke the remoteControlDisplayWantsPlaybackPositionSync() method, with the mRcd object, and 'true' as "always-on" sync mode
        try {
            displayWantsSyncMethod.invoke(am, rcdClass.cast(rcd), true);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - access denied");
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid arguments");
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid invocation target");
        }


    }

    private void disableRemoteController(){
        // Called from onDestroy; the AudioManager registration is dropped only when a controller
        // was created.
        EventBus.getDefault().unregister(this);
        if (remoteController != null) {
            AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterRemoteController(remoteController);
        }
    }
    /**
     * Sends a full press, a down event and then an up event with the same key code, and reports
     * success only when both sends return true. For example, down true and up false gives false. A
     * null remoteController surfaces as a caught NullPointerException and also gives false.
     */
    private boolean sendMediaKey(int keyCode){
        boolean success = true;
        try {
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                    keyCode);
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                    keyCode);
            boolean down = true;
            boolean up = true;

            down = remoteController
                    .sendMediaKeyEvent(downEvent);

            up = remoteController
                    .sendMediaKeyEvent(upEvent);

            success = (down) && (up);
        }
        catch (NullPointerException e){
            Log.e("NRemoteContollerService","remoteController == null");
            success = false;
        }
        return success;
    }


    private boolean sendNext(){
       return sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    private boolean sendPrevious(){
        return sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
    private boolean sendPlay(){
        return sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }
    private boolean sendPause(){
        return sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    /**
     * The send results are ignored. PLAY_PAUSE sends pause while isMusicPlaying is true and play
     * otherwise, so a paused or stopped player gets play.
     */
    public void onEvent(MusicAction action) {
        switch (action) {
            case NEXT: sendNext();
                break;
            case PREVIOUS: sendPrevious();
                break;
            case PLAY_PAUSE:
                if (isMusicPlaying){
                    sendPause();}
                else {sendPlay();}
                break;
        }
    }

    /**
     * Maps a RemoteControlClient play state. Playing, skipping forwards, fast forwarding,
     * rewinding and code 10 give PLAYING, and paused gives PAUSED. Any other code, including
     * skipping backwards and buffering, gives STOPPED, and isMusicPlaying is true only for
     * PLAYING.
     */
    private void updatePlaybackState(int playbackState) {
    MusicPlaybackState playState = MusicPlaybackState.STOPPED;
        if (playbackState == RemoteControlClient.PLAYSTATE_PLAYING
                ||playbackState == RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS
                ||playbackState == RemoteControlClient.PLAYSTATE_FAST_FORWARDING
                ||playbackState == RemoteControlClient.PLAYSTATE_REWINDING
                ||playbackState == 10) {
            this.isMusicPlaying = true;
            playState = MusicPlaybackState.PLAYING;
        } else {
            if (playbackState == RemoteControlClient.PLAYSTATE_PAUSED) {
                this.isMusicPlaying = false;
                playState = MusicPlaybackState.PAUSED;
            } else {
                this.isMusicPlaying = false;
                playState = MusicPlaybackState.STOPPED;
            }
        }
        Log.e("NRemoteContollerService","playing state: "+playState.name());
        // Each update is posted, even when the mapped state has not changed.
        EventBus.getDefault().post(playState);
        this.playbackState = playState;
        // Keeps the raw code, not the mapped state.
        lastState = playbackState;
    }


    @Override
    public void onClientChange(boolean clearing) {
        Log.e("NRemoteContollerService","onClientChange: "+Boolean.toString(clearing)+", "+Boolean.toString(isMusicPlaying));
        // The player is shown only for a new client while music is playing; clearing, or a client
        // change while paused or stopped, posts GONE.
        if (!clearing && isMusicPlaying) {
            EventBus.getDefault().post(VisibilityBus.VISIBLE);
        } else {
            EventBus.getDefault().post(VisibilityBus.GONE);
        }
    }

    /**
     * Both overloads map only the state code; the timed overload drops the change time, position
     * and speed it receives.
     */
    @Override
    public void onClientPlaybackStateUpdate(int state) {
        Log.e("NRemoteContollerService","onClientPlaybackStateUpdate: "+state);
        updatePlaybackState(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        Log.e("NRemoteContollerService","onClientPlaybackStateUpdate: "+state);
        updatePlaybackState(state);
    }

    /**
     * Transport-control flags are ignored, so media keys are sent whether or not the client
     * advertises them.
     */
    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {

        // Each metadata update rebuilds and reposts currentTrack through updateMetadata.
        updateMetadata(metadataEditor);
    }
}
