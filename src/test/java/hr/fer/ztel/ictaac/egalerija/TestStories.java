package hr.fer.ztel.ictaac.egalerija;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;

/**
 * Test data (user stories with bundled pictures and sounds) and the looper and touch steps the tests share.
 */
public class TestStories {

    public static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** Sounds open and play for 800 ms (the device's audio is not rebuilt). */
    public static void playableSounds() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(800, 0));
    }

    /**
     * A user story at the given index with images "<name> 0".."<name> n-1": a symbol's picture
     * (a default picture would mark it as a default story) and a default sound each.
     */
    public static Story story(String name, int index, int images) {
        Story story = new Story(name, index);
        app().getStoryRepository().create(story);
        for (int i = 0; i < images; i++) {
            String key = "pranje_zubi_" + (i % 6);
            app().getStoryImageRepository().create(new StoryImage(name + " " + i, i,
                    "asset:///symbols/Osnovna galerija/zivotinje/pas.png", "asset:///defaults/zenski/" + key + ".mp3", null, story));
        }
        return app().getStoryRepository().findByTitle(name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down and up in the middle of the view. */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
