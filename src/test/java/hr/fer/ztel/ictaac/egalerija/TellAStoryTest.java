/*
 * Robolectric tests of TellAStoryActivity on a landscape 1024x768 mdpi screen. Each test stores
 * stories through TestStories, opens the activity with the story as an intent extra, sends it
 * synthetic touches and idles the main looper before checking views, media player shadows and the
 * repositories. The @Before hook collects every media player shadow into players in creation
 * order. The helpers find the grid, dots and captions by child position in the view tree, so they
 * break if the layout nesting changes.
 */
package hr.fer.ztel.ictaac.egalerija;

import static hr.fer.ztel.ictaac.egalerija.TestStories.idle;
import static hr.fer.ztel.ictaac.egalerija.TestStories.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import hr.fer.ztel.ictaac.egalerija.activity.TellAStoryActivity;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J6, telling a story: the pictures in pages with dots, a sound on a tap, reordering in the edit
 * dialog, the lock, and the default stories (not editable, male voice on "M").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class TellAStoryTest {

    /**
     * Filled by the create listener registered in sounds(); JUnit makes a new instance for each
     * test, so index 0 is the first player created in that test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Every data source reports 800 ms of media, so preparing and starting a player succeeds
        // without real audio.
        TestStories.playableSounds();
        // Sounds are told apart by their place in the apk: every asset has its own offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        // The listener is static, so it is set again before each test to point at this instance's
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void showsPagesPlaysSoundsAndSavesTheNewOrderFromTheEditDialog() {
        // Seven pictures named "Moja priča 0" to "Moja priča 6" that fill two pages.
        TellAStoryActivity activity = open(TestStories.story("Moja priča", 2, 7));
        PagedDragDropGrid grid = grid(activity);
        // The inner grid lays pages side by side, so two pages make it twice the container's
        // width.
        assertEquals(2 * grid.getWidth(), grid.getGrid().getWidth());
        assertEquals(2, dots(activity).getChildCount());
        assertEquals(0, selectedDot(activity));
        // The captions show the stored names in upper case.
        assertEquals(captions("MOJA PRIČA ", 0, 1, 2, 3, 4, 5, 6), captions(grid));

        // This is the second item of page 0. TestStories gives picture i the sound key i % 6, so
        // picture 1 plays pranje_zubi_1 from the female folder.
        grid.getGrid().getView(0, 1).findViewById(R.id.image).performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Both sides go through the offset transform set in sounds(), so they are equal when the
        // asset offsets match.
        assertEquals("female sound of picture 1", sound("defaults/zenski/pranje_zubi_1.mp3"), players.get(0).getDataSource());

        tap(activity.findViewById(R.id.button_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("edit dialog", dialog);
        assertTrue(dialog.isShowing());
        ViewGroup list = dialog.findViewById(R.id.list);
        // Row 0 taken by its handle (the right end) and let go over row 2.
        int x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        // Down on row 0, moved to the centre of row 2, then lifted there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, middle(list, 0), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, middle(list, 2), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, middle(list, 2), 0));
        // Runs the work the drag posted before Save is tapped.
        idle();
        tap(dialog.findViewById(R.id.button_save));

        assertFalse(dialog.isShowing());
        List<String> stored = new ArrayList<>();
        for (StoryImage image : TestStories.app().getStoryImageRepository()
                .getAllOrderedStoryImagesForStory(TestStories.app().getStoryRepository().findByTitle("Moja priča"))) {
            stored.add(image.getName());
        }
        // Moving item 0 to position 2 shifts 1 and 2 up: [0,1,2,3…] becomes [1,2,0,3…]. The
        // repository keeps the original case.
        assertEquals(captions("Moja priča ", 1, 2, 0, 3, 4, 5, 6), stored);
        assertEquals(captions("MOJA PRIČA ", 1, 2, 0, 3, 4, 5, 6), captions(grid(activity)));
    }

    @Test
    public void lockStopsSwipingToTheNextPageUntilUnlocked() {
        TellAStoryActivity activity = open(TestStories.story("Moja priča", 2, 7));

        tap(activity.findViewById(R.id.button_lock));
        swipeLeft(grid(activity));
        // A scroll offset of 0 means the locked grid did not scroll at all, not that it scrolled
        // and snapped back.
        assertEquals(0, selectedDot(activity));
        assertEquals(0, grid(activity).getScrollX());

        // The second tap unlocks it, and the same swipe now reaches page 1.
        tap(activity.findViewById(R.id.button_lock));
        swipeLeft(grid(activity));
        assertEquals(1, selectedDot(activity));
    }

    @Test
    public void withOnePictureAViewATapBesideItAfterASwipeStaysOnItsPage() {
        // commit() writes synchronously, so the activity sees one picture a page when it is
        // created. Three pictures then give three pages and three dots.
        TestStories.app().getSharedPreferences().edit().putInt(Constants.SETTINGS_NUM_OF_IMAGES, 1).commit();
        TellAStoryActivity activity = open(TestStories.story("Moja priča", 2, 3));
        // The first child inside the paged container. Touches sent straight to it do not pass
        // through the container's onInterceptTouchEvent.
        View pages = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_container)).getChildAt(0)).getChildAt(0);
        assertEquals(3, dots(activity).getChildCount());

        swipeLeft(pages);
        assertEquals(1, selectedDot(activity));
        // A finger down and up near the left edge, in the margin beside the pictures.
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, pages.getHeight() / 2f, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, pages.getHeight() / 2f, 0));
        idle();
        // The tap in the margin must leave the page where the swipe put it.
        assertEquals(1, selectedDot(activity));
    }

    @Test
    public void anEditedPictureComesBackToARecreatedScreen() {
        // Built by hand so the controller is kept for recreate().
        Intent intent = new Intent(TestStories.app(), TellAStoryActivity.class)
                .putExtra("STORY_OBJECT_INTENT_PARAM", TestStories.story("Moja priča", 2, 3));
        ActivityController<TellAStoryActivity> controller = Robolectric.buildActivity(TellAStoryActivity.class, intent).setup();
        idle();
        tap(controller.get().findViewById(R.id.button_edit));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0).performClick();
        // Captures the intent of the edit screen the row click started; it is used below to match
        // the result to its request.
        Intent editImage = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        StoryImage edited = (StoryImage) editImage.getSerializableExtra("STORY_IMAGE_OBJECT_INTENT_PARAM");
        edited.setName("kuća");
        // The new name is saved before the recreation, so a reload from the repository can show
        // it.
        TestStories.app().getStoryImageRepository().update(edited);

        // The screen is recreated (a rotation) while the image dialog is in front.
        TellAStoryActivity activity = controller.recreate().get();
        // The result is delivered to the new activity instance, not the one that started the
        // request.
        shadowOf(activity).receiveResult(editImage, Activity.RESULT_OK, new Intent().putExtra("STORY_IMAGE_INTENT_PARAM", edited));
        idle();

        // The caption is the upper-cased edited name.
        assertTrue(captions(grid(activity)).contains("KUĆA"));
    }

    @Test
    public void defaultStoryCannotBeEditedAndPlaysTheMaleVoiceWhenChosen() throws Exception {
        // Loads the bundled default stories, "Pranje zubi" among them.
        TestStories.app().importAssetsToDb();
        TestStories.app().getSharedPreferences().edit().putString(Constants.SETTINGS_VOICE_TYPE, "M").commit();
        TellAStoryActivity activity = open(TestStories.app().getStoryRepository().findByTitle("Pranje zubi"));

        View edit = activity.findViewById(R.id.button_edit);
        assertFalse(edit.isEnabled());
        tap(edit);
        // No dialog was shown earlier in this test, so null means the tap on the disabled button
        // opened nothing.
        assertNull(ShadowDialog.getLatestDialog());

        grid(activity).getGrid().getView(0, 0).findViewById(R.id.image).performClick();
        // With voice type "M" the sound comes from the male folder.
        assertEquals("male sound of picture 0", sound("defaults/muski/pranje_zubi_0.mp3"), players.get(0).getDataSource());
    }

    private static TellAStoryActivity open(Story story) {
        Intent intent = new Intent(TestStories.app(), TellAStoryActivity.class);
        intent.putExtra("STORY_OBJECT_INTENT_PARAM", story);
        // setup() takes the activity through create, start and resume. The idle then runs posted
        // work, such as adding the dots after layout.
        TellAStoryActivity activity = Robolectric.buildActivity(TellAStoryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** A finger moved from the right side of the view to its left side. */
    private static void swipeLeft(View view) {
        // The finger goes down at 0.8 of the width, moves in six 20 ms steps of 0.1 width each to
        // 0.2, and lifts there at 200 ms. That is 0.6 of the width, well past the paging
        // threshold.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.8f, y, 0));
        for (int step = 1; step <= 6; step++) {
            float x = view.getWidth() * (0.8f - step * 0.1f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, view.getWidth() * 0.2f, y, 0));
        idle();
    }

    /**
     * getChildAt counts laid-out children, so the row must be on screen. The result is in the
     * list's own coordinates.
     */
    private static float middle(ViewGroup list, int row) {
        View child = list.getChildAt(row);
        return (child.getTop() + child.getBottom()) / 2f;
    }

    private static PagedDragDropGrid grid(TellAStoryActivity activity) {
        return (PagedDragDropGrid) ((ViewGroup) activity.findViewById(R.id.main_container)).getChildAt(0);
    }

    /** The dots are added to the content frame after the layout. */
    private static ViewGroup dots(TellAStoryActivity activity) {
        // Child 0 of the content frame is the activity layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    /**
     * Returns the index of the first dot whose drawable came from pagination_dot_selected, or -1
     * if none did.
     */
    private static int selectedDot(TellAStoryActivity activity) {
        ViewGroup dots = dots(activity);
        for (int i = 0; i < dots.getChildCount(); i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.pagination_dot_selected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the labels of all children, page after page, in child order.
     */
    private static List<String> captions(PagedDragDropGrid grid) {
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < grid.getGrid().getChildCount(); i++) {
            captions.add(((TextView) grid.getGrid().getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return captions;
    }

    /**
     * For example, captions("A ", 1, 0) gives ["A 1", "A 0"].
     */
    private static List<String> captions(String prefix, Integer... numbers) {
        List<String> captions = new ArrayList<>();
        for (Integer number : Arrays.asList(numbers)) {
            captions.add(prefix + number);
        }
        return captions;
    }

    /**
     * Builds the same offset-keyed DataSource a player gets from an asset. An I/O failure becomes
     * an AssertionError so the test fails, and the descriptor is always closed.
     */
    private static DataSource sound(String asset) {
        try (AssetFileDescriptor descriptor = TestStories.app().getAssets().openFd(asset)) {
            return DataSource.toDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
