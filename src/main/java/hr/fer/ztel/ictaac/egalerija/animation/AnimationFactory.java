package hr.fer.ztel.ictaac.egalerija.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * Ready-made animations: a fade out for the games' replay and a sliding page flip for the settings
 * dialog.
 */
public class AnimationFactory {

    private static final long FLIP_DURATION = 300;

    /**
     * Direction of a page flip: LEFT_RIGHT shows the next page, RIGHT_LEFT the previous one.
     */
    public enum FlipDirection {
        LEFT_RIGHT, RIGHT_LEFT
    }

    /**
     * Fades a view from opaque to transparent. The caller starts it on the view.
     */
    public static Animation fadeOutAnimation(long duration, long delay) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(duration);
        fadeOut.setStartOffset(delay);
        return fadeOut;
    }

    /**
     * Slides the flipper to its next page (LEFT_RIGHT, coming in from the right) or back to its
     * previous page (RIGHT_LEFT, coming in from the left).
     */
    public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
        float sign = direction == FlipDirection.LEFT_RIGHT ? 1f : -1f;
        viewFlipper.setInAnimation(slide(sign, 0f));
        viewFlipper.setOutAnimation(slide(0f, -sign));
        if (direction == FlipDirection.LEFT_RIGHT) {
            viewFlipper.showNext();
        } else {
            viewFlipper.showPrevious();
        }
    }

    private static Animation slide(float fromX, float toX) {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(FLIP_DURATION);
        return slide;
    }
}
