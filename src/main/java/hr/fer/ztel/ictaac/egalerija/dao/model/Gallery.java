package hr.fer.ztel.ictaac.egalerija.dao.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A collection of symbols, one per folder under the symbols assets.
 */
@DatabaseTable(tableName = "galleries")
public class Gallery implements Serializable {

    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

    @DatabaseField(columnName = "name")
    private String name;

    public Gallery() {
    }

    public Gallery(String title) {
        this.name = title;
    }
}
