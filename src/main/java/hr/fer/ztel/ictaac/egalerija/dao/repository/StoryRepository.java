/*
 * Wraps an ORMLite DAO for stories, catching every SQLException so callers get a row count of 0,
 * an empty list or null instead. Stories carry a currentIndex that defines their display order.
 * getAllOrderedStories sorts by it, and findMaxIndex reports the highest one so a new story can be
 * placed after the rest. getRandomStoryExcept picks another story at random, but only one that has
 * images.
 */
package hr.fer.ztel.ictaac.egalerija.dao.repository;

import com.j256.ormlite.dao.Dao;

import hr.fer.ztel.ictaac.egalerija.dao.model.Story;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class StoryRepository {

    private Dao<Story, Long> storyDao;

    public StoryRepository(Dao<Story, Long> storyDao) {
        this.storyDao = storyDao;
    }

    public Dao<Story, Long> getStoryDao() {
        return storyDao;
    }

    /**
     * Returns the number of rows inserted, or 0 when the insert threw.
     */
    public int create(Story data) {
        try {
            return storyDao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int update(Story data) {
        try {
            return storyDao.update(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int delete(Story story) {
        try {
            return storyDao.delete(story);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Ascending currentIndex gives the stories in display order. An empty list comes back on
     * error.
     */
    public List<Story> getAllOrderedStories() {
        try {
            return storyDao.queryBuilder()
                    .orderBy("currentIndex", true)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Title matching is exact, against the name column. The first match is returned, or null when
     * there is none or the query fails.
     */
    public Story findByTitle(String title) {
        try {
            return storyDao.queryBuilder()
                    .where().eq("name", title).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Integer findMaxIndex() {
        try {
            // The highest currentIndex is found by sorting descending and taking the first row.
            // With no stories it is -1, so the first story gets index 0. The method returns null
            // when the query throws.
            Story story = storyDao.queryBuilder().orderBy("currentIndex", false).queryForFirst();
            return story != null ? story.getCurrentIndex() : -1;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Story getRandomStoryExcept(Story currentStory) {
        try {
            List<Story> stories = storyDao.queryBuilder()
                    .where().not().eq("id", currentStory.getId()).query();
            // The shuffle happens in memory, so any story has the same chance of being reached
            // first.
            Collections.shuffle(stories);
            for (Story story : stories) {
                // Stories with no images are skipped. With three candidates where only one has
                // images, that one is always returned. If none has images, the loop ends and null
                // is returned.
                if (story.getStoryImages().size() == 0)
                    continue;
                return story;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
