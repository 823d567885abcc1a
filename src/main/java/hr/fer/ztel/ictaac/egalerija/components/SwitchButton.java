/*
 * Draws a two-state toggle by itself: onMeasure asks for a default size of 100 by 44 scaled
 * pixels, and onDraw paints the track, knob and label from the checked state. CompoundButton
 * handles the taps that flip that state, and setChecked invalidates so the drawing follows each
 * change.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;

import static hr.fer.ztel.ictaac.egalerija.util.ScreenUtils.scale;

/**
 * An on/off switch drawn as a rounded track with a knob. SettingsDialog stores the negation of
 * isChecked(), so an unchecked switch shows "on" (coloured track, knob right, DA) and a checked one
 * shows "off" (gray track, knob left, NE).
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so that taps reach CompoundButton's click handling, which toggles the checked
        // state.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default size unless the parent's measure spec forces a different
        // one.
        setMeasuredDimension(resolveSize(scale(100), widthMeasureSpec), resolveSize(scale(44), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean on = !isChecked();
        float height = getHeight();
        float width = getWidth();
        // Half the height gives fully rounded track ends and also sets how far the knob's centre
        // sits from each end.
        float radius = height / 2;

        track.set(0, 0, width, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(on ? R.color.text_btn_border_select : R.color.gray));
        canvas.drawRoundRect(track, radius, radius, paint);

        float knobX = on ? width - radius : radius;
        paint.setColor(getResources().getColor(R.color.white));
        // The knob is 4 scaled pixels smaller than the track's end, leaving a visible ring of
        // track colour around it.
        canvas.drawCircle(knobX, radius, radius - scale(4), paint);

        paint.setTypeface(Application.FONT_SEMI_BOLD);
        paint.setTextSize(scale(17));
        paint.setTextAlign(Paint.Align.CENTER);
        // The label is centred in the part of the track the knob does not cover, since the knob
        // takes a square as wide as the height at one end. Example: with width 100 and height 44,
        // the on label sits at x 28 on the left and the off label at x 72 on the right.
        float textX = on ? (width - height) / 2 : width - (width - height) / 2;
        // Moving the baseline down by half of ascent plus descent centres the text vertically on
        // the track's middle line.
        float textY = radius - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(getContext().getString(on ? R.string.settings_switch_on : R.string.settings_switch_off), textX, textY, paint);
    }
}
