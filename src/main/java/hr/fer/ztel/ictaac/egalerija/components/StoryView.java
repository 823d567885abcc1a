/*
 * Represents a story as a grid tile: an id, a cover drawable, and flags for symbol and default
 * stories. The main constructor takes the first image after sorting the story's images as the
 * cover. It loads the cover through ResourceLoader and falls back to internal storage. The second
 * constructor builds a placeholder from a drawable name. equals and hashCode compare the story and
 * the cover drawable, not the id.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.util.BitmapUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class StoryView {

    public static final String TAG = StoryView.class.toString();

    /**
     * Id of the add-story placeholder tile; StoryAdapter compares ids against it.
     */
    public static String NEW_STORY = "NEW_STORY";

    private String id;
    private Drawable imageDrawable;
    private boolean isImageFromSymbol;
    private boolean isDefaultStory;
    private Story story;

    public StoryView(Context context, Story story, ResourceLoader loader) {
        // For a real story the id is the story name.
        this.id = story.getName();
        this.story = story;

        if (story.getStoryImages() != null) {
            List<StoryImage> storyImages = story.getStoryImagesAsList();
            // Sorting uses StoryImage's natural order, so element 0 becomes the cover. With no
            // images the drawable stays null and both flags stay false.
            Collections.sort(storyImages);
            if (storyImages.size() > 0) {
                String imagePath = storyImages.get(0).getImagePath();
                if (imagePath.startsWith("asset:///symbols")) {
                    this.isImageFromSymbol = true;
                }
                if (imagePath.startsWith("asset:///defaults" + File.separator)) {
                    this.isDefaultStory = true;
                }
                InputStream imageStream = loader.getImageAsInputStream(imagePath);
                // createFromStream returns null for a null or undecodable stream, which triggers
                // the fallback below.
                imageDrawable = Drawable.createFromStream(imageStream, null);
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // If the fallback also throws, imageDrawable stays null and the tile shows no
                // image.
                if(imageDrawable == null) {
                    // fall back to the internally stored bitmap:
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapUtils.getInternallyStoredBitmap(context, imagePath);
                        imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        Log.d(TAG, "imageDrawable:" + imageDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Placeholder with a blank Story. An unknown drawable name gives id 0, and getDrawable(0)
     * throws Resources.NotFoundException.
     */
    public StoryView(Context context, String id, String drawableName) {
        this.id = id;

        this.story = new Story("", 0);
        int imageResourceId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        imageDrawable = context.getResources().getDrawable(imageResourceId);
    }

    public String getTitle() {
        if (story != null) {
            return story.getName();
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public Story getStory() {
        return story;
    }

    public boolean isImageFromSymbol() {
        return isImageFromSymbol;
    }

    public boolean isDefaultStory() {
        return isDefaultStory;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StoryView)) return false;

        StoryView otherStoryView = (StoryView) other;

        // Null-safe comparison of both fields; hashCode combines the same two fields, so the pair
        // stays consistent.
        if (imageDrawable != null ? !imageDrawable.equals(otherStoryView.imageDrawable) : otherStoryView.imageDrawable != null) {
            return false;
        }

        if (story != null ? !story.equals(otherStoryView.story) : otherStoryView.story != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = story != null ? story.hashCode() : 0;
        result = 31 * result + (imageDrawable != null ? imageDrawable.hashCode() : 0);
        return result;
    }
}
