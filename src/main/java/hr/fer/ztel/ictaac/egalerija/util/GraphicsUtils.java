package hr.fer.ztel.ictaac.egalerija.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import hr.fer.ztel.ictaac.egalerija.R;

/**
 * Backgrounds built in code: rounded rectangles, borders, circles and pressed-state lists for
 * dialogs, headers and buttons.
 */
public class GraphicsUtils {

    /**
     * Darkening shown over a header button while it is pressed.
     */
    private static final int HEADER_PRESSED_COLOR = Color.parseColor("#33000000");

    /**
     * A rounded rectangle filled with the given colour and outlined with a border of the given
     * width and colour.
     */
    public static GradientDrawable createBorderDrawable(int fill, int borderWidth, int borderColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(borderWidth, borderColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * White rounded background of every dialog.
     */
    public static GradientDrawable createDialogBackground() {
        return getRoundedDrawableWithColor(Color.WHITE, ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS));
    }

    /**
     * Dialog header background, rounded on its top corners only.
     */
    public static GradientDrawable createDialogTitleBackground(Context context) {
        float radius = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
        return createRectangle(context.getResources().getColor(R.color.graphics_dialog_header),
                new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
    }

    /**
     * Green dialog button at the bottom of a dialog, rounded on both bottom corners.
     */
    public static StateListDrawable createDialogGreenButton(Context context) {
        return createDialogGreenButton(context, ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS), ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS));
    }

    /**
     * Green dialog button with the given bottom-left and bottom-right corner radii: darker while
     * pressed, gray while disabled.
     */
    public static StateListDrawable createDialogGreenButton(Context context, float bottomLeftRadius, float bottomRightRadius) {
        float[] radii = new float[] { 0, 0, 0, 0, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius };
        return createButtonStates(
                createRectangle(context.getResources().getColor(R.color.graphics_button_green), radii),
                createRectangle(context.getResources().getColor(R.color.graphics_button_green_pressed), radii),
                createRectangle(context.getResources().getColor(R.color.graphics_button_disabled), radii));
    }

    /**
     * White dialog button on the left of a button row, rounded on its bottom-left corner.
     */
    public static StateListDrawable createDialogWhiteButton(Context context) {
        float radius = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
        float[] radii = new float[] { 0, 0, 0, 0, 0, 0, radius, radius };
        return createButtonStates(
                createRectangle(Color.WHITE, radii),
                createRectangle(context.getResources().getColor(R.color.graphics_button_white_pressed), radii),
                createRectangle(Color.WHITE, radii));
    }

    /**
     * White text field background with a thin gray border.
     */
    public static GradientDrawable createEditTextBorderDrawable() {
        return createBorderDrawable(Color.WHITE, ScreenUtils.scale(2), Color.LTGRAY, ScreenUtils.scale(5));
    }

    /**
     * A circle filled with one colour and outlined with another (the tab number icons).
     */
    public static GradientDrawable createTabCircle(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fill);
        drawable.setStroke(ScreenUtils.scale(2), stroke);
        return drawable;
    }

    /**
     * Border around a selectable picture; a fill of -1 is white.
     */
    public static GradientDrawable getImageSelectionBorderDrawable(int fill, int width, int color, int radius) {
        return createBorderDrawable(fill, width, color, radius);
    }

    /**
     * Border around a selected option; a fill of -1 is white.
     */
    public static GradientDrawable getSelectionBorderDrawable(int fill, int width, int color, int radius) {
        return createBorderDrawable(fill, width, color, radius);
    }

    /**
     * A borderless rounded layer of the given (usually translucent) colour laid over a picture.
     */
    public static GradientDrawable getOverlayDrawable(int color, int radius) {
        return getRoundedDrawableWithColor(color, radius);
    }

    /**
     * A borderless rounded rectangle of the given colour.
     */
    public static GradientDrawable getRoundedDrawableWithColor(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Gives the view a background that shows the pressed drawable while pressed and the normal
     * one otherwise.
     */
    public static void setDrawablesForButton(Context context, View view, int normalDrawable, int pressedDrawable) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressedDrawable));
        states.addState(new int[] {}, context.getResources().getDrawable(normalDrawable));
        view.setBackgroundDrawable(states);
    }

    /**
     * Header button background: transparent, darkened while pressed.
     */
    public static void styleHeaderButtonsDependingOnState(Context context, View view) {
        view.setBackgroundDrawable(createButtonStates(new ColorDrawable(Color.TRANSPARENT),
                createRectangle(HEADER_PRESSED_COLOR, null), new ColorDrawable(Color.TRANSPARENT)));
    }

    /**
     * Dialog header button background: transparent, darkened while pressed, the dark layer rounded
     * on the top-left corner for a button at the left end, else on the top-right corner.
     */
    public static void styleHeaderButtonsDependingOnStateAndPosition(Context context, View view, boolean left) {
        float radius = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
        float[] radii = left ? new float[] { radius, radius, 0, 0, 0, 0, 0, 0 }
                : new float[] { 0, 0, radius, radius, 0, 0, 0, 0 };
        view.setBackgroundDrawable(createButtonStates(new ColorDrawable(Color.TRANSPARENT),
                createRectangle(HEADER_PRESSED_COLOR, radii), new ColorDrawable(Color.TRANSPARENT)));
    }

    private static GradientDrawable createRectangle(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    private static StateListDrawable createButtonStates(Drawable normal, Drawable pressed, Drawable disabled) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] {}, normal);
        return states;
    }
}
