/*
 * Builds a two-sided settings dialog. onCreate inflates the layout, sizes and styles the views in
 * code, wires the listeners, and ends with readSettings, which loads the current values from the
 * application's ApplicationSettings into the widgets. While the dialog is open, the user's choices
 * live only in the widgets and in the selected* fields. The save header button calls saveSettings,
 * which writes them all to a private SharedPreferences file in one commit and then dismisses the
 * dialog. A ViewFlipper switches between the settings side and an information side (logos and a
 * local HTML page), driven by the info and back header buttons.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.animation.AnimationFactory;
import hr.fer.ztel.ictaac.egalerija.components.SwitchButton;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

/**
 * A custom dialog for viewing and changing the application settings.
 */
public class SettingsDialog extends Dialog {

  /**
   * Log tag, used only when a colour is picked in the colour picker callback.
   */
  private static final String TAG = "SettingsDialog";

  /**
   * Kept for resources, strings and package info, and as the parent context for each
   * ColorPickerDialog.
   */
  private Context context;
  /**
   * Assigned in onCreate, so showInformation and the back button only work once onCreate has run.
   */
  private ViewFlipper viewFlipper;
  /**
   * Target of saveSettings; reading goes through the settings field instead, so the two must refer
   * to the same stored keys for a saved value to come back on the next open.
   */
  private SharedPreferences sharedPreferences;
  /**
   * Source of the values that readSettings pushes into the widgets.
   */
  private ApplicationSettings settings;

  /**
   * The upper and lower toggles form a pair kept mutually exclusive by
   * textTypeOnCheckedChangeListener; only the upper toggle's state is persisted, since the lower
   * one is always its opposite.
   */
  private ToggleButton toggleButtonUpper;
  private ToggleButton toggleButtonLower;
  private ToggleButton toggleButtonFemale;
  private ToggleButton toggleButtonMale;

  /**
   * These switches show the inverse of their stored flag: readSettings sets checked to !flag and
   * saveSettings stores !isChecked().
   */
  private SwitchButton switchButtonTextBelowImage;
  private SwitchButton switchButtonStoryListing;
  /**
   * Image buttons for choosing 6, 2 or 1 items per screen. selectNumberOfStories highlights one of
   * them by swapping background drawables and caption colours.
   */
  private ImageButton imageButtonStoriesNum6;
  private ImageButton imageButtonStoriesNum2;
  private ImageButton imageButtonStoriesNum1;
  private TextView textStoriesNum6;
  private TextView textStoriesNum2;
  private TextView textStoriesNum1;

  private Button buttonBackgroundColor;
  private Button buttonBorderColor;
  private Button buttonTextColor;

  /**
   * ARGB colours chosen in the picker. readSettings seeds them and saveSettings writes them out;
   * picking a colour changes only these fields until save.
   */
  private int selectedBackgroundColor;
  private int selectedBorderColor;
  private int selectedTextColor;

  /**
   * Built once in onCreate before readSettings runs. The same two instances are shared by all
   * three number buttons, and selectNumberOfStories only reassigns which one each button uses.
   */
  private Drawable numOfStoriesBorderDefault;
  private Drawable numOfStoriesBorderSelected;
  private int numOfStoriesTextDefault, numOfStoriesTextSelected;
  /**
   * The last value passed to selectNumberOfStories. The initial 6 only holds until readSettings
   * replaces it with the stored count.
   */
  private Integer selectedNumOfStories = 6;

  /**
   * Shows the bundled information page on the info side of the flipper.
   */
  private WebView infoWebView;

  /**
   * Tutorial switches, inverted in the same way as the other SwitchButtons: checked means the
   * tutorial flag is false.
   */
  private SwitchButton switchButtonArrangeStory;
  private SwitchButton switchButtonRemoveOddOneOut;

