/*
 * Wraps an ORMLite DAO for symbols, covering insertion, a total count, listing by category and
 * searching by name. SQLException is caught everywhere. create and count then return 0, while the
 * two list queries return null rather than an empty list.
 */
package hr.fer.ztel.ictaac.egalerija.dao.repository;

import com.j256.ormlite.dao.Dao;

import hr.fer.ztel.ictaac.egalerija.dao.model.Category;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;

import java.sql.SQLException;
import java.util.List;

public class SymbolRepository {

    private Dao<Symbol, Long> symbolDao;

    public SymbolRepository(Dao<Symbol, Long> symbolDao) {
        this.symbolDao = symbolDao;
    }

    public Dao<Symbol, Long> getSymbolDao() {
        return symbolDao;
    }

    public int create(Symbol data) {
        try {
            return symbolDao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long count() {
        try {
            return symbolDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Results are sorted by name, ascending. Returns null when the query fails.
     */
    public List<Symbol> findSymbolsByCategoryOrderByName(Category category) {
        try {
            return symbolDao.queryBuilder()
                    .orderBy("name", true)
                    .where().eq("categoryId", category.getId())
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Symbol> searchForSymbols(String value) {
        try {
            // The value is wrapped in % on both sides, so any symbol whose name contains it
            // matches: "ma" finds "mama" and "automat". Sorting by categoryId keeps the hits of
            // each category together.
            return symbolDao.queryBuilder()
                    .orderBy("categoryId", true)
                    .where().like("name", "%" + value + "%")
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
