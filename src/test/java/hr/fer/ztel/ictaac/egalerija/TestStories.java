package hr.fer.ztel.ictaac.egalerija;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;

/**
 * Test data: user stories whose pictures and sounds are the bundled default ones.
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
}
