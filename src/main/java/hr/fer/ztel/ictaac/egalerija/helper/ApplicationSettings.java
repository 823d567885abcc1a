/*
 * Wraps a SharedPreferences store that holds the display, tutorial and voice settings, with a
 * cached field for each setting. Each getter first calls its read method to reload the value from
 * the store, so a getter returns the value stored now, while the field only keeps the last value
 * read. refresh reloads most fields at once, and the constructor taking SharedPreferences calls
 * it. equals, hashCode and toString use the cached fields without reloading, so they reflect
 * whatever was read last.
 */
package hr.fer.ztel.ictaac.egalerija.helper;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import hr.fer.ztel.ictaac.egalerija.util.Constants;

public class ApplicationSettings {

	/**
	 * Every read method reads from this store; only the SharedPreferences constructor sets it.
	 */
	private SharedPreferences sharedPreferences;

	private boolean textTypeUpper;
	private boolean textBelowImage;
	private boolean storyListingEnabled;
	private boolean arrangeStoryTutorialEnabled;
	private boolean removeOddOneOutTutorialEnabled;
	private int numOfImages;
	private int backgroundColor;
	private int borderColor;
	private int textColor;
	private String voiceType;

	/**
	 * Fills each field through the other object's getters, so the values are reloaded from that
	 * object's store at copy time rather than taken from its cached fields; the copy's fields then
	 * stay fixed unless read again.
	 */
	public ApplicationSettings(ApplicationSettings settings) {
		this.textTypeUpper = settings.isTextTypeUpper();
		this.textBelowImage = settings.isTextBelowImage();
		this.storyListingEnabled = settings.isStoryListingEnabled();
		this.arrangeStoryTutorialEnabled = settings.isArrangeStoryTutorialEnabled();
		this.removeOddOneOutTutorialEnabled = settings.isRemoveOddOneOutTutorialEnabled();
		this.numOfImages = settings.getNumOfImages();
		this.backgroundColor = settings.getBackgroundColor();
		this.borderColor = settings.getBorderColor();
		this.textColor = settings.getTextColor();
		this.voiceType = settings.getVoiceType();
	}

	public ApplicationSettings(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
		refresh();
	}

	/**
	 * A stored color equal to SETTINGS_DEFAULT_BACKGROUND_COLOR, which is white and is also the
	 * read default when nothing is stored, is drawn as the fixed color #F6EFE3 instead. An unset
	 * value and an explicit white therefore look the same, and any other stored color is applied
	 * as is.
	 */
	public static void setBackgroundColor(ApplicationSettings applicationSettings, View rootView) {
		if (applicationSettings.getBackgroundColor() == Constants.SETTINGS_DEFAULT_BACKGROUND_COLOR) {
			rootView.setBackgroundColor(Color.parseColor("#F6EFE3"));
		} else {
			rootView.setBackgroundColor(applicationSettings.getBackgroundColor());
		}
	}

	/**
	 * Reads every field except arrangeStoryTutorialEnabled and voiceType. Those two are loaded only
	 * when their getters run, and until then they keep their previous values.
	 */
	public void refresh() {
		readTextTypeUpper();
		readTextBelowImage();
		readStoryListingEnabled();
        readRemoveOddOneOutTutorialEnabled();
		readNumOfImages();
		readBackgroundColor();
		readBorderColor();
		readTextColor();
	}

	/**
	 * Each boolean read method defaults to true when its key is absent from the store.
	 */
	public void readTextTypeUpper() {
		this.textTypeUpper = sharedPreferences.getBoolean(Constants.SETTINGS_TEXT_TYPE_UPPER, true);
	}
	
	/**
	 * Getters reload before returning, so a value written to the store elsewhere shows up without
	 * a call to refresh.
	 */
	public boolean isTextTypeUpper() {
		readTextTypeUpper();
		return textTypeUpper;
	}

	public void readTextBelowImage() {
		this.textBelowImage = sharedPreferences.getBoolean(Constants.SETTINGS_TEXT_BELOW_IMAGE, true);
	}

	public boolean isTextBelowImage() {
		readTextBelowImage();
		return textBelowImage;
	}

	public void readStoryListingEnabled() {
		this.storyListingEnabled = sharedPreferences.getBoolean(Constants.SETTINGS_STORY_LISTING, true);
	}

	public boolean isStoryListingEnabled() {
		readStoryListingEnabled();
		return storyListingEnabled;
	}

	public void readArrangeStoryTutorialEnabled() {
		this.arrangeStoryTutorialEnabled = sharedPreferences.getBoolean(Constants.SETTINGS_ARRANGE_STORY_TUTORIAL, true);
	}

