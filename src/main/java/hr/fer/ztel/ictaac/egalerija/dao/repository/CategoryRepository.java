package hr.fer.ztel.ictaac.egalerija.dao.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import hr.fer.ztel.ictaac.egalerija.dao.model.Category;

import java.sql.SQLException;
import java.util.List;

/**
 * Same wrapping rule as SymbolRepository: SQLException is printed and turned into 0 or null.
 */
public class CategoryRepository {

    private Dao<Category, Long> categoryDao;

    public CategoryRepository(Dao<Category, Long> categoryDao) {
        this.categoryDao = categoryDao;
    }

    public Dao<Category, Long> getCategoryDao() {
        return categoryDao;
    }

    public int create(Category data) {
        try {
            return categoryDao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<Category> findAll() {
        try {
            return categoryDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact match on the name (as an argument, so quotes are safe); null when no category has it.
     */
    public Category findByName(String name) {
        try {
            return categoryDao.queryBuilder().where().eq("name", new SelectArg(name)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
