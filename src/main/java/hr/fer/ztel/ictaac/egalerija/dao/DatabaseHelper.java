/*
 * Wraps OrmLite's SQLite open helper around one database file. Android calls onCreate when the
 * file is first created and onUpgrade when DATABASE_VERSION is higher than the stored version;
 * both walk through TABLES. The getters hand out DAOs through one generic helper. Every checked
 * SQLException is rethrown as a RuntimeException, so a failure in the schema or a DAO reaches the
 * caller unchecked.
 */
package hr.fer.ztel.ictaac.egalerija.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import hr.fer.ztel.ictaac.egalerija.dao.model.Category;
import hr.fer.ztel.ictaac.egalerija.dao.model.Gallery;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;

import java.sql.SQLException;

/**
 * Opens the app's SQLite database, creates its five tables and hands out their DAOs.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "egalerija.db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Tables are created in this order, from Gallery to StoryImage, and onUpgrade drops them in
     * the same order.
     */
    private static final Class<?>[] TABLES = {Gallery.class, Category.class, Symbol.class, Story.class, StoryImage.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // A table that cannot be created aborts opening the database instead of leaving a
            // partial schema in silence.
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops every table and creates them again; the first run after an upgrade imports the assets
     * anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag makes dropTable ignore errors such as a table that does not exist,
                // so the upgrade goes on when a table is missing.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Rebuilding through onCreate gives an upgraded database exactly the same empty tables as
        // a new install.
        onCreate(database, connectionSource);
    }

    public Dao<Category, Long> getCategoryDao() {
        return dao(Category.class);
    }

    public Dao<Gallery, Long> getGalleryDao() {
        return dao(Gallery.class);
    }

    public Dao<Symbol, Long> getSymbolDao() {
        return dao(Symbol.class);
    }

    public Dao<Story, Long> getStoryDao() {
        return dao(Story.class);
    }

    public Dao<StoryImage, Long> getStoryImageDao() {
        return dao(StoryImage.class);
    }

    /**
     * Every entity here uses a Long id, so one generic helper serves all five getters and wraps
     * getDao's checked exception.
     */
    private <T> Dao<T, Long> dao(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
