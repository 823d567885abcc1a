/*
 * Shared constant values: view tags and tab indexes, text sizes, intent extra keys, and the
 * SharedPreferences keys and default color that ApplicationSettings reads.
 */
package hr.fer.ztel.ictaac.egalerija.util;

import android.graphics.Color;

public class Constants {

	public static final String TAG = "{{{EGALERIJA}}}";
	public static final String PREF_SPLASH_SHOWN = "PREF_SPLASH_SHOWN";
	public static final int HEADER_TITLE_SIZE = 22;
	public static final int HEADER_TEXT_SIZE = 18;
	/**
	 * Tab indexes run 0 to 2 in the order image, label, sound, and are paired by name with the
	 * three tab tags below.
	 */
	public static final int IMAGE_TAB_INDEX = 0;
	public static final int LABEL_TAB_INDEX = 1;
	public static final int SOUND_TAB_INDEX = 2;
	public static final String IMAGE_TAB_TAG = "IMAGE_TAB_TAG";
	public static final String LABEL_TAB_TAG = "LABEL_TAB_TAG";
	public static final String SOUND_TAB_TAG = "SOUND_TAB_TAG";
	public static final String STORY_OBJECT_INTENT_PARAM = "STORY_OBJECT_INTENT_PARAM";
	public static final String STORY_IMAGE_OBJECT_INTENT_PARAM = "STORY_IMAGE_OBJECT_INTENT_PARAM";
	public static final int DIALOG_TITLE_SIZE = 21;
	public static final int DIALOG_BUTTON_TEXT_SIZE = 18;
	public static final int DIALOG_CORNER_RADIUS = 8;

	public static final String STORY_IMAGES_COUNT_INTENT_PARAM = "STORY_IMAGES_COUNT_INTENT_PARAM";

	public static final String APP_SETTINGS = "APP_SETTINGS";
	/**
	 * Each SETTINGS_ string is the key under which ApplicationSettings reads a value. Changing a
	 * string leaves earlier saved values under the old key, so reads fall back to their defaults.
	 */
	public static final String SETTINGS_TEXT_TYPE_UPPER = "SETTINGS_TEXT_TYPE_UPPER";
	public static final String SETTINGS_TEXT_BELOW_IMAGE = "SETTINGS_TEXT_BELOW_IMAGE";
	public static final String SETTINGS_STORY_LISTING = "SETTINGS_STORY_LISTING";
	public static final String SETTINGS_ARRANGE_STORY_TUTORIAL = "SETTINGS_ARRANGE_STORY_TUTORIAL";
	public static final String SETTINGS_REMOVE_ODD_ONE_OUT_TUTORIAL = "SETTINGS_REMOVE_ODD_ONE_OUT_TUTORIAL";
	public static final String SETTINGS_NUM_OF_IMAGES = "SETTINGS_NUM_OF_IMAGES";
	public static final String SETTINGS_BACKGROUND_COLOR = "SETTINGS_BACKGROUND_COLOR";
	public static final String SETTINGS_BORDER_COLOR = "SETTINGS_BORDER_COLOR";
	public static final String SETTINGS_TEXT_COLOR = "SETTINGS_TEXT_COLOR";
	public static final String SETTINGS_VOICE_TYPE = "SETTINGS_VOICE_TYPE";

	/**
	 * Returned when no background color is stored; ApplicationSettings.setBackgroundColor treats
	 * this value as the signal to draw its fixed color instead.
	 */
	public static final int SETTINGS_DEFAULT_BACKGROUND_COLOR = Color.WHITE;

}
