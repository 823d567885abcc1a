package hr.fer.ztel.ictaac.egalerija.dao.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A story: a named, ordered set of story images. Its images are loaded together with it.
 */
@DatabaseTable(tableName = "stories")
public class Story implements Serializable {

    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

    @DatabaseField(columnName = "name")
    private String name;

    /** Position of the story in the gallery. */
    @DatabaseField(columnName = "currentIndex")
    private Integer currentIndex;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<StoryImage> storyImages;

    public Story() {
    }

    public Story(String name, Integer currentIndex) {
        this.name = name;
        this.currentIndex = currentIndex;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(Integer currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Null for a story that was not loaded from the database.
     */
    public ForeignCollection<StoryImage> getStoryImages() {
        return storyImages;
    }

    public List<StoryImage> getStoryImagesAsList() {
        return new ArrayList<>(storyImages);
    }
}
