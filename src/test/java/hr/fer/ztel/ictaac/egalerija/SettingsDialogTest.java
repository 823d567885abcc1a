/*
 * Tests the settings dialog opened from MainActivity's settings button. Each click is followed by
 * idling the main looper, and results are checked both against the views and against the shared
 * ApplicationSettings object. A colour picker hands its colour back to the settings dialog only
 * through the picker's own Save or default button. The settings dialog writes all of its choices
 * only when its header Save is clicked. Backing out writes nothing, and reopening the dialog shows
 * the stored values.
 */
package hr.fer.ztel.ictaac.egalerija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hr.fer.ztel.ictaac.egalerija.activity.MainActivity;
import hr.fer.ztel.ictaac.egalerija.components.ColorPicker;
import hr.fer.ztel.ictaac.egalerija.dialog.ColorPickerDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;

/**
 * J3: the settings dialog opened from the home screen's settings button, its colour picker and
 * its information page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    /**
     * Built fresh before every test, so dialogs open over a resumed home screen.
     */
    private MainActivity main;
    /**
     * The same settings object the dialog writes to, read after Save or back to see what was
     * stored.
     */
    private ApplicationSettings settings;
    /**
     * The text colour the dialog uses to mark the chosen picture count, read from resources to
     * compare against.
     */
    private int selectColor;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = ((Application) main.getApplication()).getSettings();
        selectColor = main.getResources().getColor(R.color.text_btn_border_select);
    }

    @Test
    public void savedChoicesAreStoredAndMarkedOnReopen() {
        Dialog dialog = openSettings();
        // the stored defaults are shown: capitals, every switch on (unchecked), 6 pictures
        assertTrue(toggle(dialog, R.id.btn_toggle_text_type_upper).isChecked());
        assertFalse(toggle(dialog, R.id.btn_toggle_text_below_image).isChecked());
        assertFalse(toggle(dialog, R.id.btn_toggle_arrange_story_tutorial).isChecked());
        // The default count of 6 shows as selected by carrying selectColor.
        assertEquals(selectColor, text(dialog, R.id.text_stories_num_6).getCurrentTextColor());

        // The upper and lower case toggles act as a pair, so choosing lower unchecks upper.
        click(dialog, R.id.btn_toggle_text_type_lower);
        assertFalse(toggle(dialog, R.id.btn_toggle_text_type_upper).isChecked());
        click(dialog, R.id.btn_toggle_text_below_image);
        click(dialog, R.id.btn_toggle_arrange_story_tutorial);
        click(dialog, R.id.btn_stories_num_2);
        assertEquals(selectColor, text(dialog, R.id.text_stories_num_2).getCurrentTextColor());

        // border: the black button, then Save in the picker
        Dialog picker = openPicker(dialog, R.id.btn_border_color, "Boja obruba");
        assertEquals("Ukloni obrub", text(picker, R.id.button_default_bg).getText().toString());
        click(picker, R.id.button_black);
        click(picker, R.id.button_save);
        // The picker's Save hands black back to the settings dialog and closes the picker.
        assertFalse(picker.isShowing());

        // background: a touch on the wheel's right edge (hue 0, full saturation) is red
        picker = openPicker(dialog, R.id.btn_background_color, "Boja pozadine");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.button_default_bg).getVisibility());
        ColorPicker wheel = (ColorPicker) picker.findViewById(R.id.color_picker);
        // Without layout the width would be 0, and the touch point below would have no meaning.
        assertTrue("the wheel is laid out", wheel.getWidth() > 0);
        // Touches at x = width - 1 and y = height / 2: the right edge of the wheel, level with its
        // middle.
        touch(wheel, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        assertEquals(Color.RED, wheel.getColor());
        click(picker, R.id.button_save);

        // Everything set so far is written only now.
        click(dialog, R.id.button_save);
        assertFalse(dialog.isShowing());
        assertFalse(settings.isTextTypeUpper());
        assertFalse(settings.isTextBelowImage());
        // Switches that were not touched keep their defaults: story listing and the odd-one-out
        // tutorial stay enabled, and the text colour stays black.
        assertTrue(settings.isStoryListingEnabled());
        assertFalse(settings.isArrangeStoryTutorialEnabled());
        assertTrue(settings.isRemoveOddOneOutTutorialEnabled());
        assertEquals(2, settings.getNumOfImages());
        assertEquals(Color.BLACK, settings.getBorderColor());
        assertEquals(Color.RED, settings.getBackgroundColor());
        assertEquals(Color.BLACK, settings.getTextColor());

        dialog = openSettings();
        assertTrue(toggle(dialog, R.id.btn_toggle_text_type_lower).isChecked());
        assertFalse(toggle(dialog, R.id.btn_toggle_text_type_upper).isChecked());
        // A checked switch means the feature is off. isTextBelowImage became false, and the
        // arrange tutorial turned off after being clicked now shows checked, while story listing,
        // still enabled, shows unchecked.
        assertTrue(toggle(dialog, R.id.btn_toggle_text_below_image).isChecked());
        assertFalse(toggle(dialog, R.id.btn_toggle_story_listing).isChecked());
        assertTrue(toggle(dialog, R.id.btn_toggle_arrange_story_tutorial).isChecked());
        assertEquals(selectColor, text(dialog, R.id.text_stories_num_2).getCurrentTextColor());
        // Only the chosen count is marked, so 6 no longer carries selectColor.
        assertTrue(selectColor != text(dialog, R.id.text_stories_num_6).getCurrentTextColor());

        // the pickers' own buttons: remove border hands back transparent, default white
        click(openPicker(dialog, R.id.btn_border_color, "Boja obruba"), R.id.button_default_bg);
        click(openPicker(dialog, R.id.btn_background_color, "Boja pozadine"), R.id.button_default_bg);
        click(dialog, R.id.button_save);
        assertEquals(Color.TRANSPARENT, settings.getBorderColor());
        assertEquals(Color.WHITE, settings.getBackgroundColor());
        // The count is still 2 because this second save did not touch it.
        assertEquals(2, settings.getNumOfImages());
    }

    @Test
    public void leavingWithoutSaveWritesNothing() {
        Dialog dialog = openSettings();
        click(dialog, R.id.btn_toggle_text_type_lower);
        click(dialog, R.id.btn_toggle_story_listing);
        click(dialog, R.id.btn_stories_num_1);
        Dialog picker = openPicker(dialog, R.id.btn_border_color, "Boja obruba");
        click(picker, R.id.button_black);
        click(picker, R.id.button_save);
        // Backing out of the settings dialog discards the toggles, the count and the black border
        // chosen in the picker.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(settings.isTextTypeUpper());
        assertTrue(settings.isStoryListingEnabled());
        assertEquals(6, settings.getNumOfImages());
        // The border colour stays 0, which is the same int as Color.TRANSPARENT.
        assertEquals(0, settings.getBorderColor());

        // Close in the picker hands nothing back; the header Save then keeps the old text colour
        dialog = openSettings();
        picker = openPicker(dialog, R.id.btn_text_color, "Boja teksta");
        // The text colour picker hides the default button that the border and background pickers
        // show.
        assertEquals(View.GONE, picker.findViewById(R.id.button_default_bg).getVisibility());
        click(picker, R.id.button_white);
        click(picker, R.id.button_close);
        assertFalse(picker.isShowing());
        click(dialog, R.id.button_save);
        // Close returned nothing, so the white picked before it never reached the dialog.
        assertEquals(Color.BLACK, settings.getTextColor());
        assertEquals(6, settings.getNumOfImages());
    }

    @Test
    public void infoFlipsToTheInformationPageAndBack() {
        Dialog dialog = openSettings();
        ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.dialog_flipper);
        // Page 0 of the flipper is the settings page and page 1 is the information page.
        assertEquals(0, flipper.getDisplayedChild());
        click(dialog, R.id.button_info);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("v1.0", text(dialog, R.id.app_version).getText().toString());
        WebView info = (WebView) dialog.findViewById(R.id.info_webview);
        // The information page loads info.html from the app's assets into the WebView.
        assertEquals("file:///android_asset/info.html", shadowOf(info).getLastLoadedUrl());
        click(dialog, R.id.button_back);
        assertEquals(0, flipper.getDisplayedChild());
        // Back only flips to the settings page; the dialog stays open.
        assertTrue(dialog.isShowing());
    }

    /**
     * Fails unless the button opens a SettingsDialog that is showing.
     */
    private Dialog openSettings() {
        main.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingsDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Dialog openPicker(Dialog settingsDialog, int colorButton, String title) {
        click(settingsDialog, colorButton);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        assertTrue(picker.isShowing());
        // Each colour button opens a picker titled with its own string, so the title shows which
        // colour the picker edits.
        assertEquals(title, text(picker, R.id.color_picker_title).getText().toString());
        return picker;
    }

    private static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // isShown requires the view and all its ancestors to be visible. Clicking a view on a
        // hidden flipper page or in a closed dialog therefore fails here instead of firing its
        // handler.
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down and then an up at the same point 10 ms apart, recycling each event after use.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CompoundButton toggle(Dialog dialog, int id) {
        return (CompoundButton) dialog.findViewById(id);
    }

    private static TextView text(Dialog dialog, int id) {
        return (TextView) dialog.findViewById(id);
    }
}
