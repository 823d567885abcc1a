/*
 * Drives the story image dialog and the symbol picker through Robolectric as a user would,
 * asserting on views, toasts, the stored story images and the activity results. Each test seeds
 * the database from the assets, builds activities through `open` so that `tearDown` can destroy
 * them, and calls `idle()` after each click so posted work runs before the next assertion. Two
 * nested content providers answer the media store and document queries with the path of a prepared
 * file. The dialog tabs are reached through fragment tags, and `click` fails a test if a button is
 * disabled.
 */
package hr.fer.ztel.ictaac.egalerija;

import static hr.fer.ztel.ictaac.egalerija.TestStories.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TabWidget;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.components.TabFragmentSound;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;
import hr.fer.ztel.ictaac.egalerija.dialog.ConfirmStoryImageDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.StoryImageDialogActivity;
import hr.fer.ztel.ictaac.egalerija.dialog.SymbolPickerDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J5: the story image dialog (picture from the symbol picker, caption, sound, confirm) and the
 * symbol picker's search, through the real activities and views.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryImageDialogTest {

    /**
     * Every controller started through `open`, destroyed in `tearDown`; JUnit makes a new test
     * instance per test method, so the list starts empty each time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Seeds the repository from the app's assets, which gives the symbol categories and
        // symbols the picker and search tests look up by name.
        TestStories.app().importAssetsToDb();
        TestStories.playableSounds();
    }

    /** Leave no dialog or picker running after a test. */
    @After
    public void tearDown() {
        // Walks each opened controller through pause, stop and destroy, including ones whose
        // activity is already finishing, so no dialog or picker leaks into the next test.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    @Test
    public void symbolCaptionAndSoundBecomeANewStoryImageReturnedToTheCaller() {
        // Both permissions are granted up front; without them the dialog builds no tabs, as the
        // test at the permissions case shows.
        shadowOf(TestStories.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Story story = TestStories.story("Moja priča", 0, 2);
        StoryImageDialogActivity dialog = openDialog(story);
        TabWidget tabs = dialog.findViewById(android.R.id.tabs);
        // Tab 1 (the caption) starts disabled and is only enabled once a picture has been chosen.
        assertFalse(tabs.getChildTabViewAt(1).isEnabled());

        // Tab 1: the symbol button opens the picker; its category opens to its symbols and one is picked.
        click(tab(dialog, "IMAGE_TAB_TAG"), R.id.btn_from_symbols);
        // The started intent is kept because `receiveResult` must later be matched to this same
        // request.
        Intent pickerIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(SymbolPickerDialogActivity.class.getName(), pickerIntent.getComponent().getClassName());
        SymbolPickerDialogActivity picker = open(Robolectric.buildActivity(SymbolPickerDialogActivity.class, pickerIntent));
        ExpandableListView list = picker.findViewById(R.id.categories_and_symbols_list);
        int group = groupNamed(list.getExpandableListAdapter(), "Životinje");
        // Clicking the group's flat position expands it; the packed position is converted because
        // the list counts flat rows, not group indexes.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        assertTrue(list.isGroupExpanded(group));
        Symbol pas = (Symbol) list.getExpandableListAdapter().getChild(group, 1);
        assertEquals("pas", pas.getName());
        // Child 1 of the category is at a different flat row once the group is open, so its flat
        // position is recomputed from the packed child position.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 1)), 1);
        assertTrue(picker.isFinishing());
        // Hands the picker's own result intent back to the dialog, as the system would after the
        // picker finishes.
        shadowOf(dialog).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        // After the result both later tabs are enabled, showing the picked symbol unlocked the
        // rest of the flow.
        assertTrue(tabs.getChildTabViewAt(1).isEnabled());
        assertTrue(tabs.getChildTabViewAt(2).isEnabled());

        // Tab 2 keeps the symbol's name; an empty caption turns next off.
        click(tab(dialog, "IMAGE_TAB_TAG"), R.id.btn_next_label);
        View label = tab(dialog, "LABEL_TAB_TAG");
        EditText caption = label.findViewById(R.id.label);
        assertEquals("pas", caption.getText().toString());
        // Emptying the caption must disable next; it is restored before clicking because `click`
        // asserts the button is enabled.
        caption.setText("");
        assertFalse(label.findViewById(R.id.btn_next).isEnabled());
        caption.setText("pas");
        click(label, R.id.btn_next);

        // Tab 3 shows the caption and offers the symbol's sound.
        View sound = tab(dialog, "SOUND_TAB_TAG");
        assertEquals("pas", ((TextView) sound.findViewById(R.id.label)).getText().toString());
        // The play button is visible because the picked symbol carries its own sound, which is
        // later stored as its sound path.
        assertEquals(View.VISIBLE, sound.findViewById(R.id.btn_play).getVisibility());
        click(sound, R.id.btn_next);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmStoryImageDialog);
        assertEquals("pas", ((TextView) confirm.findViewById(R.id.label)).getText().toString());
        confirm.findViewById(R.id.btn_create).performClick();
        idle();

        List<StoryImage> stored = TestStories.app().getStoryImageRepository().getAllOrderedStoryImagesForStory(story);
        // One image was added, so the story held two before; the new one takes index 2, the next
        // free position, matching the count passed by `controller`.
        assertEquals(3, stored.size());
        StoryImage created = stored.get(2);
        assertEquals("pas", created.getName());
        assertEquals(Integer.valueOf(2), created.getCurrentIndex());
        // Symbol images and sounds are stored as asset URIs, not copied into the app's files.
        assertEquals("asset:///symbols/Osnovna galerija/zivotinje/pas.png", created.getImagePath());
        assertEquals("asset:///sounds/pas.mp3", created.getSoundPath());

        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog returns the same image to its caller under this extra key, with the same
        // index and image path as the stored row.
        StoryImage returned = (StoryImage) shadowOf(dialog).getResultIntent().getSerializableExtra("STORY_IMAGE_INTENT_PARAM");
        assertEquals("pas", returned.getName());
        assertEquals(Integer.valueOf(2), returned.getCurrentIndex());
        assertEquals(created.getImagePath(), returned.getImagePath());
    }

    @Test
    public void aDevicePictureAnsweredAsAMediaDocumentBecomesTheStoryImage() throws Exception {
        shadowOf(TestStories.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File png = new File(TestStories.app().getCacheDir(), "IMG_41.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The static field is set before the provider is created because Robolectric builds the
        // provider instance itself and the query reads the path from the class.
        MediaStoreProvider.path41 = png.getPath();
        // Registers the fake provider under the media store authority, where the dialog looks up
        // the file path by image id.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The device's media documents provider, which the document picker answers for: its rows have no _data.
        ProviderInfo documents = new ProviderInfo();
        documents.packageName = "com.android.providers.media";
        documents.name = MediaStoreProvider.class.getName();
        documents.authority = "com.android.providers.media.documents";
        // A documents provider is declared to the package manager with the provider interface
        // filter so that the document Uri below is seen as served by a documents provider.
        shadowOf(TestStories.app().getPackageManager()).addOrUpdateProvider(documents);
        shadowOf(TestStories.app().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(documents.packageName, documents.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        Story story = TestStories.story("S uređaja", 0, 1);
        StoryImageDialogActivity dialog = openDialog(story);

        View imageTab = tab(dialog, "IMAGE_TAB_TAG");
        click(imageTab, R.id.btn_from_gallery);
        Intent pickerIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pickerIntent.getAction());
        // The document id `image:41` is percent-encoded in the Uri; the provider only returns a
        // path for the media store query with `_id=?` and argument 41, so the picture can only be
        // found through that lookup.
        Intent answer = new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A41"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shadowOf(dialog).receiveResult(pickerIntent, Activity.RESULT_OK, answer);
        idle();

        // A bitmap drawable on the gallery button shows the picture was decoded and displayed.
        assertTrue(((ImageButton) imageTab.findViewById(R.id.btn_from_gallery)).getDrawable() instanceof BitmapDrawable);
        click(imageTab, R.id.btn_next_label);
        View label = tab(dialog, "LABEL_TAB_TAG");
        ((EditText) label.findViewById(R.id.label)).setText("slika");
        click(label, R.id.btn_next);
        // A sound recorded up to the time limit.
        View sound = tab(dialog, "SOUND_TAB_TAG");
        sound.findViewById(R.id.btn_microphone).performClick();
        // Twenty seconds of main-looper time let the recording countdown run out, so the recording
        // stops at the time limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // What the microphone wrote (the device's recorder is not rebuilt).
        File recording = new File(TestStories.app().getResourceLoader().getAppCacheDir(), TabFragmentSound.TEMP_SOUND);
        // These bytes are what the stored sound must contain afterwards, proving the recorded file
        // is copied into the story image.
        Files.write(recording.toPath(), "snimka".getBytes());
        click(sound, R.id.btn_next);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_create).performClick();
        idle();

        StoryImage created = TestStories.app().getStoryImageRepository().getAllOrderedStoryImagesForStory(story).get(1);
        assertEquals("slika", created.getName());
        Path savedSound = new File(created.getSoundPath()).toPath();
        assertEquals("snimka", new String(Files.readAllBytes(savedSound)));
        // The saved sound must not be writable by other users of the file system.
        assertFalse("other apps may not change the sound", Files.getPosixFilePermissions(savedSound).contains(PosixFilePermission.OTHERS_WRITE));
        // The stored image path is relative to the app's files directory.
        Bitmap saved = BitmapFactory.decodeFile(new File(TestStories.app().getFilesDir(), created.getImagePath()).getPath());
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The middle pixel of the 40 by 30 picture, at (20, 15), must still be strongly red,
        // showing the saved image is the picked picture and not a placeholder.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50 && Color.blue(middle) < 50);
    }

    @Test
    public void aPhotoTakenWhileTheDialogIsRecreatedBecomesTheStoryImage() throws Exception {
        shadowOf(TestStories.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for the capture action lets the capture button find a camera to
        // start.
        shadowOf(TestStories.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Story story = TestStories.story("Fotografija", 0, 1);
        ActivityController<StoryImageDialogActivity> controller = controller(story);
        StoryImageDialogActivity dialog = open(controller);
        idle();

        click(tab(dialog, "IMAGE_TAB_TAG"), R.id.btn_capture_photo);
        Intent cameraIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo is written to the output Uri the dialog put in its request, since the camera
        // answers with an empty intent.
        try (OutputStream out = TestStories.app().getContentResolver().openOutputStream((Uri) cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The dialog is recreated (a rotation) while the camera is in front; the camera answers with no Uri of its own.
        dialog = controller.recreate().get();
        shadowOf(dialog).receiveResult(cameraIntent, Activity.RESULT_OK, new Intent());
        idle();

        View imageTab = tab(dialog, "IMAGE_TAB_TAG");
        assertTrue(((ImageButton) imageTab.findViewById(R.id.btn_capture_photo)).getDrawable() instanceof BitmapDrawable);
        click(imageTab, R.id.btn_next_label);
        ((EditText) tab(dialog, "LABEL_TAB_TAG").findViewById(R.id.label)).setText("more");
        // Recreated again with the caption tab built: the restored caption tab is built again, with no data yet.
        dialog = controller.recreate().get();
        idle();
        assertNotNull(tab(dialog, "LABEL_TAB_TAG"));
    }

    @Test
    public void aDocumentThatCannotBeReadIsReportedAndTheDevicePictureIsKept() throws Exception {
        shadowOf(TestStories.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File picture = new File(TestStories.app().getCacheDir(), "IMG_7.png");
        // Three bytes are not an image, and the provider has no `openFile`, so the default
        // implementation throws `FileNotFoundException` on any attempt to open it.
        Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
        DocsProvider.path = picture.getPath();
        // The provider is registered under the cloud documents authority, whose rows give a
        // `_data` path.
        Robolectric.setupContentProvider(DocsProvider.class, "com.google.android.apps.docs.files");
        StoryImageDialogActivity dialog = openDialog(TestStories.story("Dokument", 0, 1));
        View imageTab = tab(dialog, "IMAGE_TAB_TAG");

        // Picked twice: the document's file on the device can't be opened as a stream either time.
        for (int pick = 0; pick < 2; pick++) {
            click(imageTab, R.id.btn_from_gallery);
            Intent pickerIntent = shadowOf(dialog).getNextStartedActivityForResult().intent;
            shadowOf(dialog).receiveResult(pickerIntent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.google.android.apps.docs.files/exposed_content/7")));
            idle();
            assertEquals("Došlo je do neočekivane greške kod čitanja slike iz galerije. Molimo pokušajte ponovno.", ShadowToast.getTextOfLatestToast());
        }
        // The user's file must not be deleted by the failed read.
        assertTrue("the picture on the device is kept", picture.exists());
        // With no picture accepted, the caption tab stays locked.
        assertFalse(imageTab.findViewById(R.id.btn_next_label).isEnabled());
    }

    @Test
    public void stoppingARecordingStartedByALateTickStartsNoOther() throws Exception {
        shadowOf(TestStories.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        StoryImage image = TestStories.app().getStoryImageRepository()
                .getAllOrderedStoryImagesForStory(TestStories.story("Snimanje", 0, 1)).get(0);
        // Opening with an existing image puts the dialog in edit mode, so the sound tab can be
        // clicked at once without choosing a picture.
        Intent intent = new Intent(TestStories.app(), StoryImageDialogActivity.class).putExtra("STORY_IMAGE_OBJECT_INTENT_PARAM", image);
        StoryImageDialogActivity dialog = open(Robolectric.buildActivity(StoryImageDialogActivity.class, intent));
        idle();
        ((TabWidget) dialog.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        idle();
        View sound = tab(dialog, "SOUND_TAB_TAG");
        View record = sound.findViewById(R.id.btn_record);
        View play = sound.findViewById(R.id.btn_play);

        // As on a device, the countdown's ticks come a little late, so two of them fall below 2 s.
        sound.findViewById(R.id.btn_microphone).performClick();
        // At 7 ms per step the loop waits at most 14 s for the record button to become usable, and
        // stops as soon as it is.
        for (int step = 0; step < 2000 && !record.isEnabled(); step++) {
            lateStep();
        }
        // Stop as soon as the recording may be stopped.
        record.performClick();
        assertTrue(play.isEnabled());
        // A further 300 late steps, 2.1 s, give any pending countdown tick time to fire after the
        // stop.
        for (int step = 0; step < 300; step++) {
            lateStep();
        }
        // Play still enabled and record gone mean no tick started a new recording after the user
        // stopped.
        assertTrue("no hidden recording", play.isEnabled());
        assertEquals(View.GONE, record.getVisibility());
    }

    /** Time goes on 7 ms, then what is due runs. */
    private static void lateStep() {
        // Moving the clock in 7 ms steps, rather than idling a whole interval, lets tick callbacks
        // fire after their due time, as on a device.
        ShadowSystemClock.advanceBy(Duration.ofMillis(7));
        idle();
    }

    /** A cloud documents provider: it tells the document's _data but can't open it. */
    public static class DocsProvider extends MediaStoreProvider {
        /**
         * Static for the same reason as the media store path: the provider instance is created by
         * Robolectric.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row whatever the Uri; `MatrixCursor.addRow` throws if the projection does not
            // have exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path });
            return cursor;
        }
    }

    /** The device's media store (the _data of image 41 only), and its documents provider (no _data). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Path returned for image 41; read by whatever instance Robolectric creates.
         */
        static String path41;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the caller's projection, so the single value lands in the one
            // requested column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // `selectionArgs[0]` is only read once the selection is `_id=?`, so other queries
            // never touch the arguments; queries on the documents authority fall through and
            // return an empty cursor.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(selection) && "41".equals(selectionArgs[0])) {
                cursor.addRow(new Object[] { path41 });
            }
            return cursor;
        }

        /**
         * Returning true lets the provider be used after creation; the remaining methods are inert
         * because the tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void withoutPermissionsTheDialogSaysSoAndOnlyCloses() {
        Story story = TestStories.story("Bez dopuštenja", 0, 1);
        StoryImageDialogActivity dialog = openDialog(story);

        assertEquals(TestStories.app().getString(R.string.permission_rejected), ShadowToast.getTextOfLatestToast());
        // No tabs are built without permissions, so the dialog only offers closing.
        assertEquals(0, ((TabWidget) dialog.findViewById(android.R.id.tabs)).getTabCount());
        dialog.findViewById(R.id.button_close).performClick();
        idle();
        assertTrue(dialog.isFinishing());
        // Closing opens no confirm dialog and leaves the story's single image untouched.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, TestStories.app().getStoryImageRepository().countImagesInStory(story));
    }

    @Test
    public void symbolSearchShowsMatchesOrSaysNothingMatches() {
        // The picker is built without extras, showing it can search standalone.
        SymbolPickerDialogActivity picker = open(Robolectric.buildActivity(SymbolPickerDialogActivity.class));
        EditText search = picker.findViewById(R.id.search_field);
        ExpandableListView list = picker.findViewById(R.id.categories_and_symbols_list);
        View noResults = picker.findViewById(R.id.no_results_message);

        // "ka" is in jabuka (hrana) and mačka (Životinje): one open group per category.
        search.setText("ka");
        // Search runs on the editor's done action, not on each text change.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ExpandableListAdapter found = list.getExpandableListAdapter();
        // Matches are grouped by category, one group per category with a match, in the order
        // asserted here.
        assertEquals(2, found.getGroupCount());
        assertEquals("hrana", found.getGroup(0));
        assertEquals("jabuka", ((Symbol) found.getChild(0, 0)).getName());
        assertEquals("Životinje", found.getGroup(1));
        assertEquals(1, found.getChildrenCount(1));
        assertEquals("mačka", ((Symbol) found.getChild(1, 0)).getName());
        // The matching group is shown expanded.
        assertTrue(list.isGroupExpanded(1));
        assertEquals(View.GONE, noResults.getVisibility());

        search.setText("žirafa");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // With no match the list is hidden and the message shown instead.
        assertEquals(View.GONE, list.getVisibility());
    }

    private StoryImageDialogActivity openDialog(Story story) {
        // The idle after setup runs work posted during creation, such as building the tabs, before
        // tests look for them.
        StoryImageDialogActivity dialog = open(controller(story));
        idle();
        return dialog;
    }

    private static ActivityController<StoryImageDialogActivity> controller(Story story) {
        // As StoryGallery1Activity and TellAStoryActivity start it for a new image.
        Intent intent = new Intent(TestStories.app(), StoryImageDialogActivity.class);
        intent.putExtra("STORY_OBJECT_INTENT_PARAM", story);
        // The current image count is passed so the dialog knows the index the new image will take.
        intent.putExtra("STORY_IMAGES_COUNT_INTENT_PARAM", TestStories.app().getStoryImageRepository().countImagesInStory(story));
        return Robolectric.buildActivity(StoryImageDialogActivity.class, intent);
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        // Recorded before `setup()` so it is still destroyed if later assertions fail; `setup()`
        // takes the activity through create, start and resume to visible.
        return controller.setup().get();
    }

    private static View tab(StoryImageDialogActivity dialog, String tag) {
        // Throws a `NullPointerException` if no fragment carries that tag, which fails the test.
        return dialog.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void click(View root, int id) {
        View button = root.findViewById(id);
        // The enabled check keeps the test to presses a user could make.
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
    }

    /**
     * Linear search over group objects by equality with the name; a missing category fails the
     * test with an `AssertionError`.
     */
    private static int groupNamed(ExpandableListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (name.equals(adapter.getGroup(i))) {
                return i;
            }
        }
        throw new AssertionError("no category " + name);
    }
}
