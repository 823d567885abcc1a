package hr.fer.ztel.ictaac.egalerija.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;

/**
 * Screen size, scaling of design sizes to this screen, and the app font on whole view trees.
 */
public class ScreenUtils {

	/**
	 * A size from the design (made for a 786 px tall screen) in pixels of this screen.
	 */
	public static int scale(int size) {
		return (int) (size * Application.SCREEN_SCALE_FACTOR);
	}

	public static Point getDisplaySize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Sets the regular font on every TextView (buttons too) in the view's tree; a null view is
	 * left alone.
	 */
	public static void overrideFonts(Context context, View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				overrideFonts(context, group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(Application.FONT_REGULAR);
		}
	}
}