  /**
   * Constructor.
   * 
   * @param context
   *          the context
   */
  public SettingsDialog(final Context context) {
    // The dialog uses the RoundedDialogStyle theme; the rounded look comes from the root container
    // background set in onCreate.
    super(context, R.style.RoundedDialogStyle);

    this.context = context;

    // The cast below fails with ClassCastException unless the application object is the project's
    // Application class.
    this.sharedPreferences = context.getSharedPreferences(Constants.APP_SETTINGS, Context.MODE_PRIVATE);
    this.settings = ((Application) context.getApplicationContext()).getSettings();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // remove title bar
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // A transparent window background keeps the system dialog frame from showing, so only the root
    // container's own background drawn below is visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // customize content view
    setContentView(R.layout.dialog_settings);

    // init selected colors for number of stories
    this.numOfStoriesTextDefault = context.getResources().getColor(R.color.default_text_color);
    // The selected caption colour is also the border colour of the selected frame, so a chosen
    // number button and its caption share one highlight colour.
    this.numOfStoriesTextSelected = context.getResources().getColor(R.color.text_btn_border_select);
    // The selected and default frames are built with the same arguments and differ only in the
    // border colour.
    this.numOfStoriesBorderSelected = GraphicsUtils.getImageSelectionBorderDrawable(Color.WHITE, 2, numOfStoriesTextSelected, ScreenUtils.scale(8));
    this.numOfStoriesBorderDefault = GraphicsUtils.getImageSelectionBorderDrawable(Color.WHITE, 2, context.getResources().getColor(R.color.text_btn_border_default), ScreenUtils.scale(8));

    // style root container
    LinearLayout rootContainer = (LinearLayout) findViewById(R.id.settings_root_container);
    rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
    // Fills the dialog window, with a scaled 30 margin above and below.
    FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    rootParams.topMargin = ScreenUtils.scale(30);
    rootParams.bottomMargin = ScreenUtils.scale(30);
    rootContainer.setLayoutParams(rootParams);

    // style header section
    styleHeader();

    // style scroll view
    ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
    RelativeLayout.LayoutParams scrollViewLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    // The top margin equals the scaled 50 header height, so the list starts under the header. The
    // bottom margin of 75 leaves room for the bottom button row: 50-high buttons plus 10 and 15 of
    // padding.
    scrollViewLayout.topMargin = ScreenUtils.scale(50);
    scrollViewLayout.bottomMargin = ScreenUtils.scale(75);
    scrollView.setLayoutParams(scrollViewLayout);

    // text type settings row
    LinearLayout row1 = (LinearLayout) findViewById(R.id.row_1);
    // Each settings row gets a fixed scaled height (120, 150 and 190 for the three rows) with 10
    // of side padding.
    row1.getLayoutParams().height = ScreenUtils.scale(120);
    row1.setPadding(ScreenUtils.scale(10), 0, ScreenUtils.scale(10), 0);

    // add text information
    TextView textTitle1 = (TextView) findViewById(R.id.text_type_title);
    styleDescriptionTitle(textTitle1);
    TextView textDesc1 = (TextView) findViewById(R.id.text_type_desc);
    styleDescriptionText(textDesc1);

    // add toggle buttons
    toggleButtonUpper = (ToggleButton) findViewById(R.id.btn_toggle_text_type_upper);
    // Each toggle gets its own LayoutParams instance; both are 110 by 45 scaled.
    LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ScreenUtils.scale(110), ScreenUtils.scale(45));
    toggleButtonUpper.setLayoutParams(btnParams);
    // The listener is attached before readSettings calls setChecked, so loading the stored value
    // also passes through it. This is harmless because it enforces the same exclusive pair.
    toggleButtonUpper.setOnCheckedChangeListener(this.textTypeOnCheckedChangeListener);
    styleTextOptionButton(toggleButtonUpper);

    toggleButtonLower = (ToggleButton) findViewById(R.id.btn_toggle_text_type_lower);
    LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(ScreenUtils.scale(110), ScreenUtils.scale(45));
    toggleButtonLower.setLayoutParams(btnParams2);
    toggleButtonLower.setOnCheckedChangeListener(this.textTypeOnCheckedChangeListener);
    styleTextOptionButton(toggleButtonLower);

    // text placement settings row
    LinearLayout row2 = (LinearLayout) findViewById(R.id.row_2);
    row2.getLayoutParams().height = ScreenUtils.scale(150);
    row2.setPadding(ScreenUtils.scale(10), ScreenUtils.scale(0), ScreenUtils.scale(10), ScreenUtils.scale(0));

    // add text information
    TextView textTitle2 = (TextView) findViewById(R.id.text_below_image_title);
    styleDescriptionTitle(textTitle2);
    TextView textDesc2 = (TextView) findViewById(R.id.text_below_image_desc);
    styleDescriptionText(textDesc2);

    // add toggle buttons
    switchButtonTextBelowImage = (SwitchButton) findViewById(R.id.btn_toggle_text_below_image);
    // Wrap-content switch pushed 25 down and 10 in from the right to line up with the row's title.
    LinearLayout.LayoutParams btnParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    btnParams3.topMargin = ScreenUtils.scale(25);
    btnParams3.rightMargin = ScreenUtils.scale(10);
    switchButtonTextBelowImage.setLayoutParams(btnParams3);

    // story mode selection settings row
    TextView storyModeTitle = (TextView) findViewById(R.id.story_listing_title);
    styleDescriptionTitle(storyModeTitle);
    TextView storyModeDesc = (TextView) findViewById(R.id.story_listing_desc);
    styleDescriptionText(storyModeDesc);
    switchButtonStoryListing = (SwitchButton) findViewById(R.id.btn_toggle_story_listing);
    // The story listing switch uses the same 25 top offset but no right margin.
    LinearLayout.LayoutParams btnParamsStoryListing = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    btnParamsStoryListing.topMargin = ScreenUtils.scale(25);
    switchButtonStoryListing.setLayoutParams(btnParamsStoryListing);

