/*
 * Maps one row of story_images through ORMLite: a caption, the image path, up to two sound paths
 * and the owning story, which is stored by id in the storyId column. Story reads its images back
 * through that column, and compareTo orders images by currentIndex, so sorting a list of images
 * puts them in story order.
 */
package hr.fer.ztel.ictaac.egalerija.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One picture of a story with its caption and sounds. Natural order is the position in the story.
 */
@DatabaseTable(tableName = "story_images")
public class StoryImage implements Serializable, Comparable<StoryImage> {

    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

    /** The caption. */
    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "currentIndex")
    private Integer currentIndex;

    @DatabaseField
    private String imagePath;

    /** Female voice for default stories, the recorded or symbol sound for others. */
    @DatabaseField
    private String soundPath;

    /** Male voice, only for default stories. */
    @DatabaseField
    private String soundPath2;

    /**
     * Only the story's id goes into storyId; Story's eager ForeignCollection finds its images by
     * matching this column, so an image saved with a null story belongs to no story.
     */
    @DatabaseField(foreign = true, columnName = "storyId")
    private Story story;

    public StoryImage() {
    }

    /**
     * Leaves the image path, both sound paths and the story null.
     */
    public StoryImage(String name, Integer currentIndex) {
        this.name = name;
        this.currentIndex = currentIndex;
    }

    /**
     * The int index is boxed to Integer on its way through the two-argument constructor.
     */
    public StoryImage(String name, int currentIndex, String imagePath, String soundPath, String soundPath2, Story story) {
        this(name, currentIndex);
        this.imagePath = imagePath;
        this.soundPath = soundPath;
        this.soundPath2 = soundPath2;
        this.story = story;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(Integer currentIndex) {
        this.currentIndex = currentIndex;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public String getSoundPath2() {
        return soundPath2;
    }

    public Story getStory() {
        return story;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    @Override
    public int compareTo(StoryImage other) {
        // Both indexes must be set, or a NullPointerException is thrown; for indexes 2 and 5 the
        // result is negative, so the image at index 2 sorts first.
        return currentIndex.compareTo(other.currentIndex);
    }
}
