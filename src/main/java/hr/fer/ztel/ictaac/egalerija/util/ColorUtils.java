/*
 * Two helpers on packed ARGB color ints: one formats a color as hex, the other tests whether it is
 * light or dark.
 */
package hr.fer.ztel.ictaac.egalerija.util;

import android.graphics.Color;

public class ColorUtils {

	public static String hexStringFromColor(int color) {
		// Masks off alpha, so 0x80FF0000 becomes #FF0000.
		return String.format("#%06X", (0xFFFFFF & color));
	}

    public static boolean isColorDark(int color){
        // Uses a weighted brightness whose weights sum to 1. Mid gray 128 gives darkness 1 -
        // 128/255 ≈ 0.498, which counts as light.
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }
}
