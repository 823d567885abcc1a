/*
 * Carries the data being entered for one story image: story, position, label, image and sound
 * paths, and a decoded bitmap. The no-argument constructor starts an empty record, filled later by
 * the setters or setDataFromSymbol. The StoryImage constructor preloads an existing image and
 * marks the record as an edit. Tabs receive these records through TabFragment.changeTabData.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

public class TabData {
    private Story story;
    private Integer index;
    private Bitmap bitmap;
    private String label;
    private String imagePath;
    private String soundPath;

    private boolean editing;
    private StoryImage existingStoryImage;

    public TabData() {
    }

    /**
     * Copies the StoryImage fields, decodes its image through the application's ResourceLoader and
     * closes the stream; an undecodable image leaves bitmap null. The context's application
     * context must be the app's Application class, or the cast fails.
     */
    public TabData(Context context, StoryImage storyImage) {
        story = storyImage.getStory();
        index = storyImage.getCurrentIndex();

        label = storyImage.getName();
        imagePath = storyImage.getImagePath();
        soundPath = storyImage.getSoundPath();

        Application application = (Application) context.getApplicationContext();
        ResourceLoader imageLoader = application.getResourceLoader();
        InputStream image = imageLoader.getImageAsInputStream(imagePath);
        bitmap = BitmapFactory.decodeStream(image);
        if (image != null) {
            try {
                image.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Set only here; records from the empty constructor keep editing false.
        editing = true;
        existingStoryImage = storyImage;
    }

    public boolean isEditing() {
        return editing;
    }

    public Story getStory() {
        return story;
    }

    public Integer getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getLabel() {
        return label;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public StoryImage getExistingStoryImage() {
        return existingStoryImage;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    /**
     * Copies the label, image path and sound path from the symbol; bitmap, story and index are
     * left as they were.
     */
    public void setDataFromSymbol(Symbol symbol) {
        this.label = symbol.getName();
        this.imagePath = symbol.getImagePath();
        this.soundPath = symbol.getSoundPath();
    }

    public void setExistingStoryImage(StoryImage existingStoryImage) {
        this.existingStoryImage = existingStoryImage;
    }
}
