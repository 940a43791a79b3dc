/*
 * Draws a translucent black rounded panel with four circular holes around four toggle buttons and
 * passes button clicks to a ToggleListener. The panel path is built once, on the first draw, from
 * the canvas clip bounds; even-odd filling leaves a hole at each button's center. Setters pass
 * on/off state to each toggle icon. A listener must be set before any button is clicked.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.emoji.lock.screen.lomo.R;

public class RoundCutLayout extends RelativeLayout implements View.OnClickListener {
    private Paint overlayPaint;
    private Path clipPath;
    private float circleRadius;
    private int[] viewIds;
    private Path airplaneCircle;
    private Path autobrightnessCircle;
    private Path wifiCircle;
    private Path bluetoothCircle;
    private ControlCenterAppIcon wifiView;
    private Path cutoutPath;
    private Paint accentPaint;
    private ControlCenterAppIcon airplaneView;
    private ControlCenterAppIcon autobrightnessView;
    private ControlCenterAppIcon bluetoothView;

    private ToggleListener listener;

    public RoundCutLayout(Context context) {
        super(context);
        // The four ids whose view centers become holes in the panel path on the first draw.
        viewIds = new int[]{R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4};
        initialize();
    }

    public RoundCutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewIds = new int[]{R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4};
        initialize();
    }

    public RoundCutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewIds = new int[]{R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4};
        initialize();
    }

    private void initialize() {
        // A ViewGroup skips onDraw unless this is cleared, and the panel would never be painted.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.v_round_cut, this);
        // Holes use half the button size as their radius, so a 48 px button gives a 24 px radius.
        circleRadius = getContext().getResources().getDimension(R.dimen.sliding_layout_circle_button_size) / 2f;
        bindViews();
        setupPaths();

        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setAntiAlias(true);
        // Alpha 130 out of 255 keeps the black fill about half transparent.
        overlayPaint.setAlpha(130);

        accentPaint = new Paint();
        accentPaint.setStyle(Paint.Style.FILL);
        accentPaint.setColor(Color.parseColor("#76d672"));


    }

    private void bindViews() {
        // view_1 is airplane, view_2 autobrightness, view_3 wifi and view_4 bluetooth; onClick
        // relies on the same mapping.
        wifiView = findViewById(R.id.view_3);
        airplaneView = findViewById(R.id.view_1);
        autobrightnessView = findViewById(R.id.view_2);
        bluetoothView = findViewById(R.id.view_4);
        wifiView.setOnClickListener(this);
        airplaneView.setOnClickListener(this);
        autobrightnessView.setOnClickListener(this);
        bluetoothView.setOnClickListener(this);

    }

    private void setupPaths() {
        airplaneCircle = buildCirclePath(airplaneView);
        autobrightnessCircle = buildCirclePath(autobrightnessView);
        wifiCircle = buildCirclePath(wifiView);
        bluetoothCircle = buildCirclePath(bluetoothView);

        cutoutPath = new Path();
        cutoutPath.addPath(airplaneCircle);
        cutoutPath.addPath(autobrightnessCircle);
        cutoutPath.addPath(wifiCircle);
        cutoutPath.addPath(bluetoothCircle);
    }

    private Path buildCirclePath(View v) {
        // Centers come from the view's position in this layout, so they hold real values only
        // after layout.
        float[] center = getViewCenter(v);
        Path path = new Path();
        path.addCircle(center[0], center[1], circleRadius, Path.Direction.CCW);
        path.close();

        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built once, on the first draw, when the children already have positions; later size
        // changes do not rebuild it.
        if (clipPath == null) {
            Rect canvasRect = new Rect();
            canvas.getClipBounds(canvasRect);

            RectF arcRect = new RectF(canvasRect);

            buildRoundRectPath(arcRect);

        }
        canvas.drawPath(clipPath, overlayPaint);
        super.onDraw(canvas);

    }

    public void setWifiEnabled(boolean enabled) {
        wifiView.setState(enabled);
    }

    public void setBluetoothEnabled(boolean enabled) {
        bluetoothView.setState(enabled);
    }

    public void setAirplaneModeEnabled(boolean enabled) {
        airplaneView.setState(enabled);
    }

    public void setAutobrightnessEnabled(boolean enabled) {
        autobrightnessView.setState(enabled);
    }

    private Path buildRoundRectPath(RectF rect) {
        // Corner radius is a quarter of the button size dimension.
        float radius = getResources().getDimension(R.dimen.sliding_layout_button_size) / 4f;


        clipPath = new Path();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        clipPath.close();

        View currentView;

        // Adds one hole per id; the rectangle and the circles share one path, so filling only
        // works through the even-odd rule.
        for (int i = 0; i < viewIds.length; i++) {
            currentView = findViewById(viewIds[i]);
            addCutoutCircle(currentView);
        }

        return clipPath;
    }

    private void addCutoutCircle(View currentView) {
        float[] center = getViewCenter(currentView);
        // Under even-odd filling each circle inside the rectangle is painted zero times, so it
        // shows as a hole.
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        clipPath.addCircle(center[0], center[1], circleRadius, Path.Direction.CCW);
        clipPath.close();
    }

    private float[] getViewCenter(View v) {
        // Integer division halves the size before adding it: a 101 px wide view at x 10 gives a
        // center x of 60.
        return new float[]{v.getX() + v.getWidth() / 2, v.getY() + v.getHeight() / 2};
    }

    public void setConnectionViewListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are sorted by view id, so the listener must be set before any click.
        switch (v.getId()) {
            case R.id.view_1:
                listener.onAirplaneModeClick();
                break;
            case R.id.view_2:
                listener.onAutobrightnessClick();
                break;
            case R.id.view_3:
                listener.onWifiClick();
                break;
            case R.id.view_4:
                listener.onBluetoothClick();
                break;
        }
    }

    public interface ToggleListener {
        void onWifiClick();

        void onAirplaneModeClick();

        void onAutobrightnessClick();

        void onBluetoothClick();
    }
}
