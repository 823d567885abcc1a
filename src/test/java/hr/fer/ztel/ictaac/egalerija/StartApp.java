/*
 * Boots the app the way a first launch does and saves a picture of the home screen. AsyncTasks are
 * sent to a paused executor, so the import tasks queue up until runAll. Each step hands over to
 * the next through the shadow of the application: MainActivity starts the splash, the splash
 * starts the import service, and the queued work then runs and the looper is idled. The activity
 * callbacks print each activity opened and closed, and the decor view is then drawn into a bitmap
 * and written as a PNG.
 */
package hr.fer.ztel.ictaac.egalerija;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import hr.fer.ztel.ictaac.egalerija.activity.LoadingSplashActivity;
import hr.fer.ztel.ictaac.egalerija.activity.MainActivity;
import hr.fer.ztel.ictaac.egalerija.service.AssetImportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host here): the real Application and MainActivity on a
 * fresh database, the first-run import to its end, and a PNG of the home screen in target/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { System.out.println("opened: " + a.getClass().getSimpleName()); }
            public void onActivityDestroyed(Activity a) { System.out.println("closed: " + a.getClass().getSimpleName()); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
        PausedExecutorService executor = new PausedExecutorService();
        // Tasks run only when executor.runAll() is called, after the splash and the service exist.
        ShadowPausedAsyncTask.overrideExecutor(executor);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash Intent is whatever MainActivity's setup started, read from the application's
        // shadow.
        Intent splashIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<LoadingSplashActivity> splash = Robolectric.buildActivity(LoadingSplashActivity.class, splashIntent).setup();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(AssetImportService.class, serviceIntent).create().startCommand(0, 1);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash is torn down only if it finished itself once the import was done.
        if (splash.get().isFinishing()) {
            splash.pause().stop().destroy();
        }
        System.out.println("stories after import: " + app.getStoryRepository().getAllOrderedStories().size());
        // Pausing and resuming runs MainActivity's onResume again now that the imported stories
        // are in the database.
        main.pause().resume();

        View root = main.get().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the configured qualifiers. Native
        // graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen: " + png.getAbsolutePath());
    }
}