	public boolean isArrangeStoryTutorialEnabled() {
		readArrangeStoryTutorialEnabled();
		return arrangeStoryTutorialEnabled;
	}

    public void readRemoveOddOneOutTutorialEnabled() {
        this.removeOddOneOutTutorialEnabled = sharedPreferences.getBoolean(Constants.SETTINGS_REMOVE_ODD_ONE_OUT_TUTORIAL, true);
    }

    public boolean isRemoveOddOneOutTutorialEnabled() {
        readRemoveOddOneOutTutorialEnabled();
        return removeOddOneOutTutorialEnabled;
    }

	/**
	 * Defaults to 6 images when nothing is stored.
	 */
	public void readNumOfImages() {
		this.numOfImages = sharedPreferences.getInt(Constants.SETTINGS_NUM_OF_IMAGES, 6);
	}

	public int getNumOfImages() {
		readNumOfImages();
		return numOfImages;
	}

	public void readBackgroundColor() {
		this.backgroundColor = sharedPreferences.getInt(Constants.SETTINGS_BACKGROUND_COLOR, Constants.SETTINGS_DEFAULT_BACKGROUND_COLOR);
	}

	public int getBackgroundColor() {
		readBackgroundColor();
		return backgroundColor;
	}

	public void readBorderColor() {
		// With nothing stored, the border is fully transparent.
		this.borderColor = sharedPreferences.getInt(Constants.SETTINGS_BORDER_COLOR, Color.TRANSPARENT);
	}

	public int getBorderColor() {
		readBorderColor();
		return borderColor;
	}

	public void readTextColor() {
		// With nothing stored, the text color is opaque black.
		this.textColor = sharedPreferences.getInt(Constants.SETTINGS_TEXT_COLOR, Color.parseColor("#000000"));
	}

	public int getTextColor(){
		readTextColor();
		return textColor;
	}

	public void readVoiceType() {
		// With nothing stored, the voice type is the string F.
		this.voiceType = sharedPreferences.getString(Constants.SETTINGS_VOICE_TYPE, "F");
	}

	public String getVoiceType() {
		readVoiceType();
		return voiceType;
	}

	@Override
	public String toString() {
		return "ApplicationSettings{" +
				"textTypeUpper=" + textTypeUpper +
				", textBelowImage=" + textBelowImage +
				", storyListingEnabled=" + storyListingEnabled +
				", arrangeStoryTutorialEnabled=" + arrangeStoryTutorialEnabled +
                ", removeOddOneOutTutorialEnabled=" + removeOddOneOutTutorialEnabled +
				", numOfImages=" + numOfImages +
				", backgroundColor=" + backgroundColor +
				", borderColor=" + borderColor +
				", textColor=" + textColor +
				", voiceType="+voiceType+
				'}';
	}

	/**
	 * Compares the cached fields only and ignores sharedPreferences, so two objects backed by
	 * different stores are equal when their last-read values match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ApplicationSettings that = (ApplicationSettings) o;

		if (backgroundColor != that.backgroundColor) return false;
		if (borderColor != that.borderColor) return false;
		if (arrangeStoryTutorialEnabled != that.arrangeStoryTutorialEnabled) return false;
		if (numOfImages != that.numOfImages) return false;
		if (removeOddOneOutTutorialEnabled != that.removeOddOneOutTutorialEnabled) return false;
		if (storyListingEnabled != that.storyListingEnabled) return false;
		if (textBelowImage != that.textBelowImage) return false;
		if (textColor != that.textColor) return false;
		if (textTypeUpper != that.textTypeUpper) return false;
		// voiceType is the only reference field; a null value equals only another null.
		if (voiceType != null ? !voiceType.equals(that.voiceType) : that.voiceType != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the same ten fields that equals compares in a multiply-by-31 chain, with booleans
		// as 1 or 0, so equal objects get equal hashes.
		int result = (textTypeUpper ? 1 : 0);
		result = 31 * result + (textBelowImage ? 1 : 0);
		result = 31 * result + (storyListingEnabled ? 1 : 0);
		result = 31 * result + (arrangeStoryTutorialEnabled ? 1 : 0);
		result = 31 * result + (removeOddOneOutTutorialEnabled ? 1 : 0);
		result = 31 * result + numOfImages;
		result = 31 * result + backgroundColor;
		result = 31 * result + borderColor;
		result = 31 * result + textColor;
		result = 31 * result + (voiceType != null ? voiceType.hashCode() : 0);
		return result;
	}

}
