/*
 * Wraps an ORMLite DAO so that story-image queries never throw. Writes return the affected row
 * count. Reads filter rows by the storyId column and then count them, order them by currentIndex,
 * or let the database shuffle them. Each method catches SQLException, prints it, and falls back to
 * 0, an empty list or null, so a failed query looks the same as an empty result.
 */
package hr.fer.ztel.ictaac.egalerija.dao.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class StoryImageRepository {

    private Dao<StoryImage, Long> storyImageDao;

    public StoryImageRepository(Dao<StoryImage, Long> storyImageDao) {
        this.storyImageDao = storyImageDao;
    }

    public Dao<StoryImage, Long> getStoryImageDao() {
        return storyImageDao;
    }

    /**
     * Returns the number of rows ORMLite inserted, normally 1, or 0 when the insert threw.
     */
    public int create(StoryImage storyImage) {
        try {
            return storyImageDao.create(storyImage);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int update(StoryImage data) {
        try {
            return storyImageDao.update(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int delete(StoryImage data) {
        try {
            return storyImageDao.delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int countImagesInStory(Story story) {
        try {
            QueryBuilder<StoryImage, Long> storyImageLongQueryBuilder = storyImageDao.queryBuilder();
            // Replacing the select list with COUNT(*) makes the database do the counting, so no
            // image rows are loaded.
            storyImageLongQueryBuilder.selectRaw("COUNT(*)");
            Where<StoryImage, Long> where = storyImageLongQueryBuilder.where();
            where.eq("storyId", story.getId());

            // queryRawFirst gives the first result row as strings. A COUNT(*) query yields exactly
            // one row, and its single column is parsed here, so "4" becomes 4.
            return Integer.valueOf(storyImageLongQueryBuilder.queryRawFirst()[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<StoryImage> getAllOrderedStoryImagesForStory(Story story) {
        try {
            QueryBuilder<StoryImage, Long> storyImageLongQueryBuilder = storyImageDao.queryBuilder();
            Where<StoryImage, Long> where = storyImageLongQueryBuilder.where();
            where.eq("storyId", story.getId());
            // Ascending currentIndex returns the images in the order they are stored for the
            // story.
            storyImageLongQueryBuilder.orderBy("currentIndex", true);
            return storyImageLongQueryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public List<StoryImage> getRandomImagesForStory(Story story) {
        try {
            // The database evaluates RANDOM(), so each call returns the story's images in a new
            // order without any shuffling in Java.
            return storyImageDao.queryBuilder()
                    .orderByRaw("RANDOM()")
                    .where()
                    .eq("storyId", story.getId())
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public StoryImage getStoryImageByNameLike(String searchableName) {
        try {
            // Only a trailing % is appended, so this is a prefix match: "cat" finds "cat" or
            // "catalog". The first matching row is returned, or null when nothing matches or the
            // query fails.
            return storyImageDao.queryBuilder().where().like("name", searchableName + "%").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
