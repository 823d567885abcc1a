/*
 * Drives the two story games through Robolectric the way a user would. Stories are seeded through
 * TestStories, and a gallery activity is built and one of its tiles touched to capture the Intent
 * it starts. The game activity is then built from that Intent. Every tap clicks a tile's image
 * view and then idles the main looper, so click handlers and posted work have run before the
 * asserts. Tile move animations do not advance by themselves here, so finishAnimations and finish
 * push each one past its end. Tile state is read back through label text and through the resource
 * id each overlay drawable was created from.
 */
package hr.fer.ztel.ictaac.egalerija;

import static hr.fer.ztel.ictaac.egalerija.TestStories.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.DragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import hr.fer.ztel.ictaac.egalerija.activity.ArrangeStoryActivity;
import hr.fer.ztel.ictaac.egalerija.activity.RemoveOddOneOutActivity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery2Activity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery3Activity;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dialog.CongratsDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.TutorialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J7 arrange the story and J8 remove the odd one out, opened from their galleries (2 and 3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class GamesTest {

    /**
     * Reassigned before every test; the tests use it to create stories directly and to read the
     * tutorial settings.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before any activity is built, so each test starts from the application and sound
        // setup that TestStories provides.
        app = TestStories.app();
        TestStories.playableSounds();
    }

    @Test
    public void arrangeStoryMarksWrongThenPlacesEachPictureInOrderAndCongratulates() {
        // Seeds a six-picture story; the checks below show its tiles labelled with the title
        // followed by 0 to 5.
        TestStories.story("Naša priča", 0, 6);
        // pickStory returns the Intent the gallery started, and startGame asserts that it targets
        // ArrangeStoryActivity before building it.
        ArrangeStoryActivity game = startGame(pickStory(open(StoryGallery2Activity.class), "Naša priča"), ArrangeStoryActivity.class);
        // The game opens its tutorial dialog on start. Dismissing it first means the later
        // getLatestDialog checks only see dialogs opened after this point.
        tutorialsOff();
        assertSame(Application.FONT_REGULAR, ((TextView) game.findViewById(R.id.button_back_text)).getTypeface());
        DragDropGrid grid = grid(game);
        // Six pictures fit on one page, so the grid holds exactly six child tiles.
        assertEquals(6, grid.getChildCount());

        // Picture 3 is not the picture the first slot needs, so tapping it marks it with ic_wrong
        // and gives its overlay a background.
        View wrong = tile(grid, "Naša priča 3");
        tap(wrong);
        assertEquals(R.drawable.ic_wrong, icon(wrong));
        assertNotNull(wrong.findViewById(R.id.image_overlay).getBackground());
        // The right tap clears the wrong mark from the other tile and starts a move. The label at
        // page 0, position 0 only changes once finishAnimations has ended that move.
        tap(tile(grid, "Naša priča 0"));
        assertEquals(0, icon(wrong));
        assertNull(wrong.findViewById(R.id.image_overlay).getBackground());
        finishAnimations(grid);
        // Labels show the title in capitals, which is why tile() compares against
        // name.toUpperCase().
        assertEquals("NAŠA PRIČA 0", label(grid.getView(0, 0)));

        for (int i = 1; i < 6; i++) {
            // Checked before each tap, so the last pass confirms that no congratulations appear
            // while one picture is still unplaced.
            assertFalse(ShadowDialog.getLatestDialog() instanceof CongratsDialog);
            tap(tile(grid, "Naša priča " + i));
            finishAnimations(grid);
        }
        // After six placements, page 0, position i holds picture i, and every tile is marked
        // ic_correct.
        for (int i = 0; i < 6; i++) {
            assertEquals("NAŠA PRIČA " + i, label(grid.getView(0, i)));
            assertEquals(R.drawable.ic_correct, icon(grid.getView(0, i)));
        }
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertTrue(congrats instanceof CongratsDialog && congrats.isShowing());
        // Going back to the stories from the congratulations dialog finishes the game activity.
        congrats.findViewById(R.id.back_to_stories).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void arrangeStoryOfSevenHasTwoPagesOfDotsAndPlacesAcrossPages() {
        TestStories.story("Duga", 0, 7);
        ArrangeStoryActivity game = startGame(pickStory(open(StoryGallery2Activity.class), "Duga"), ArrangeStoryActivity.class);
        DragDropGrid grid = grid(game);
        assertEquals(7, grid.getChildCount());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The pagination dots are read as the last child of the content view. Seven tiles need two
        // pages, so there are two dots, and the first page's dot is selected.
        LinearLayout dots = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.pagination_dot_selected, drawn(dots.getChildAt(0)));
        assertEquals(R.drawable.pagination_dot_unselected, drawn(dots.getChildAt(1)));

        for (int i = 0; i < 7; i++) {
            tap(tile(grid, "Duga " + i));
            finishAnimations(grid);
        }
        for (int i = 0; i < 7; i++) {
            // Pages hold six tiles each. Picture i lands on page i / 6 at position i % 6, so
            // picture 6 goes to page 1, position 0.
            assertEquals("DUGA " + i, label(grid.getView(i / 6, i % 6)));
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof CongratsDialog);
    }

    @Test
    public void removeOddOneOutTakesFourOfTheStoryAndTwoOfAnotherAndCongratulatesAfterTheSound() {
        // Of the three stories, "Naša priča" has five pictures, "Druga" has three, and "Prazna" is
        // created with none.
        TestStories.story("Naša priča", 0, 5);
        TestStories.story("Druga", 1, 3);
        app.getStoryRepository().create(new Story("Prazna", 2));
        StoryGallery3Activity gallery = open(StoryGallery3Activity.class);
        pickStory(gallery, "Druga");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The game deals six tiles: four from the chosen story and two from another story. With
        // "Prazna" empty, that other story can only be "Druga", whose capitalised labels start
        // with "DRUGA".
        RemoveOddOneOutActivity game = startGame(pickStory(gallery, "Naša priča"), RemoveOddOneOutActivity.class);
        tutorialsOff();
        DragDropGrid grid = grid(game);
        List<View> odd = new ArrayList<>();
        List<View> own = new ArrayList<>();
        // Sorts the tiles into odd and own lists by label prefix, so the test does not depend on
        // where the game shuffled them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            (label(tile).startsWith("DRUGA") ? odd : own).add(tile);
        }
        assertEquals(2, odd.size());
        assertEquals(4, own.size());

        // A tile from the game's own story is the wrong answer, and it gets ic_wrong.
        tap(own.get(0));
        assertEquals(R.drawable.ic_wrong, icon(own.get(0)));
        // Finding an odd tile clears the wrong mark from the earlier tile and marks the odd tile
        // correct.
        tap(odd.get(0));
        assertEquals(0, icon(own.get(0)));
        assertEquals(R.drawable.ic_correct, icon(odd.get(0)));
        tap(odd.get(1));
        assertEquals(R.drawable.ic_correct, icon(odd.get(1)));
        // Once both odd tiles are found, the own tiles' image views are disabled, so further taps
        // on them have no effect.
        for (View tile : own) {
            assertFalse(tile.findViewById(R.id.image).isEnabled());
        }
        // The congratulations do not appear right after the last tap. They are shown only after
        // 900 ms of main looper time has passed.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CongratsDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertTrue(congrats instanceof CongratsDialog && congrats.isShowing());

        // Play again animates the paged grid. finish drives that animation past 600 ms, and the
        // grid then holds six fresh tiles with no marks and every image enabled.
        congrats.findViewById(R.id.play_again).performClick();
        PagedDragDropGrid paged = game.findViewById(R.id.grid);
        finish(List.of(paged.getAnimation()), 600);
        // grid(game) is read again on each use, so the asserts see whatever grid the paged grid
        // holds after the restart.
        assertEquals(6, grid(game).getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(0, icon(grid(game).getChildAt(i)));
            assertTrue(grid(game).getChildAt(i).findViewById(R.id.image).isEnabled());
        }
    }

    @Test
    public void eachTutorialShowsOnceAndItsOkTurnsItOff() {
        // The second story gives the odd-one-out game pictures from another story. Both games are
        // started straight from gameIntent, without going through a gallery.
        Story story = TestStories.story("Naša priča", 0, 6);
        TestStories.story("Druga", 1, 2);
        for (Class<? extends Activity> game : List.of(ArrangeStoryActivity.class, RemoveOddOneOutActivity.class)) {
            startGame(gameIntent(game, story), game);
            // The first start of each game opens its tutorial.
            Dialog tutorial = ShadowDialog.getLatestDialog();
            assertTrue(tutorial instanceof TutorialDialog && tutorial.isShowing());
            // OK closes the tutorial once the looper is idled, and it turns that game's tutorial
            // setting off.
            tutorial.findViewById(R.id.btn_ok).performClick();
            idle();
            assertFalse(tutorial.isShowing());
            startGame(gameIntent(game, story), game);
            // The second start opens no new dialog, so the latest dialog is still the same
            // tutorial instance.
            assertSame(tutorial, ShadowDialog.getLatestDialog());
        }
        assertFalse(app.getSettings().isArrangeStoryTutorialEnabled());
        assertFalse(app.getSettings().isRemoveOddOneOutTutorialEnabled());
    }

    /**
     * Assumes the latest dialog is a tutorial with an OK button. If no dialog is showing, the
     * findViewById call fails.
     */
    private void tutorialsOff() {
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /**
     * setup() runs the activity through create, start and resume. idle() then runs anything those
     * steps posted.
     */
    private static <T extends Activity> T open(Class<T> activity) {
        T started = Robolectric.buildActivity(activity).setup().get();
        idle();
        return started;
    }

    /** Touches the gallery tile titled so, as a child's finger does; returns what it started. */
    private static Intent pickStory(Activity gallery, String title) {
        ViewGroup tiles = gallery.findViewById(R.id.grid);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.header_title)).getText().toString())) {
                long now = SystemClock.uptimeMillis();
                // Sends a down and an up at (5, 5) in the tile's own coordinates with the same
                // timestamp, which a tile reads as a touch, not a drag.
                tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
                idle();
                // Returns the next started activity, which is null when the touch started nothing.
                // If no tile has the title, the method throws instead.
                return shadowOf(gallery).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static Intent gameIntent(Class<? extends Activity> game, Story story) {
        // Builds the same launch the gallery makes, with the story passed as a serializable extra
        // under the key StoryGalleryTest reads.
        return new Intent(TestStories.app(), game).putExtra("STORY_OBJECT_INTENT_PARAM", story);
    }

    private static <T extends Activity> T startGame(Intent intent, Class<T> game) {
        // A null Intent or a different target class fails here, before any activity is built.
        assertEquals(game.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(game, intent).setup().get();
        idle();
        return started;
    }

    private static DragDropGrid grid(Activity game) {
        // The paged grid wraps the DragDropGrid, and the DragDropGrid is what holds the tiles.
        return ((PagedDragDropGrid) game.findViewById(R.id.grid)).getGrid();
    }

    private static View tile(DragDropGrid grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Returns the first tile whose label equals the capitalised name, and throws if none
            // does.
            if (label(grid.getChildAt(i)).equals(name.toUpperCase())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    private static String label(View tile) {
        return ((TextView) tile.findViewById(R.id.label)).getText().toString();
    }

    private static void tap(View tile) {
        // The click goes to the image child, not to the tile, because the image carries the game's
        // click handling.
        tile.findViewById(R.id.image).performClick();
        idle();
    }

    /** The overlay icon's drawable resource, 0 for none. */
    private static int icon(View tile) {
        return drawn(tile.findViewById(R.id.image_overlay_icon));
    }

    private static int drawn(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // Returns 0 when there is no drawable. Otherwise it returns the resource id the shadow
        // recorded when the drawable was loaded, so checks can compare against R.drawable values.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Plays the tiles' move animations through; the swap lands when they end. */
    private static void finishAnimations(ViewGroup grid) {
        // Collects the animations only from children that currently have one.
        List<Animation> running = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getAnimation() != null) {
                running.add(grid.getChildAt(i).getAnimation());
            }
        }
        // The 1000 ms passed here is assumed to be at least as long as any tile move.
        finish(running, 1000);
    }

    private static void finish(List<Animation> animations, long duration) {
        // The first getTransformation call on an animation with no start time sets its start to
        // this time.
        long start = AnimationUtils.currentAnimationTimeMillis();
        for (Animation animation : animations) {
            animation.getTransformation(start, new Transformation());
        }
        for (Animation animation : animations) {
            // Reading a time 100 ms past the given duration ends each animation, so its end
            // listener runs and the swap lands. idle() then runs what those listeners posted.
            animation.getTransformation(start + duration + 100, new Transformation());
        }
        idle();
    }
}