    // number of pictures settings row
    LinearLayout row3 = (LinearLayout) findViewById(R.id.row_3);
    row3.getLayoutParams().height = ScreenUtils.scale(190);
    row3.setPadding(ScreenUtils.scale(10), 0, ScreenUtils.scale(10), 0);

    // add text information
    TextView textTitle3 = (TextView) findViewById(R.id.number_of_pictures_title);
    styleDescriptionTitle(textTitle3);
    TextView textDesc3 = (TextView) findViewById(R.id.number_of_pictures_desc);
    styleDescriptionText(textDesc3);

    // add buttons
    imageButtonStoriesNum6 = (ImageButton) findViewById(R.id.btn_stories_num_6);
    // The three number buttons are square, 90 by 90 scaled, and share numOfStoriesOnClickListener,
    // which tells them apart by view id.
    LinearLayout.LayoutParams btnParams4 = new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90));
    imageButtonStoriesNum6.setLayoutParams(btnParams4);
    imageButtonStoriesNum6.setImageResource(R.drawable.stories_6);
    imageButtonStoriesNum6.setOnClickListener(this.numOfStoriesOnClickListener);

    // add text to button
    textStoriesNum6 = (TextView) findViewById(R.id.text_stories_num_6);
    // The captions under the number buttons get their colour later from selectNumberOfStories, not
    // here.
    textStoriesNum6.setTypeface(Application.FONT_SEMI_BOLD);
    textStoriesNum6.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
    textStoriesNum6.setPadding(0, ScreenUtils.scale(5), 0, 0);

    // add buttons
    imageButtonStoriesNum2 = (ImageButton) findViewById(R.id.btn_stories_num_2);
    LinearLayout.LayoutParams btnParams5 = new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90));
    imageButtonStoriesNum2.setLayoutParams(btnParams5);
    imageButtonStoriesNum2.setOnClickListener(this.numOfStoriesOnClickListener);
    imageButtonStoriesNum2.setImageResource(R.drawable.stories_2);

    // add text to button
    textStoriesNum2 = (TextView) findViewById(R.id.text_stories_num_2);
    textStoriesNum2.setTypeface(Application.FONT_SEMI_BOLD);
    textStoriesNum2.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
    textStoriesNum2.setPadding(0, ScreenUtils.scale(5), 0, 0);

    // add buttons
    imageButtonStoriesNum1 = (ImageButton) findViewById(R.id.btn_stories_num_1);
    LinearLayout.LayoutParams btnParams6 = new LinearLayout.LayoutParams(ScreenUtils.scale(90), ScreenUtils.scale(90));
    imageButtonStoriesNum1.setLayoutParams(btnParams6);
    imageButtonStoriesNum1.setOnClickListener(this.numOfStoriesOnClickListener);
    imageButtonStoriesNum1.setImageResource(R.drawable.stories_1);

    // add text to button
    textStoriesNum1 = (TextView) findViewById(R.id.text_stories_num_1);
    textStoriesNum1.setTypeface(Application.FONT_SEMI_BOLD);
    textStoriesNum1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
    textStoriesNum1.setPadding(0, ScreenUtils.scale(5), 0, 0);

    // style buttons row section
    LinearLayout buttonsRow = (LinearLayout) findViewById(R.id.buttons_row);
    RelativeLayout.LayoutParams buttonsRowLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Pins the colour button row to the bottom of its RelativeLayout parent, under the scroll
    // view's 75 bottom margin.
    buttonsRowLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    buttonsRow.setLayoutParams(buttonsRowLayout);
    buttonsRow.setPadding(0, ScreenUtils.scale(10), 0, ScreenUtils.scale(15));

    // color buttons
    buttonBackgroundColor = (Button) findViewById(R.id.btn_background_color);
    // A width of 0 with weight 1 gives each of the three colour buttons an equal share of the row.
    // The left margin of 20 on each, plus a right margin of 20 on the last, makes the four gaps
    // equal.
    LinearLayout.LayoutParams backgroundColorBtnParams = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
    backgroundColorBtnParams.weight = 1;
    backgroundColorBtnParams.leftMargin = ScreenUtils.scale(20);
    buttonBackgroundColor.setLayoutParams(backgroundColorBtnParams);
    // Assigns a normal and a pressed drawable to the button.
    GraphicsUtils.setDrawablesForButton(this.context, buttonBackgroundColor, R.drawable.settings_boje_button, R.drawable.settings_boje_button_pressed);
    // All three colour buttons share one listener, which branches on the view id to pick which
    // colour to edit.
    buttonBackgroundColor.setOnClickListener(colorButtonsOnClickListener);
    buttonBackgroundColor.setTypeface(Application.FONT_SEMI_BOLD);
    buttonBackgroundColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

    buttonBorderColor = (Button) findViewById(R.id.btn_border_color);
    LinearLayout.LayoutParams borderColorBtnParams = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
    borderColorBtnParams.weight = 1;
    borderColorBtnParams.leftMargin = ScreenUtils.scale(20);
    buttonBorderColor.setLayoutParams(borderColorBtnParams);
    GraphicsUtils.setDrawablesForButton(this.context, buttonBorderColor, R.drawable.settings_boje_button, R.drawable.settings_boje_button_pressed);
    buttonBorderColor.setOnClickListener(colorButtonsOnClickListener);
    buttonBorderColor.setTypeface(Application.FONT_SEMI_BOLD);
    buttonBorderColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

    buttonTextColor = (Button) findViewById(R.id.btn_text_color);
    LinearLayout.LayoutParams textColorBtnParams = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
    textColorBtnParams.weight = 1;
    textColorBtnParams.leftMargin = ScreenUtils.scale(20);
    textColorBtnParams.rightMargin = ScreenUtils.scale(20);
    buttonTextColor.setLayoutParams(textColorBtnParams);
    GraphicsUtils.setDrawablesForButton(this.context, buttonTextColor, R.drawable.settings_boje_button, R.drawable.settings_boje_button_pressed);
    buttonTextColor.setOnClickListener(colorButtonsOnClickListener);
    buttonTextColor.setTypeface(Application.FONT_SEMI_BOLD);
    buttonTextColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));

    // init view flipper
    viewFlipper = (ViewFlipper) findViewById(R.id.dialog_flipper);

    // logos and description container
    LinearLayout logos = (LinearLayout) findViewById(R.id.logos);
    RelativeLayout.LayoutParams logosLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(100));
    // The logos strip sits directly under the info header on the information side.
    logosLayout.addRule(RelativeLayout.BELOW, R.id.info_header);
    logos.setLayoutParams(logosLayout);

    ImageView ictaacLogo = (ImageView) findViewById(R.id.logo_ict_aac);
    ictaacLogo.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(180), ScreenUtils.scale(123)));
    ictaacLogo.setPadding(ScreenUtils.scale(30), 0, 0, 0);
    ImageView euLogo = (ImageView) findViewById(R.id.logo_eu);
    euLogo.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(450), ScreenUtils.scale(85)));
    euLogo.setPadding(0, ScreenUtils.scale(10), 0, ScreenUtils.scale(10));

    // footer
    View footer = findViewById(R.id.info_footer);
    footer.getLayoutParams().height = ScreenUtils.scale(100);

    // web view container
    infoWebView = (WebView) findViewById(R.id.info_webview);
    RelativeLayout.LayoutParams webViewContainerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Fixed margins keep the web page between the logos area at the top and the scaled 100 footer
    // at the bottom.
    webViewContainerLayout.topMargin = ScreenUtils.scale(173);
    webViewContainerLayout.bottomMargin = ScreenUtils.scale(102);
    infoWebView.setLayoutParams(webViewContainerLayout);
    // Loads the HTML info page from the app's assets.
    infoWebView.loadUrl("file:///android_asset/info.html");
    final WebSettings webSettings = infoWebView.getSettings();
    // Shrinks the page text relative to its defaults, with a default font size of 12.
    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
    webSettings.setDefaultFontSize(12);

    switchButtonArrangeStory = (SwitchButton) findViewById(R.id.btn_toggle_arrange_story_tutorial);
    switchButtonArrangeStory.setPadding(0, 0, 0, 0);
    switchButtonRemoveOddOneOut = (SwitchButton) findViewById(R.id.btn_toggle_remove_odd_one_out_tutorial);

    TextView arrangeStoryTitle = (TextView) findViewById(R.id.tutorial_arrange_story_title);
    arrangeStoryTitle.setTypeface(Application.FONT_REGULAR);
    arrangeStoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));
    arrangeStoryTitle.setPadding(0, ScreenUtils.scale(10), 0, 0);

    TextView removeTutorialTitle = (TextView) findViewById(R.id.tutorial_remove_title);
    removeTutorialTitle.setTypeface(Application.FONT_REGULAR);
    removeTutorialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));
    removeTutorialTitle.setPadding(0, ScreenUtils.scale(10), 0, 0);

    // read current settings
    readSettings();
  }

  /**
   * The background is a state list, so the default border colour is shown normally and the
   * selection border is shown while the toggle is checked, pressed or selected.
   */
  private void styleTextOptionButton(final TextView textButton) {
    textButton.setTypeface(Application.FONT_REGULAR);
    textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
    textButton.setTextColor(context.getResources().getColor(R.color.default_text_color));
    textButton.setPadding(0, 0, 0, 0);
    textButton.setBackgroundDrawable(this.getStateListForSelection(getContext().getResources().getColor(R.color.text_btn_border_default)));
  }

  /**
   * Reads setting values and uses it to control buttons and selections.
   */
  public void readSettings() {
    // Can be called again while the dialog is open to discard unsaved changes and reload the
    // stored values into the widgets.
    boolean textTypeUpper = settings.isTextTypeUpper();
    toggleButtonUpper.setChecked(textTypeUpper);
    toggleButtonLower.setChecked(!textTypeUpper);
    
    boolean textBelowImage = settings.isTextBelowImage();
    // Negated because a checked switch stands for a false flag; saveSettings reverses this.
    this.switchButtonTextBelowImage.setChecked(!textBelowImage);

    boolean storyListingEnabled = settings.isStoryListingEnabled();
    this.switchButtonStoryListing.setChecked(!storyListingEnabled);

    // Updates both the highlight and selectedNumOfStories; stored values other than 1 or 2 are
    // highlighted as 6.
    this.selectNumberOfStories(settings.getNumOfImages());
    // Only the fields are set here; the colour buttons themselves do not preview the chosen
    // colours.
    this.selectedBackgroundColor = settings.getBackgroundColor();
    this.selectedBorderColor = settings.getBorderColor();
    this.selectedTextColor = settings.getTextColor();

    boolean arrangeStoryTutorialEnabled = settings.isArrangeStoryTutorialEnabled();
    this.switchButtonArrangeStory.setChecked(!arrangeStoryTutorialEnabled);

    boolean removeOddOneOutTutorialEnabled = settings.isRemoveOddOneOutTutorialEnabled();
    this.switchButtonRemoveOddOneOut.setChecked(!removeOddOneOutTutorialEnabled);
  }

  /**
   * Saves current configuration to {@code SharedPreferences}.
   */
  private void saveSettings() {

    // reads user selection and saves it to SharedPreferences
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // Only the upper toggle is saved; the lower one is always its opposite because of the
    // exclusive listener.
    editor.putBoolean(Constants.SETTINGS_TEXT_TYPE_UPPER, toggleButtonUpper.isChecked());
    // The negations here mirror those in readSettings; a switch saved without the negation would
    // flip its setting on each save.
    editor.putBoolean(Constants.SETTINGS_TEXT_BELOW_IMAGE, !this.switchButtonTextBelowImage.isChecked());
    editor.putBoolean(Constants.SETTINGS_STORY_LISTING, !this.switchButtonStoryListing.isChecked());
    // Saves the raw last argument of selectNumberOfStories, which can differ from the highlighted
    // button if readSettings got a value other than 1, 2 or 6.
    editor.putInt(Constants.SETTINGS_NUM_OF_IMAGES, this.selectedNumOfStories);
    editor.putInt(Constants.SETTINGS_BACKGROUND_COLOR, this.selectedBackgroundColor);
    editor.putInt(Constants.SETTINGS_BORDER_COLOR, this.selectedBorderColor);
    editor.putInt(Constants.SETTINGS_TEXT_COLOR, this.selectedTextColor);

    editor.putBoolean(Constants.SETTINGS_ARRANGE_STORY_TUTORIAL, !this.switchButtonArrangeStory.isChecked());
    editor.putBoolean(Constants.SETTINGS_REMOVE_ODD_ONE_OUT_TUTORIAL, !this.switchButtonRemoveOddOneOut.isChecked());

    // commit writes synchronously, so the values are stored before dismiss runs on the next line.
    editor.commit();
  }

  /**
   * Handles the save and info header buttons by view id; the back button on the info side has its
   * own listener in styleHeader.
   */
  private View.OnClickListener dialogButtonsOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      int id = v.getId();
      switch (id) {

        case R.id.button_info:
          showInformation();
          break;

        case R.id.button_save:
          // Closing the dialog any other way skips saveSettings, so every change made in the
          // widgets and colour fields is discarded.
          saveSettings();
          SettingsDialog.this.dismiss();
          break;
      }
    }
  };

  /**
   * Keeps exactly one text type toggle checked. For example, checking upper unchecks lower;
   * lower's callback then sets upper to true, which it already is, so no further callback fires
   * and the chain stops. Unchecking the checked toggle checks the other one instead, so the pair
   * can never be both off.
   */
  private CompoundButton.OnCheckedChangeListener textTypeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
      int id = buttonView.getId();
      switch (id) {
        case R.id.btn_toggle_text_type_upper:
          if (isChecked) {
            toggleButtonLower.setChecked(false);
          } else {
            toggleButtonLower.setChecked(true);
          }
          break;

        case R.id.btn_toggle_text_type_lower:
          if (isChecked) {
            toggleButtonUpper.setChecked(false);
          } else {
            toggleButtonUpper.setChecked(true);
          }
          break;

      }
    }
  };

  /**
   * Maps each number button's id to its count and routes it through selectNumberOfStories, so the
   * highlight and the saved value change together.
   */
  private View.OnClickListener numOfStoriesOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      int id = v.getId();
      switch (id) {
        case R.id.btn_stories_num_6:
          selectNumberOfStories(6);
          break;

        case R.id.btn_stories_num_2:
          selectNumberOfStories(2);
          break;

        case R.id.btn_stories_num_1:
          selectNumberOfStories(1);
          break;

      }
    }
  };

  private CompoundButton.OnCheckedChangeListener voiceTypeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    }
  };

  /** Listener for the color buttons which opens a color picker for the chosen color. */
  private View.OnClickListener colorButtonsOnClickListener = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      // The -1 and empty title remain only if the id matches none of the three colour buttons.
      int selectedColor = -1;
      String dialogTitle = "";
      // Only the background picker gets isXsmall and only the border picker gets isSlightlySpaced;
      // both flags are passed through to ColorPickerDialog unchanged.
      boolean isXsmall = false;
      boolean isSlightlySpaced = false;

      int id = v.getId();
      switch (id) {
        case R.id.btn_text_color:
          selectedColor = selectedTextColor;
          dialogTitle = context.getString(R.string.settings_btn_text_color);
          break;

        case R.id.btn_background_color:
          isXsmall = true;
          selectedColor = selectedBackgroundColor;
          dialogTitle = context.getString(R.string.settings_btn_background_color);
          break;

        case R.id.btn_border_color:
          selectedColor = selectedBorderColor;
          dialogTitle = context.getString(R.string.settings_btn_border_color);
          isSlightlySpaced = true;
          break;
      }

      // The picker opens on the current colour for that button. Its callback uses the captured id
      // to decide which field to overwrite, so the result lands in the same colour that was
      // opened.
      ColorPickerDialog d = new ColorPickerDialog(context, dialogTitle, selectedColor, isXsmall, isSlightlySpaced, new ColorPickerDialog.OnColorSelectedListener() {

        @Override
        public void onColorSelected(final int color) {
          // The mask drops the alpha byte before formatting; for example, 0xFF336699 is logged as
          // #336699.
          Log.d(TAG, "Selected color: " + color + " -> " + String.format("#%06X", (0xFFFFFF & color)));
          switch (id) {
            case R.id.btn_text_color:
              selectedTextColor = color;
              break;

            case R.id.btn_background_color:
              selectedBackgroundColor = color;
              break;

            case R.id.btn_border_color:
              selectedBorderColor = color;
              break;

          }
        }
      });
      // Touching outside cancels the picker without calling onColorSelected, leaving the field
      // unchanged.
      d.setCanceledOnTouchOutside(true);
      d.show();

      // modify size for special layout
      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.copyFrom(d.getWindow().getAttributes());
      // Width is the smaller of scaled 600 and the screen width minus 60, and height the smaller
      // of scaled 600 and the screen height. For example, if scaled 600 is 900 on an 800-wide
      // screen, the width becomes 740.
      layoutParams.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
      layoutParams.height = Math.min(ScreenUtils.scale(600), Application.SCREEN_HEIGHT);
      d.getWindow().setAttributes(layoutParams);
    }
  };

  /** Shows information screen side. */
  private void showInformation() {
    // Flips left to right to the info side; the back button in styleHeader flips right to left to
    // return.
    AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
  }

  /**
   * Sets images and text colors depending on selected number of stories/images.
   * Any value other than 1 or 2 is shown as 6.
   * 
   * @param numOfStories
   *          the number of stories/images
   */
  private void selectNumberOfStories(final int numOfStories) {
    // The default case is listed first but still only catches values other than 1 and 2. Each
    // branch gives exactly one button the selected frame and caption colour, and the other two the
    // defaults.
    switch (numOfStories) {
      default:
        this.imageButtonStoriesNum6.setBackgroundDrawable(numOfStoriesBorderSelected);
        this.imageButtonStoriesNum2.setBackgroundDrawable(numOfStoriesBorderDefault);
        this.imageButtonStoriesNum1.setBackgroundDrawable(numOfStoriesBorderDefault);
        this.textStoriesNum6.setTextColor(numOfStoriesTextSelected);
        this.textStoriesNum2.setTextColor(numOfStoriesTextDefault);
        this.textStoriesNum1.setTextColor(numOfStoriesTextDefault);
        break;

      case 2:
        this.imageButtonStoriesNum6.setBackgroundDrawable(numOfStoriesBorderDefault);
        this.imageButtonStoriesNum2.setBackgroundDrawable(numOfStoriesBorderSelected);
        this.imageButtonStoriesNum1.setBackgroundDrawable(numOfStoriesBorderDefault);
        this.textStoriesNum6.setTextColor(numOfStoriesTextDefault);
        this.textStoriesNum2.setTextColor(numOfStoriesTextSelected);
        this.textStoriesNum1.setTextColor(numOfStoriesTextDefault);
        break;

      case 1:
        this.imageButtonStoriesNum6.setBackgroundDrawable(numOfStoriesBorderDefault);
        this.imageButtonStoriesNum2.setBackgroundDrawable(numOfStoriesBorderDefault);
        this.imageButtonStoriesNum1.setBackgroundDrawable(numOfStoriesBorderSelected);
        this.textStoriesNum6.setTextColor(numOfStoriesTextDefault);
        this.textStoriesNum2.setTextColor(numOfStoriesTextDefault);
        this.textStoriesNum1.setTextColor(numOfStoriesTextSelected);
        break;
    }

    // Stores the argument as given, even when the default branch highlighted 6 for some other
    // value.
    this.selectedNumOfStories = numOfStories;
  }

  /**
   * Styles the headers of both flipper sides. The settings header holds save at the left and info
   * at the right; the info header holds back at the left. Dividers are created in code and placed
   * next to these buttons.
   */
  private void styleHeader() {

    final RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
    RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50));
    headerLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    header.setLayoutParams(headerLayout);
    // Both headers get the same title background and a scaled height of 50, each aligned to the
    // top of its own parent.
    header.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(getContext()));

    final RelativeLayout infoHeader = (RelativeLayout) findViewById(R.id.info_header);
    RelativeLayout.LayoutParams infoHeaderLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50));
    infoHeaderLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    infoHeader.setLayoutParams(infoHeaderLayout);
    infoHeader.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(getContext()));

    TextView headerTitle = (TextView) findViewById(R.id.header_title);
    headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
    headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));

    TextView infoTitle = (TextView) findViewById(R.id.info_title);
    infoTitle.setTypeface(Application.FONT_SEMI_BOLD);
    infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
    infoTitle.setPadding(0, 0, 0, ScreenUtils.scale(3));

    final RelativeLayout buttonSave = (RelativeLayout) findViewById(R.id.button_save);
    // Without an alignment rule, the save button sits at the parent's top left.
    buttonSave.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.scale(130), ScreenUtils.scale(50)));
    buttonSave.setOnClickListener(dialogButtonsOnClickListener);
    // The boolean argument is true for the left-hand save and back buttons and false for the
    // right-hand info button.
    GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, buttonSave, true);

    ImageView buttonSaveIcon = (ImageView) findViewById(R.id.button_save_icon);
    RelativeLayout.LayoutParams buttonSaveIconLayout = new RelativeLayout.LayoutParams(ScreenUtils.scale(30), ScreenUtils.scale(30));
    buttonSaveIconLayout.leftMargin = ScreenUtils.scale(8);
    buttonSaveIconLayout.topMargin = ScreenUtils.scale(10);
    buttonSaveIcon.setLayoutParams(buttonSaveIconLayout);
    buttonSaveIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_save));

    TextView buttonSaveText = (TextView) findViewById(R.id.button_save_text);
    RelativeLayout.LayoutParams buttonSaveTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    buttonSaveTextLayout.leftMargin = ScreenUtils.scale(45);
    buttonSaveText.setLayoutParams(buttonSaveTextLayout);
    buttonSaveText.setTypeface(Application.FONT_SEMI_BOLD);
    buttonSaveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

    // add divider
    final ImageView dividerRight = new ImageView(getContext());
    // A 3 by 47 scaled divider placed just right of the save button and added to the settings
    // header.
    RelativeLayout.LayoutParams layoutParametersBtnDivider = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
    layoutParametersBtnDivider.addRule(RelativeLayout.RIGHT_OF, R.id.button_save);
    dividerRight.setLayoutParams(layoutParametersBtnDivider);
    dividerRight.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.nav_header_divider));
    header.addView(dividerRight);

    final RelativeLayout buttonInfo = (RelativeLayout) findViewById(R.id.button_info);
    RelativeLayout.LayoutParams buttonInfoLayout = new RelativeLayout.LayoutParams(ScreenUtils.scale(130), ScreenUtils.scale(50));
    // The info button is aligned to the header's right edge, with its divider placed to its left
    // below.
    buttonInfoLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    buttonInfo.setLayoutParams(buttonInfoLayout);
    buttonInfo.setOnClickListener(dialogButtonsOnClickListener);
    GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, buttonInfo, false);

    ImageView buttonInfoIcon = (ImageView) findViewById(R.id.button_info_icon);
    RelativeLayout.LayoutParams buttonInfoIconLayout = new RelativeLayout.LayoutParams(ScreenUtils.scale(28), ScreenUtils.scale(28));
    buttonInfoIconLayout.leftMargin = ScreenUtils.scale(18);
    buttonInfoIconLayout.topMargin = ScreenUtils.scale(10);
    buttonInfoIcon.setLayoutParams(buttonInfoIconLayout);
    buttonInfoIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_info));

    TextView buttonInfoText = (TextView) findViewById(R.id.button_info_text);
    RelativeLayout.LayoutParams buttonInfoTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    buttonInfoTextLayout.leftMargin = ScreenUtils.scale(50);
    buttonInfoText.setLayoutParams(buttonInfoTextLayout);
    buttonInfoText.setTypeface(Application.FONT_SEMI_BOLD);
    buttonInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

    // add divider
    final ImageView dividerLeft = new ImageView(getContext());
    RelativeLayout.LayoutParams layoutParametersBtnDividerLeft = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
    layoutParametersBtnDividerLeft.addRule(RelativeLayout.LEFT_OF, R.id.button_info);
    dividerLeft.setLayoutParams(layoutParametersBtnDividerLeft);
    dividerLeft.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.nav_header_divider));
    header.addView(dividerLeft);

    final RelativeLayout buttonBack = (RelativeLayout) findViewById(R.id.button_back);
    RelativeLayout.LayoutParams buttonBackLayout = new RelativeLayout.LayoutParams(ScreenUtils.scale(130), ScreenUtils.scale(50));
    buttonBackLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    buttonBack.setLayoutParams(buttonBackLayout);
    // The back button only flips the view; it neither saves nor reloads settings.
    buttonBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
      }
    });
    GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, buttonBack, true);

    ImageView buttonBackIcon = (ImageView) findViewById(R.id.button_back_icon);
    RelativeLayout.LayoutParams buttonBackIconLayout = new RelativeLayout.LayoutParams(ScreenUtils.scale(9), ScreenUtils.scale(15));
    buttonBackIconLayout.leftMargin = ScreenUtils.scale(18);
    buttonBackIconLayout.topMargin = ScreenUtils.scale(18);
    buttonBackIcon.setLayoutParams(buttonBackIconLayout);
    buttonBackIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.vrati_se));

    TextView buttonBackText = (TextView) findViewById(R.id.button_back_text);
    RelativeLayout.LayoutParams buttonBackTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    buttonBackTextLayout.leftMargin = ScreenUtils.scale(40);
    buttonBackText.setLayoutParams(buttonBackTextLayout);
    buttonBackText.setTypeface(Application.FONT_SEMI_BOLD);
    buttonBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

    // add divider
    final ImageView dividerBackRight = new ImageView(getContext());
    RelativeLayout.LayoutParams layoutParametersBtnDividerBackRight = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
    // The divider for the back button goes into the info header, not the settings header.
    layoutParametersBtnDividerBackRight.addRule(RelativeLayout.RIGHT_OF, R.id.button_back);
    dividerBackRight.setLayoutParams(layoutParametersBtnDividerBackRight);
    dividerBackRight.setBackgroundDrawable(this.getContext().getResources().getDrawable(R.drawable.nav_header_divider));
    infoHeader.addView(dividerBackRight);

    final TextView appVersion = (TextView) findViewById(R.id.app_version);
    appVersion.setTypeface(Application.FONT_SEMI_BOLD);
    appVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(18));

    PackageInfo packageInfo;
    try {
      // Looks up this app's own package to show its version name with a leading v.
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      appVersion.setText("v" + packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      // version label stays empty
    }
  }

  /**
   * Titles sit 15 from the left and 22 from the top of their row, above the descriptions, which
   * start at 55.
   */
  private void styleDescriptionTitle(final TextView textTitle) {
    RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    titleLayout.leftMargin = ScreenUtils.scale(15);
    titleLayout.topMargin = ScreenUtils.scale(22);
    titleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    textTitle.setLayoutParams(titleLayout);
    textTitle.setTypeface(Application.FONT_SEMI_BOLD);
    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(19));
    textTitle.setTextColor(context.getResources().getColor(R.color.default_text_color));
  }

  private void styleDescriptionText(final TextView textDesc) {
    // A fixed width of 230 scaled wraps the description text so it does not run under the row's
    // controls.
    RelativeLayout.LayoutParams descLayout = new RelativeLayout.LayoutParams(ScreenUtils.scale(230), RelativeLayout.LayoutParams.MATCH_PARENT);
    descLayout.leftMargin = ScreenUtils.scale(15);
    descLayout.topMargin = ScreenUtils.scale(55);
    descLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    textDesc.setLayoutParams(descLayout);
    textDesc.setTypeface(Application.FONT_LIGHT);
    textDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
    textDesc.setTextColor(context.getResources().getColor(R.color.default_text_color));
  }

  /**
   * A StateListDrawable uses the first state set that matches. The three selection states come
   * first, and the empty set, which matches anything, is added last as the fallback.
   */
  private StateListDrawable getStateListForSelection(final int colorBorderDefaultState) {
    int selectionColor = getContext().getResources().getColor(R.color.text_btn_border_select);
    StateListDrawable drawable = new StateListDrawable();
    // Pressed, selected and checked each get their own selection-colour drawable built with
    // identical arguments.
    drawable.addState(new int[] { android.R.attr.state_pressed }, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, selectionColor, ScreenUtils.scale(8)));
    drawable.addState(new int[] { android.R.attr.state_selected }, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, selectionColor, ScreenUtils.scale(8)));
    drawable.addState(new int[] { android.R.attr.state_checked }, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, selectionColor, ScreenUtils.scale(8)));
    // Only this fallback uses the caller's border colour; the text toggles pass the default border
    // colour here.
    drawable.addState(new int[] {}, GraphicsUtils.getSelectionBorderDrawable(Color.WHITE, 2, colorBorderDefaultState, ScreenUtils.scale(8)));
    return drawable;
  }

}
