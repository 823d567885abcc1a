/*
 * Exercises the story galleries by seeding stories, building a gallery activity and driving it
 * with taps and synthetic touch sequences. Each check compares what the grid shows (titles) with
 * what the repository stores (storedOrder). In gallery 1, the first tile is a new-story tile with
 * an empty title, and edit mode hides it. A drag in edit mode changes only the screen; the stored
 * order follows only when edit mode is closed with its button, not when back is pressed.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.activity.RemoveOddOneOutActivity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery1Activity;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery3Activity;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dialog.NewStoryDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.StoryImageDialogActivity;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J4, the story galleries: gallery 1 creates, reorders and deletes stories; gallery 3 opens the
 * odd-one-out game only for stories with four images or more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StoryGalleryTest {

    @Test
    public void gallery1CreatesAStoryThenReordersAndDeletesItInEditMode() throws Exception {
        // The import gives two stories, which sit after the empty-titled new-story tile.
        TestStories.app().importAssetsToDb();
        StoryGallery1Activity activity = Robolectric.buildActivity(StoryGallery1Activity.class).setup().get();
        idle();
        DynamicGridView grid = activity.findViewById(R.id.books_grid);
        assertEquals(Arrays.asList("", "Pranje zubi", "Tri praščića"), titles(grid));

        // The "new story" tile opens the dialog; create is on only while the title is not empty.
        tap(tile(grid, 0));
        NewStoryDialog dialog = (NewStoryDialog) ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.story_edit_text_title);
        View create = dialog.findViewById(R.id.button_create);
        // Create is enabled while the title is not empty and disabled again once the title is
        // cleared.
        assertFalse(create.isEnabled());
        title.setText("Moja priča");
        assertTrue(create.isEnabled());
        title.setText("");
        assertFalse(create.isEnabled());
        title.setText("Moja priča");
        create.performClick();
        idle();

        assertFalse(dialog.isShowing());
        // The new story goes after the existing ones. Its index of 2 equals the number of stories
        // stored before it, and the empty-database test shows 0 for the first story.
        assertEquals(Arrays.asList("Pranje zubi", "Tri praščića", "Moja priča"), storedOrder());
        assertEquals(Integer.valueOf(2), TestStories.app().getStoryRepository().findByTitle("Moja priča").getCurrentIndex());
        assertEquals(Arrays.asList("", "Pranje zubi", "Tri praščića", "Moja priča"), titles(grid));
        // After the story is created, the gallery asks the image dialog for a result, naming the
        // new story and passing a count of 0 images.
        ShadowActivity.IntentForResult imageDialog = shadowOf(activity).getNextStartedActivityForResult();
        assertImageDialogFor(imageDialog, "Moja priča", 0);

        // The image dialog returns the saved image: the tile gets its cover and another image is offered.
        Story story = TestStories.app().getStoryRepository().findByTitle("Moja priča");
        // The image is stored directly and then delivered as the image dialog's result would be.
        StoryImage image = new StoryImage("kuća", 0, "asset:///symbols/Osnovna galerija/kucanski predmeti/kuca.png",
                "asset:///defaults/zenski/pranje_zubi_0.mp3", null, story);
        TestStories.app().getStoryImageRepository().create(image);
        shadowOf(activity).receiveResult(imageDialog.intent, Activity.RESULT_OK,
                new Intent().putExtra(StoryGallery1Activity.STORY_IMAGE_INTENT_PARAM, image));
        idle();
        // Position 3 counts the new-story tile, so it is the new story's tile, which now has its
        // cover.
        assertNotNull(((ImageView) tile(grid, 3).findViewById(R.id.story_image_wrapper)).getDrawable());
        AlertDialog another = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_another_story_image_title), shadowOf(another).getTitle().toString());
        // Answering yes opens the image dialog again, now with a count of 1 image.
        another.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertImageDialogFor(shadowOf(activity).getNextStartedActivityForResult(), "Moja priča", 1);

        // Edit mode: no "new story" tile, handles on every tile, delete only on the user's story.
        activity.findViewById(R.id.button_edit).performClick();
        idle();
        assertEquals(Arrays.asList("Pranje zubi", "Tri praščića", "Moja priča"), titles(grid));
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, tile(grid, i).findViewById(R.id.edit_overlay).getVisibility());
            // Every tile shows its edit overlay, but only the story created here, at index 2,
            // shows a delete button.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, tile(grid, i).findViewById(R.id.edit_delete_button).getVisibility());
        }
        // Dragging the new story to the front leaves the stored order unchanged until edit mode is
        // closed.
        drag(grid, 2, 0);
        assertEquals(Arrays.asList("Pranje zubi", "Tri praščića", "Moja priča"), storedOrder());
        activity.findViewById(R.id.button_edit).performClick();
        idle();
        assertFalse(grid.isEditMode());
        assertEquals(Arrays.asList("Moja priča", "Pranje zubi", "Tri praščića"), storedOrder());
        assertEquals(Arrays.asList("", "Moja priča", "Pranje zubi", "Tri praščića"), titles(grid));

        // Delete asks first; "yes" removes the story from the grid and the database.
        activity.findViewById(R.id.button_edit).performClick();
        idle();
        // In edit mode there is no new-story tile, so position 0 is the moved story.
        tile(grid, 0).findViewById(R.id.edit_delete_button).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_delete_story_message), shadowOf(confirm).getMessage().toString());
        // Nothing is deleted before the answer.
        assertEquals(Arrays.asList("Moja priča", "Pranje zubi", "Tri praščića"), storedOrder());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Pranje zubi", "Tri praščića"), storedOrder());
        assertNull(TestStories.app().getStoryRepository().findByTitle("Moja priča"));
        assertEquals(Arrays.asList("Pranje zubi", "Tri praščića"), titles(grid));
    }

    @Test
    public void theFirstStoryInAnEmptyDatabaseTakesIndexZero() {
        StoryGallery1Activity activity = Robolectric.buildActivity(StoryGallery1Activity.class).setup().get();
        idle();
        tap(tile(activity.findViewById(R.id.books_grid), 0));
        NewStoryDialog dialog = (NewStoryDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.story_edit_text_title)).setText("Prva priča");
        dialog.findViewById(R.id.button_create).performClick();
        idle();

        // With no stories stored, the first story created gets index 0.
        assertEquals(Integer.valueOf(0), TestStories.app().getStoryRepository().findByTitle("Prva priča").getCurrentIndex());
    }

    @Test
    public void tilesOfStoriesWithPhotosCloseThePhotoFilesTheyRead() throws Exception {
        // One 40 by 30 JPEG is written under a single name into the app's private files, and all
        // forty stories point their image at that name.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = TestStories.app().openFileOutput("egalerija_photo_1.jpg", Context.MODE_PRIVATE)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        for (int i = 0; i < 40; i++) {
            Story story = new Story("Fotografija " + i, i);
            TestStories.app().getStoryRepository().create(story);
            TestStories.app().getStoryImageRepository().create(new StoryImage("slika", 0, "egalerija_photo_1.jpg", null, null, story));
        }
        // Counts the open descriptors in /proc/self/fd before the gallery loads its tiles. This
        // listing is only available on Linux.
        int openFiles = new File("/proc/self/fd").list().length;
        StoryGallery1Activity activity = Robolectric.buildActivity(StoryGallery1Activity.class).setup().get();
        idle();

        assertNotNull(((ImageView) tile(activity.findViewById(R.id.books_grid), 1).findViewById(R.id.story_image_wrapper)).getDrawable());
        // Tile 1 having a drawable shows the photo was read. Fewer than 20 new descriptors across
        // forty tiles shows the reads did not keep their files open.
        assertTrue("files left open", new File("/proc/self/fd").list().length - openFiles < 20);
    }

    @Test
    public void backLeavesEditModeWithoutSavingTheDraggedOrder() throws Exception {
        TestStories.app().importAssetsToDb();
        StoryGallery1Activity activity = Robolectric.buildActivity(StoryGallery1Activity.class).setup().get();
        idle();
        DynamicGridView grid = activity.findViewById(R.id.books_grid);

        activity.findViewById(R.id.button_edit).performClick();
        idle();
        drag(grid, 1, 0);
        // Edit mode hides the new-story tile, so only the two stories show, already swapped on
        // screen.
        assertEquals(Arrays.asList("Tri praščića", "Pranje zubi"), titles(grid));
        // Back while editing leaves edit mode without finishing the activity, keeps the stored
        // order, and brings the new-story tile back.
        activity.onBackPressed();
        idle();

        assertFalse(grid.isEditMode());
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Pranje zubi", "Tri praščića"), storedOrder());
        assertEquals("", titles(grid).get(0));
    }

    @Test
    public void gallery3ListsStoriesWithImagesAndWarnsWhenOneHasFewerThanFour() {
        TestStories.story("Tri slike", 0, 3);
        TestStories.story("Prazna", 1, 0);
        TestStories.story("Četiri slike", 2, 4);
        StoryGallery3Activity activity = Robolectric.buildActivity(StoryGallery3Activity.class).setup().get();
        idle();
        DynamicGridView grid = activity.findViewById(R.id.grid);
        // The story with no images is left out, and the others keep their stored order.
        assertEquals(Arrays.asList("Tri slike", "Četiri slike"), titles(grid));

        tap(tile(grid, 0));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertEquals(activity.getString(R.string.warning_remove_odd_title), shadowOf(warning).getTitle().toString());
        // A story with three images gets a warning instead of a game, and the negative button
        // closes that warning.
        assertNull(shadowOf(activity).getNextStartedActivity());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(warning.isShowing());

        tap(tile(grid, 1));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoveOddOneOutActivity.class.getName(), game.getComponent().getClassName());
        // A four-image story starts the game and passes the story as a serializable extra.
        assertEquals("Četiri slike", ((Story) game.getSerializableExtra("STORY_OBJECT_INTENT_PARAM")).getName());
    }

    private static void assertImageDialogFor(ShadowActivity.IntentForResult started, String story, int images) {
        assertEquals(StoryImageDialogActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(StoryGallery1Activity.STORY_IMAGE_DIALOG_REQUEST, started.requestCode);
        assertEquals(story, ((Story) started.intent.getSerializableExtra("STORY_OBJECT_INTENT_PARAM")).getName());
        // The count extra is read with a default of -1, so a launch without it fails the compare.
        assertEquals(images, started.intent.getIntExtra("STORY_IMAGES_COUNT_INTENT_PARAM", -1));
    }

    private static List<String> storedOrder() {
        List<String> names = new ArrayList<>();
        // Lists the stored names in the order the repository returns them.
        for (Story story : TestStories.app().getStoryRepository().getAllOrderedStories()) {
            names.add(story.getName());
        }
        return names;
    }

    /** The titles on the tiles the grid shows, in their order. */
    private static List<String> titles(DynamicGridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.header_title)).getText().toString());
        }
        return titles;
    }

    private static View tile(DynamicGridView grid, int position) {
        // Children exist only for visible positions, so the adapter position is shifted by the
        // first visible position to get a child index.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** In edit mode: a tile taken and moved over another position of the grid. */
    private static void drag(DynamicGridView grid, int from, int to) {
        View start = tile(grid, from);
        View end = tile(grid, to);
        long t = SystemClock.uptimeMillis();
        // The grid itself receives the events, using the centres of the two tiles' bounds in its
        // own coordinates: a down at the start, a move 50 ms later and an up at 100 ms.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                (start.getLeft() + start.getRight()) / 2f, (start.getTop() + start.getBottom()) / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE,
                (end.getLeft() + end.getRight()) / 2f, (end.getTop() + end.getBottom()) / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
                (end.getLeft() + end.getRight()) / 2f, (end.getTop() + end.getBottom()) / 2f, 0));
        idle();
    }
}
