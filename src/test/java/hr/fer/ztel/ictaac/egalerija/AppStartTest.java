/*
 * Robolectric tests of the app's start: the home screen and its buttons, the first-run asset
 * import behind the loading splash, the once-only intro splash, repeated imports, and the hold
 * timing of LongPressButton. Each test works on the application from TestStories and reads the
 * database through its repositories. Started activities and services are taken off the shadow
 * queues one at a time, so the order of the checks follows the order of the launches. The
 * LongPressButton tests share the calls list, which the button's listener fills in event order.
 */
package hr.fer.ztel.ictaac.egalerija;

import static hr.fer.ztel.ictaac.egalerija.TestStories.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import hr.fer.ztel.ictaac.egalerija.activity.IntroSplashActivity;
import hr.fer.ztel.ictaac.egalerija.activity.LoadingSplashActivity;
import hr.fer.ztel.ictaac.egalerija.activity.MainActivity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery1Activity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery2Activity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery3Activity;
import hr.fer.ztel.ictaac.egalerija.components.LongPressButton;
import hr.fer.ztel.ictaac.egalerija.dao.model.Category;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;
import hr.fer.ztel.ictaac.egalerija.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.egalerija.service.AssetImportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J1 the app starts, J2 the first run imports the bundled assets, J9 LongPressButton. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit builds a new test instance for each test method, so this field and calls start fresh
     * in every test.
     */
    private final Application app = TestStories.app();

    /**
     * Takes the next intent off the application's started-activity queue; each call consumes one,
     * and null means nothing more was started.
     */
    private Class<?> nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    /**
     * A missing class becomes an AssertionError, which fails the test without a checked exception
     * on every caller.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeScreenOpensTheThreeGamesAndTheSettings() throws Exception {
        // The scale factor must be screen height over the design height; the 1e-6 delta allows for
        // floating-point rounding.
        assertEquals(Application.SCREEN_HEIGHT / Application.IPAD_HEIGHT, Application.SCREEN_SCALE_FACTOR, 1e-6);
        assertTrue(Application.SCREEN_WIDTH > 0 && Application.SCREEN_HEIGHT > 0);
        assertNotNull(Application.FONT_REGULAR);
        assertNotNull(Application.FONT_BOLD);
        assertNotNull(Application.FONT_SEMI_BOLD);
        assertNotNull(Application.FONT_LIGHT);
        assertTrue(app.getImageLoader().isInited());
        assertNotNull(app.getSettings());
        // Filling the database first makes MainActivity treat this as a later run, so it starts
        // the intro splash rather than the loading splash.
        app.importAssetsToDb();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IntroSplashActivity.class, nextStarted());
        assertNotNull(main.findViewById(R.id.logo));

        // The two arrays are paired by index: clicking the i-th button must start the i-th
        // gallery.
        int[] buttons = {R.id.btn_tell_a_story, R.id.btn_arrange_story, R.id.btn_remove_odd_one_out};
        Class<?>[] galleries = {StoryGallery1Activity.class, StoryGallery2Activity.class, StoryGallery3Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(main.findViewById(buttons[i]).performClick());
            assertEquals(galleries[i], classOf(shadowOf(main).getNextStartedActivity()));
        }

        main.findViewById(R.id.btn_settings).performClick();
        // The settings dialog is shown only after the main looper has run its queued work.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsDialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void firstRunImportsAssetsClosesLoadingSplashThenIntroShowsOnce() throws Exception {
        // The paused executor holds the import task until runAll, so the splash can be checked
        // while the import is still pending.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        // With an empty database MainActivity starts the loading splash.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingSplashActivity.class, classOf(splashIntent));
        ActivityController<LoadingSplashActivity> splash =
                Robolectric.buildActivity(LoadingSplashActivity.class, splashIntent).setup();
        // The loading splash is what starts the import service.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(AssetImportService.class.getName(), serviceIntent.getComponent().getClassName());
        Robolectric.buildService(AssetImportService.class, serviceIntent).create();
        // The import has not run yet, so the splash must still be open.
        assertFalse(splash.get().isFinishing());
        // runAll runs the import; idle then processes what it posted to the main looper, after
        // which the splash must be finishing.
        executor.runAll();
        idle();
        assertTrue(splash.get().isFinishing());

        // Stories: two, six captioned images each, female and male sound, all real assets.
        List<Story> stories = app.getStoryRepository().getAllOrderedStories();
        assertEquals(Arrays.asList("Pranje zubi", "Tri praščića"),
                Arrays.asList(stories.get(0).getName(), stories.get(1).getName()));
        String[] keys = {"pranje_zubi_", "tri_prascica_"};
        for (int s = 0; s < 2; s++) {
            List<StoryImage> images = app.getStoryImageRepository().getAllOrderedStoryImagesForStory(stories.get(s));
            assertEquals(6, images.size());
            for (int i = 0; i < 6; i++) {
                StoryImage image = images.get(i);
                assertTrue(image.getName() != null && image.getName().endsWith("."));
                assertEquals("asset:///defaults/" + keys[s] + i + ".jpg", image.getImagePath());
                assertEquals("asset:///defaults/zenski/" + keys[s] + i + ".mp3", image.getSoundPath());
                assertEquals("asset:///defaults/muski/" + keys[s] + i + ".mp3", image.getSoundPath2());
                // Opening each path proves the asset exists; the sound descriptors are closed at
                // once so none are left open.
                assertNotNull(app.getResourceLoader().getImageAsInputStream(image.getImagePath()));
                app.getResourceLoader().getSoundDescriptor(image.getSoundPath()).close();
                app.getResourceLoader().getSoundDescriptor(image.getSoundPath2()).close();
            }
        }
        assertEquals("Za pranje zubića trebamo četkicu, zubnu pastu i čašu.",
                app.getStoryImageRepository().getAllOrderedStoryImagesForStory(stories.get(0)).get(0).getName());

        // Galleries, categories merged across galleries and renamed, symbols with their sounds.
        assertEquals(Arrays.asList("Dodatna galerija", "Osnovna galerija", "Korisnički simboli"), galleryNames());
        List<String> categories = new ArrayList<>();
        for (Category c : app.getCategoryRepository().findAll()) categories.add(c.getName());
        // Exactly three categories, so categories of the same name from several galleries were
        // merged rather than repeated.
        assertEquals(Arrays.asList("hrana", "Životinje", "Kućanski predmeti"), categories);
        Map<String, Symbol> symbols = symbolsByName();
        // Seven distinct names; symbolsByName fails on any duplicate.
        assertEquals(7, symbols.size());
        Symbol pig = symbols.get("praščić");
        assertEquals("asset:///sounds/svinja.mp3", pig.getSoundPath());
        assertEquals("asset:///symbols/Dodatna galerija/zivotinje/svinja.png", pig.getImagePath());
        assertEquals("Životinje", pig.getCategory().getName());
        // Sharing the pig's category id shows that these three symbols landed in one merged
        // category.
        assertEquals(pig.getCategory().getId(), symbols.get("mačka").getCategory().getId());
        assertEquals(pig.getCategory().getId(), symbols.get("pas").getCategory().getId());
        assertEquals("Kućanski predmeti", symbols.get("kuća").getCategory().getName());
        assertEquals("asset:///sounds/cetkica za zube.mp3", symbols.get("četkica za zube").getSoundPath());
        assertEquals("asset:///sounds/jabuka.mp3", symbols.get("jabuka").getSoundPath());
        // A symbol without a sound keeps a null soundPath, which is why the loop below skips null
        // paths.
        assertNull(symbols.get("čaša vode").getSoundPath());
        for (Symbol symbol : symbols.values()) {
            assertNotNull(app.getResourceLoader().getImageAsInputStream(symbol.getImagePath()));
            if (symbol.getSoundPath() != null) app.getResourceLoader().getSoundDescriptor(symbol.getSoundPath()).close();
        }

        // Back on the home screen nothing restarts; a later start shows the intro splash once.
        main.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A second start, on the filled database, opens the intro splash and starts no import
        // service.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent introIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroSplashActivity.class, classOf(introIntent));
        assertNull(shadowOf(app).getNextStartedService());
        IntroSplashActivity intro = Robolectric.buildActivity(IntroSplashActivity.class, introIntent).setup().get();
        // idleFor advances the clock cumulatively: the intro is still open at 1400 ms and
        // finishing by 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(intro.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(intro.isFinishing());
        // A third start opens no splash at all, so the intro shows only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void importingAgainReplacesAndTheServiceLeavesAFilledDatabaseAlone() throws Exception {
        // After two imports the counts equal one import's (2 stories of 6 images each gives 12
        // images, 3 galleries, 3 categories, 7 symbols), so a second import replaces the data
        // rather than adding to it.
        app.importAssetsToDb();
        app.importAssetsToDb();
        assertEquals(2, app.getStoryRepository().getAllOrderedStories().size());
        assertEquals(12, app.getStoryImageRepository().getStoryImageDao().countOf());
        assertEquals(3, galleryNames().size());
        assertEquals(3, app.getCategoryRepository().findAll().size());
        assertEquals(7, app.getSymbolRepository().count());

        // The service on a filled database must not re-import (that would wipe the user's stories).
        TestStories.story("Moja priča", 2, 2);
        // With a user story added, the service run on this filled database must stop itself and
        // leave that story in place, giving three stories.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ServiceController<AssetImportService> service = Robolectric.buildService(AssetImportService.class).create();
        executor.runAll();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNotNull(app.getStoryRepository().findByTitle("Moja priča"));
        assertEquals(3, app.getStoryRepository().getAllOrderedStories().size());
    }

    /**
     * Listener callbacks in the order they arrived: start, held or cancel.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The duration comes from an XML attribute set; laying out the button at 200 by 100 makes
     * touches with x beyond 200 fall off it.
     */
    private LongPressButton longPressButton(int durationMs) {
        LongPressButton button = new LongPressButton(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.duration, String.valueOf(durationMs)).build());
        button.layout(0, 0, 200, 100);
        button.setOnLongPressListener(new LongPressButton.OnLongPressListener() {
            public void onLongPressStart() { calls.add("start"); }
            public void onLongPressEnd() { calls.add("held"); }
            public void onLongPressCancel() { calls.add("cancel"); }
        });
        return button;
    }

    /**
     * A synthetic event stamped with the current uptime and fed straight to onTouchEvent, then
     * recycled.
     */
    private static void touch(LongPressButton button, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.onTouchEvent(event);
        event.recycle();
    }

    /**
     * start arrives on touch-down; after 1900 ms, beyond the 1000 ms default, there is still no
     * held, so the 2000 ms from XML is used, and held comes once the 2000 ms is reached.
     */
    @Test
    public void longPressReportsStartThenHeldAfterTheXmlDuration() {
        LongPressButton button = longPressButton(2000);
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        assertEquals(Arrays.asList("start"), calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));   // past the 1000 ms default
        assertEquals(Arrays.asList("start"), calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("start", "held"), calls);
    }

    /**
     * Release at 500 ms cancels, and no held follows even 3000 ms later; sliding from x 150
     * (inside) to 300 (outside) cancels once, and the further move to 400 adds nothing.
     */
    @Test
    public void releaseOrSlideOffBeforeTheDurationCancelsInsteadOfHeld() {
        LongPressButton button = longPressButton(2000);
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(button, MotionEvent.ACTION_UP, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Arrays.asList("start", "cancel"), calls);

        calls.clear();
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        touch(button, MotionEvent.ACTION_MOVE, 150, 80);   // still on the button
        touch(button, MotionEvent.ACTION_MOVE, 300, 50);   // slides off
        touch(button, MotionEvent.ACTION_MOVE, 400, 50);   // cancels only once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Arrays.asList("start", "cancel"), calls);
    }

    /**
     * Gallery exposes no getter for its name, so the names are read with raw SQL, in id order.
     */
    private List<String> galleryNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (String[] row : app.getGalleryDao().queryRaw("SELECT name FROM galleries ORDER BY id").getResults()) {
            names.add(row[0]);
        }
        return names;
    }

    /**
     * put returns the previous symbol for that name, so assertNull fails the test on any duplicate
     * name.
     */
    private Map<String, Symbol> symbolsByName() throws Exception {
        Map<String, Symbol> byName = new HashMap<>();
        for (Symbol symbol : app.getSymbolRepository().getSymbolDao().queryForAll()) {
            assertNull("duplicate symbol " + symbol.getName(), byName.put(symbol.getName(), symbol));
        }
        return byName;
    }
}
