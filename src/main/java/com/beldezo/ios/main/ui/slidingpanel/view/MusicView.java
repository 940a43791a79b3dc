/*
 * Shows the current track's title and artist over a translucent rounded black background, with
 * previous, play/pause and next buttons. The view inflates its layout into itself, binds the child
 * views and registers on the default EventBus while it is constructed. Track metadata and playback
 * state arrive as main-thread bus events that update the texts and the play/pause icon. Button
 * clicks become MusicAction events posted back on the same bus, so the view never calls a media
 * player itself. Bus registration follows the window: it is dropped on detach and restored on
 * attach when missing.
 */
package com.beldezo.ios.main.ui.slidingpanel.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.remotecontroller.bus.MusicAction;
import com.beldezo.ios.remotecontroller.bus.MusicPlaybackState;
import com.beldezo.ios.remotecontroller.bus.TrackMetadata;
import com.beldezo.ios.remotecontroller.bus.VisibilityBus;

import de.greenrobot.event.EventBus;

/**
 * A view that displays buttons to control playing media on Android.
 */
public class MusicView extends RelativeLayout implements View.OnClickListener {

    RectF clipBounds;
    /**
     * Most recent TrackMetadata event received from the bus.
     */
    TrackMetadata musicInfo;
    private Paint backgroundPaint;

    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView playPauseButton;

    private TextView songNameView;
    private TextView songArtistView;

    private float cornerRadius;

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initializes the view.
     */
    private void initView() {
        final Resources resources = getResources();
        // A quarter of the button size, so a 48px button dimension gives 12px corners.
        cornerRadius = resources.getDimension(R.dimen.sliding_layout_button_size) / 4;

        // A RelativeLayout, like any ViewGroup, skips onDraw by default, so without this the
        // rounded background would never be painted.
        setWillNotDraw(false);
        // Inflation must come before bindViews, which looks the children up inside this view.
        inflate(getContext(), R.layout.v_sliding_music_view, this);

        initPaint();
        // Registering here means events arrive even before attachment, which is why
        // onAttachedToWindow checks first: registering the same subscriber twice makes EventBus
        // throw.
        registerEventBus();
        bindViews();
    }

    private void bindViews() {
        playPauseButton = findViewById(R.id.control_play_pause);
        previousButton = findViewById(R.id.control_previous_song);
        nextButton = findViewById(R.id.control_next_song);
        songNameView = findViewById(R.id.control_song_name);
        songArtistView = findViewById(R.id.control_song_artist);

        // TextView marquee scrolling runs only while the view is selected.
        songNameView.setSelected(true);

        playPauseButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * The pager adds its pages again after removing them, so the view rejoins the bus here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops a view that is off screen from receiving updates.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void initPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);
        // Alpha 130 of 255 gives a roughly half-transparent black.
        backgroundPaint.setAlpha(130);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background rectangle follows the view's size; the first draw's clip is used only
        // before a size is known.
        if (clipBounds == null) updateClipBounds(canvas);
        canvas.drawRoundRect(clipBounds, cornerRadius, cornerRadius, backgroundPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each resize replaces any rectangle taken from the first draw's clip with the full new
        // size.
        clipBounds = new RectF(0, 0, w, h);
    }

    private void updateClipBounds(Canvas canvas) {
        Rect r = new Rect();
        canvas.getClipBounds(r);
        clipBounds = new RectF(r);
    }

    /**
     * The onEventMainThread name makes the bus deliver on the main thread, so the TextViews can be
     * changed directly.
     */
    public void onEventMainThread(TrackMetadata metadata) {
        musicInfo = metadata;
        songNameView.setText(metadata.getTitle());
        songArtistView.setText(metadata.getArtist());
    }

    /**
     * PLAYING shows the pause icon, while PAUSED and STOPPED show the play icon.
     */
    public void onEventMainThread(MusicPlaybackState state) {
        switch (state) {
            case PLAYING:
                playPauseButton.setImageResource(R.drawable.ic_toolbar_pause);
                break;
            case PAUSED:
                playPauseButton.setImageResource(R.drawable.ic_toolbar_play);
            case STOPPED:
                playPauseButton.setImageResource(R.drawable.ic_toolbar_play);
                break;
        }
    }

    public void onEventMainThread(VisibilityBus visibility) {
        switch (visibility) {
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        Log.e("MusicView", "selected: " + songNameView.isSelected());
        // Matches by identity against the three bound buttons, the only views given this listener.
        if (v == playPauseButton) {
            EventBus.getDefault().post(MusicAction.PLAY_PAUSE);
        } else if (v == previousButton) {
            EventBus.getDefault().post(MusicAction.PREVIOUS);
        } else if (v == nextButton) {
            EventBus.getDefault().post(MusicAction.NEXT);
        }
    }
}
