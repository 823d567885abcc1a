/*
 * Android application object that prepares process-wide state when the app starts and holds it for
 * the rest of the app. onCreate records screen metrics and fonts in static fields, opens the
 * ORMLite database helper and wraps its DAOs in repositories, registers a broadcast receiver,
 * loads shared-preference settings and initializes the image loader singleton. importAssetsToDb
 * then wipes and refills the story and symbol tables from bundled assets, and isDbEmpty lets
 * callers decide whether that import is needed. Other components reach the repositories, settings
 * and loader through getters, which return null until onCreate has run.
 */
package hr.fer.ztel.ictaac.egalerija;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import hr.fer.ztel.ictaac.egalerija.dao.DatabaseHelper;
import hr.fer.ztel.ictaac.egalerija.dao.model.Category;
import hr.fer.ztel.ictaac.egalerija.dao.model.Gallery;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;
import hr.fer.ztel.ictaac.egalerija.dao.repository.CategoryRepository;
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryImageRepository;
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryRepository;
import hr.fer.ztel.ictaac.egalerija.dao.repository.SymbolRepository;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.KeyUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Application extends android.app.Application {

    /**
     * Holds the library-wide ImageLoader singleton once onCreate has called init on it.
     */
    private ImageLoader imageLoader;

    /**
     * Intent action that the receiver registered in onCreate filters on; the string is built by
     * KeyUtils.key.
     */
    public static final String ACTION_IMPORT_FINISHED = KeyUtils.key("import_finished");
    /**
     * Asset holding a serialized Java Map<String, String>, read by loadRenameMap during each
     * symbol import.
     */
    public static final String RENAME_MAP_FILE = "rename_map.bin"; /* Mapa preimenovanja */

    /**
     * These three statics are written only by calculateDisplaySize, so they stay 0 until onCreate
     * has run in the current process.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_SCALE_FACTOR;
    /**
     * Reference height for SCREEN_SCALE_FACTOR; a 1572 px tall screen gives 1572 / 786 = 2.0.
     */
    public static final float IPAD_HEIGHT = 786f;

    /**
     * Obtained from OpenHelperManager in initializeDatabase and released in onTerminate; a
     * non-null value means the helper is currently held.
     */
    private DatabaseHelper databaseHelper = null;
    private SQLiteDatabase db = null;
    /**
     * Used by TableUtils.clearTable to empty tables before each import.
     */
    private ConnectionSource connectionSource;

    /**
     * Kept only in memory, so it starts as false again whenever the process is recreated.
     */
    private boolean isSplashShown;

    private ApplicationSettings applicationSettings;
    private ResourceLoader resourceLoader = null;
    private CategoryRepository categoryRepository = null;
    private Dao<Gallery, Long> galleryDao = null;
    private SymbolRepository symbolRepository = null;
    private StoryRepository storyRepository;
    private StoryImageRepository storyImageRepository;
    private SharedPreferences sharedPreferences;

    /**
     * Keys are a story prefix plus an index 0 to 5, and importDefaultStories rebuilds the same
     * keys to fetch each caption. Resetting i to 0 gives the second story the same index range,
     * and its loop bound of 6 relies on exactly six entries per prefix.
     */
    private static Map<String, String> defaultStories = new HashMap<>();
    static {
        int i = 0;
        defaultStories.put("pranje_zubi_" + (i++), "Za pranje zubića trebamo četkicu, zubnu pastu i čašu.");
        defaultStories.put("pranje_zubi_" + (i++), "Zubnu pastu stavimo na četkicu, a vodu u čašu.");
        defaultStories.put("pranje_zubi_" + (i++), "Prvo četkamo stražnje, a potom prednje zube.");
        defaultStories.put("pranje_zubi_" + (i++), "Pješčani sat pokazuje koliko dugo treba prati zube.");
        defaultStories.put("pranje_zubi_" + (i++), "Usta i četkicu isperemo vodom.");
        defaultStories.put("pranje_zubi_" + (i++), "Ne zaboravite, važno je redovito prati zube.");
        i = 0;
        defaultStories.put("tri_prascica_" + (i++), "Prvi praščić izgradio je sebi kuću od slame.");
        defaultStories.put("tri_prascica_" + (i++), "Drugi praščić izgradio je svoju kuću od drveta.");
        defaultStories.put("tri_prascica_" + (i++), "Treći praščić izgradio je čvrstu kuću od cigle.");
        defaultStories.put("tri_prascica_" + (i++), "Vuk je otpuhao kuću od slame.");
        defaultStories.put("tri_prascica_" + (i++), "Vuk je otpuhao i kuću od drveta.");
        defaultStories.put("tri_prascica_" + (i++), "Kuću od cigle, vuk nije mogao otpuhati.");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        calculateDisplaySize(context);
        initializeFonts(context);
        initializeDatabase();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        }, new IntentFilter(ACTION_IMPORT_FINISHED));

        // Both the raw preferences and the ApplicationSettings wrapper share this one private
        // preferences file.
        sharedPreferences = getSharedPreferences(Constants.APP_SETTINGS, MODE_PRIVATE);
        applicationSettings = new ApplicationSettings(sharedPreferences);

        // The default configuration is built from this context; the loader must be initialized
        // here before any caller uses getImageLoader.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(imageLoaderConfiguration);


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    private void calculateDisplaySize(Context context) {
        // The float division yields a fractional factor, e.g. a height of 1080 gives 1080 / 786 ≈
        // 1.374.
        Point displaySize = ScreenUtils.getDisplaySize(context);
        SCREEN_WIDTH = displaySize.x;
        SCREEN_HEIGHT = displaySize.y;
        SCREEN_SCALE_FACTOR = SCREEN_HEIGHT / IPAD_HEIGHT;
        Log.d(Constants.TAG, "SCREEN_WIDTH = " + SCREEN_WIDTH);
        Log.d(Constants.TAG, "SCREEN_HEIGHT = " + SCREEN_HEIGHT);
        Log.d(Constants.TAG, "SCALE_FACTOR = " + SCREEN_SCALE_FACTOR);
    }

    public static Typeface FONT_REGULAR;
    public static Typeface FONT_BOLD;
    public static Typeface FONT_SEMI_BOLD;
    public static Typeface FONT_LIGHT;

    /**
     * Each typeface is loaded once from the app's assets and shared through the static fields.
     */
    private void initializeFonts(Context context) {
        FONT_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        FONT_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        FONT_SEMI_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        FONT_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
    }

    private void initializeDatabase() {
        // The helper is fetched only once; calling getWritableDatabase forces the database to be
        // opened, created or upgraded before any DAO is used. The repositories are rebuilt on
        // every call from the DAOs the helper provides.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            databaseHelper.getWritableDatabase();
        }
        resourceLoader = new ResourceLoader(this, getAssets());
        connectionSource = databaseHelper.getConnectionSource();
        categoryRepository = new CategoryRepository(databaseHelper.getCategoryDao());
        galleryDao = databaseHelper.getGalleryDao();
        symbolRepository = new SymbolRepository(databaseHelper.getSymbolDao());
        storyRepository = new StoryRepository(databaseHelper.getStoryDao());
        storyImageRepository = new StoryImageRepository(databaseHelper.getStoryImageDao());
    }

    /**
     * Stories are imported first, then symbols. Both steps clear their tables before inserting, so
     * calling this again replaces the data instead of duplicating it.
     */
    public void importAssetsToDb() throws SQLException {
        importDefaultStories();
        importSymbolsAndSounds();
    }

    private void importSymbolsAndSounds() throws SQLException {
        // Resursi
        TableUtils.clearTable(connectionSource, Gallery.class); // Ciscenje tablice galerija
        TableUtils.clearTable(connectionSource, Category.class);    // Ciscenje tablice kategorija
        TableUtils.clearTable(connectionSource, Symbol.class);  // Ciscenje tablice simbola
        // Mapa preimenovanja
        Map<String, String> renameMap = loadRenameMap();
        // The extra gallery title is added after the asset galleries, and its categories are also
        // requested from the ResourceLoader.
        List<String> galleries = new ArrayList<>(Arrays.asList(resourceLoader.getGalleries()));
        galleries.add("Korisnički simboli");
        // Ucitavanje simbola u memoriju
        final List<Gallery> galleryList = new ArrayList<>();
        final List<Category> categoryList = new ArrayList<>();
        final List<Symbol> symbolList = new ArrayList<>();
        // Keyed by the original category folder name across all galleries, so a folder that
        // appears in two galleries yields a single Category shared by the symbols of both.
        Map<String, Category> loadedCategories = new HashMap<>();
        for (String galleryTitle : galleries) { // Prolaz kroz galerije
            Gallery gallery = new Gallery(galleryTitle);
            for (String categoryTitle : resourceLoader.getCategories(galleryTitle)) { // Prolaz kroz kategorije
                // Preimenovanje kategorija
                String displayCategoryTitle = renameMap.containsKey(categoryTitle)
                        ? renameMap.get(categoryTitle)
                        : categoryTitle;
                // When the category was already seen in an earlier gallery, isLoaded keeps it from
                // being added to categoryList a second time.
                Category category;
                boolean isLoaded;
                // Da li je kategorija vec ucitana?
                if (!loadedCategories.containsKey(categoryTitle)) {
                    isLoaded = false;
                    category = new Category();
                    category.setName(displayCategoryTitle);
                    loadedCategories.put(categoryTitle, category);
                } else {
                    category = loadedCategories.get(categoryTitle);
                    isLoaded = true;
                }

                for (String imageFilename : resourceLoader.getImages(galleryTitle, categoryTitle)) { // Prolaz kroz slike
                    // A symbol is created before the extension check, but names without a dot are
                    // skipped, e.g. "README" is dropped while "pas.png" continues with base name
                    // "pas".
                    Symbol symbol = new Symbol();
                    symbol.setCategory(loadedCategories.get(categoryTitle));
                    symbol.setGallery(gallery);
                    if (!imageFilename.contains(".")) {
                        continue;
                    }
                    // Cutting at the last dot keeps inner dots, so "a.b.png" becomes "a.b".
                    String imageFilenameWithoutExtension = imageFilename.substring(0, imageFilename.lastIndexOf('.'));
                    // The sound is looked up by the original base name, before any renaming. A
                    // missing sound only logs an error and the symbol is still stored without a
                    // sound path.
                    String soundFilename = resourceLoader.getSoundAssetPath(imageFilenameWithoutExtension);
                    if (soundFilename != null) {
                        symbol.setSoundPath(soundFilename);
                    } else {
                        Log.e(Constants.TAG, "Sound not found for " + imageFilenameWithoutExtension);
                    }
                    // Provjera trebaju li se slike preimenovati
                    if (renameMap.containsKey(imageFilenameWithoutExtension)) {
                        imageFilenameWithoutExtension = renameMap.get(imageFilenameWithoutExtension);
                    }
                    symbol.setName(imageFilenameWithoutExtension);

                    symbol.setImagePath(resourceLoader.getImageAssetPath(galleryTitle, categoryTitle, imageFilename));
                    symbolList.add(symbol);
                }
                if (!isLoaded) {
                    categoryList.add(category);
                }
            }
            // A gallery is stored even if it has no categories or images.
            galleryList.add(gallery);
        }


        // The inserts run in this order because symbols refer to gallery and category objects,
        // which must already be created in the database. Any exception is printed and not
        // rethrown, so a failed batch skips the later ones while the caller sees success.
        try {
            // Galerije
            galleryDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (Gallery g : galleryList) {
                        galleryDao.create(g);
                    }
                    return null;
                }
            });
            // Kategorije
            categoryRepository.getCategoryDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (Category category : categoryList) {
                        categoryRepository.create(category);
                    }
                    return null;
                }
            });
            // Simboli
            symbolRepository.getSymbolDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (Symbol symbol : symbolList) {
                        symbolRepository.create(symbol);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both story tables are emptied first so repeated imports do not duplicate the two built-in
     * stories.
     */
    private void importDefaultStories() throws SQLException {
        TableUtils.clearTable(connectionSource, Story.class);
        TableUtils.clearTable(connectionSource, StoryImage.class);

        String defaultAssetRoot = "asset:///defaults" + File.separator;
        String defaultSoundFemale = defaultAssetRoot + "zenski" + File.separator;
        String defaultSoundMale = defaultAssetRoot + "muski" + File.separator;
        String key;

        // Each story is created before its images so every StoryImage can refer to the stored
        // story.
        Story story = new Story("Pranje zubi", 0);
        storyRepository.create(story);
        // The index i is both part of the defaultStories key and the second StoryImage argument; a
        // key outside 0 to 5 would give a null caption.
        for (int i = 0; i < 6; i++) {
            key = "pranje_zubi_" + i;
            storyImageRepository.create(new StoryImage(
                    defaultStories.get(key),
                    i,
                    defaultAssetRoot + key + ".jpg",
                    defaultSoundFemale + key + ".mp3",
                    defaultSoundMale + key + ".mp3",
                    story
            ));
        }

        story = new Story("Tri praščića", 1);
        storyRepository.create(story);
        for (int i = 0; i < 6; i++) {
            key = "tri_prascica_" + i;
            storyImageRepository.create(new StoryImage(
                    defaultStories.get(key),
                    i,
                    defaultAssetRoot + key + ".jpg",
                    defaultSoundFemale + key + ".mp3",
                    defaultSoundMale + key + ".mp3",
                    story
            ));
        }
    }

    /**
     * Preimenovanje simbola i kategorija prema slj. datoteci.
     * @return Mapa preimenovanja (StariNaziv -> Naziv)
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> loadRenameMap() {
        // Any failure, such as a missing asset or an object that cannot be deserialized, becomes a
        // RuntimeException. This happens after the gallery, category and symbol tables have been
        // cleared, so the import stops with those tables empty.
        try {
            InputStream is = getAssets().open(RENAME_MAP_FILE);
            ObjectInputStream ois = new ObjectInputStream(is);
            Map<String, String> map = (Map<String, String>) ois.readObject();
            ois.close();
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error while loading rename map");
        }
    }

    /**
     * Only symbols are counted, so this is true before the first import and also when the symbol
     * batch did not insert anything; it needs initializeDatabase to have run.
     */
    public boolean isDbEmpty() {
        return symbolRepository.count() == 0;
    }

    /**
     * Both screen getters return the static values from calculateDisplaySize, which are 0 before
     * onCreate.
     */
    public int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    public int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    /**
     * This getter and the repository and DAO getters below are null until onCreate has called
     * initializeDatabase.
     */
    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public SymbolRepository getSymbolRepository() {
        return symbolRepository;
    }

    public CategoryRepository getCategoryRepository() {
        return categoryRepository;
    }

    public Dao<Gallery, Long> getGalleryDao() {
        return galleryDao;
    }

    public StoryRepository getStoryRepository() {
        return storyRepository;
    }

    public StoryImageRepository getStoryImageRepository() {
        return storyImageRepository;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    /**
     * Returns the wrapper built in onCreate around the same preferences that getSharedPreferences
     * returns.
     */
    public ApplicationSettings getSettings() {
        return applicationSettings;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * The flag is set by callers through setSplashShown and is never persisted.
     */
    public boolean isSplashShown() {
        return isSplashShown;
    }

    public void setSplashShown(boolean splashShown) {
        isSplashShown = splashShown;
    }

    /**
     * Returns the singleton initialized in onCreate; callers share this one instance.
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

}
