/*
 * Draws a hue and saturation disc and turns touches on it into a colour. onSizeChanged fixes the
 * centre and radius and builds both shaders. onDraw paints the hue sweep, covers it with a
 * white-to-transparent radial gradient, and places a ring marker from the stored HSV values.
 * onTouchEvent maps the touch point back to HSV and stores the result through setColor. The colour
 * and its HSV form are kept in step only inside setColor.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import static hr.fer.ztel.ictaac.egalerija.util.ScreenUtils.scale;

/**
 * A colour wheel: the angle gives the hue and the distance from the centre the saturation. Touching
 * the wheel picks that colour (full brightness) and tells the listener; setColor only moves the
 * marker and does not call the listener.
 */
public class ColorPicker extends View {

    /**
     * Red appears at both ends so the sweep closes without a seam at 360. The six steps put each
     * listed hue 60 degrees apart, which matches HSV hue, starting at 0 degrees along the positive
     * x axis.
     */
    private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };

    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * HSV form of color, which onDraw reads to place the marker; the brightness value in hsv[2] is
     * not used there.
     */
    private final float[] hsv = new float[3];

    private int color = Color.WHITE;
    private float centerX, centerY, radius;
    private OnColorChangedListener onColorChangedListener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(scale(3));
        markerPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2f;
        centerY = h / 2f;
        // The 8 scaled pixels of margin equal the marker ring's radius, so a marker on the rim is
        // not clipped at the view's edge.
        radius = Math.min(w, h) / 2f - scale(8);
        // Without a positive radius the shaders stay unset.
        if (radius <= 0) {
            return;
        }
        huePaint.setShader(new SweepGradient(centerX, centerY, HUES, null));
        // The gradient runs from opaque white at the centre to transparent at the rim, so
        // saturation rises with distance from the centre.
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, huePaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);

        // hsv[1] runs from 0 to 1, so the marker sits that fraction of the radius out from the
        // centre, along the hue's angle.
        double angle = Math.toRadians(hsv[0]);
        float x = centerX + (float) (Math.cos(angle) * hsv[1] * radius);
        float y = centerY + (float) (Math.sin(angle) * hsv[1] * radius);
        canvas.drawCircle(x, y, scale(8), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                // atan2 returns -180 to 180 degrees, and adding 360 to a negative angle gives the
                // 0 to 360 range that HSV uses. Example: a touch straight above the centre has dx
                // 0 and a negative dy, so atan2 gives -90 and the hue becomes 270.
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (hue < 0) {
                    hue += 360;
                }
                // Clamped so that a touch outside the disc picks full saturation at the rim
                // instead of a value above 1.
                float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
                setColor(Color.HSVToColor(new float[] { hue, saturation, 1f }));
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(color);
                }
                // Consuming ACTION_DOWN makes the following ACTION_MOVE events arrive here, so
                // dragging keeps updating the colour.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Told the colour picked by touching the wheel.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
