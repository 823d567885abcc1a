/*
 * Maps one row of the symbols table through ORMLite: a name, an image path and a sound path, plus
 * a category and a gallery stored by id in categoryId and galleryId. Reading a symbol also reads
 * its category row, so the category name can be shown at once; the gallery has only a setter here.
 */
package hr.fer.ztel.ictaac.egalerija.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bundled picture with its name and sound, in a category of a gallery. The category is loaded
 * with the symbol, so its name can be shown.
 */
@DatabaseTable(tableName = "symbols")
public class Symbol implements Serializable {

    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField
    private String imagePath;

    /**
     * A symbol may have no sound, and then this stays null.
     */
    @DatabaseField
    private String soundPath;

    /**
     * foreignAutoRefresh makes ORMLite query the category row whenever the symbol is read; without
     * it only the id would be filled and getName would return null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "categoryId")
    private Category category;

    @DatabaseField(foreign = true, columnName = "galleryId")
    private Gallery gallery;

    public Symbol() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setGallery(Gallery gallery) {
        this.gallery = gallery;
    }
}
