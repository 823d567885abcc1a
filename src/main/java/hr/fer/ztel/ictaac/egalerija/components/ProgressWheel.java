package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button with a rim, a progress arc growing clockwise from the top (one degree a step, 360
 * for a full circle) and a centred text. The text can be given in a layout with android:text.
 * Without a background it draws its own green disc, gray while disabled.
 */
public class ProgressWheel extends View {

    private static final int DISC_COLOR = Color.parseColor("#8BC34A");
    private static final int RIM_COLOR = Color.parseColor("#DDDDDD");
    private static final int BAR_COLOR = Color.parseColor("#FF9800");

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private String text = "";
    private int barWidth = 10;
    private int rimWidth = 10;
    private int progress = 0;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        CharSequence layoutText = a.getText(0);
        a.recycle();
        if (layoutText != null) {
            text = layoutText.toString();
        }
        discPaint.setStyle(Paint.Style.FILL);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(RIM_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(BAR_COLOR);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = Math.max(barWidth, rimWidth) / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left, top, left + size, top + size);

        if (getBackground() == null) {
            discPaint.setColor(isEnabled() ? DISC_COLOR : Color.GRAY);
            canvas.drawOval(bounds, discPaint);
        }
        rimPaint.setStrokeWidth(rimWidth);
        canvas.drawOval(bounds, rimPaint);
        if (progress > 0) {
            barPaint.setStrokeWidth(barWidth);
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
        float textY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.centerX(), textY, textPaint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Length of the spinning bar. This wheel only shows progress and never spins, so it is not
     * used.
     */
    public void setBarLength(int barLength) {
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    /**
     * Speed of the spinning bar; not used, as for {@link #setBarLength(int)}.
     */
    public void setSpinSpeed(int spinSpeed) {
    }

    /**
     * Grows the arc by one degree; a full circle is 360.
     */
    public void incrementProgress() {
        if (progress < 360) {
            progress++;
        }
        invalidate();
    }

    public void resetCount() {
        progress = 0;
        invalidate();
    }

    /**
     * The wheel never spins, so there is nothing to stop.
     */
    public void stopSpinning() {
    }
}
