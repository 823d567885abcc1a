/*
 * Shows a full-screen grid of stories and opens the remove-odd-one-out game for the story the user
 * picks. onCreate sets up the window, gets the story repository from the Application, styles the
 * header, builds the list of story views and only then hands that list to the StoryAdapter. The
 * header's back button closes the activity. The settings button opens one SettingsDialog that is
 * created on first use and reused after that. onStorySelect, the IStoryGalleryActivity callback,
 * either warns that the story is too short or starts RemoveOddOneOutActivity with the story
 * attached.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.components.StoryAdapter;
import hr.fer.ztel.ictaac.egalerija.components.StoryView;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryRepository;
import hr.fer.ztel.ictaac.egalerija.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class StoryGallery3Activity extends Activity implements
		IStoryGalleryActivity {

	/**
	 * Passed only to StoryAdapter; the grid view itself is never given a column count here.
	 */
	private static final Integer NUM_OF_COLUMNS = 3;

	private DynamicGridView gridView;
	private StoryRepository storyRepository;
	private List<StoryView> stories;
	private SettingsDialog settingsDialog;

	private Application application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this call has to stay above the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_story_gallery_3);

		application = (Application) this.getApplication();
		storyRepository = application.getStoryRepository();

		styleHeader();
		// Must run before the adapter is built, because the adapter receives the stories list and
		// the list is null until this call fills it.
		initializeStoriesArray();

		gridView = (DynamicGridView) findViewById(R.id.grid);

		gridView.setAdapter(new StoryAdapter(this, stories, NUM_OF_COLUMNS));
		// Spacing and padding go through ScreenUtils.scale, so the gaps grow and shrink with the
		// screen like the rest of the layout.
		gridView.setHorizontalSpacing(ScreenUtils.scale(40));
		gridView.setVerticalSpacing(ScreenUtils.scale(40));
		gridView.setPadding(ScreenUtils.scale(20), 0, ScreenUtils.scale(20),
				ScreenUtils.scale(20));

	}

	private void styleHeader() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		// The outer header gets 49 scaled units of height and the inner header gets 47, so the
		// inner one is 2 units shorter.
		header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(49)));

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.nav_header);

		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Only the X tile mode is set, so the header bitmap repeats across the width and is not
		// tiled vertically.
		drawable.setTileModeX(TileMode.REPEAT);

		header.setBackgroundDrawable(drawable);

		RelativeLayout headerInner = (RelativeLayout) findViewById(R.id.header_inner);
		headerInner.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ScreenUtils.scale(47)));

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TITLE_SIZE));

		// back button

		final RelativeLayout backButton = (RelativeLayout) findViewById(R.id.button_back);
		backButton.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils
				.scale(140), ScreenUtils.scale(50)));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Applied after the click listener is attached, so the button gets its state-dependent
		// styling from GraphicsUtils.
		GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(),
				backButton);

		ImageView backIcon = (ImageView) findViewById(R.id.button_back_icon);
		RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(44), ScreenUtils.scale(31));

		backIconParams.topMargin = ScreenUtils.scale(7);
		backIconParams.leftMargin = ScreenUtils.scale(10);

		backIcon.setLayoutParams(backIconParams);
		backIcon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_back_3));

		TextView backText = (TextView) findViewById(R.id.button_back_text);

		RelativeLayout.LayoutParams backTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backTextParams.leftMargin = ScreenUtils.scale(8);
		// The text sits to the right of the icon, and its left margin separates the two.
		backTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_back_icon);

		backText.setLayoutParams(backTextParams);
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

		// back divider (right side)
		ImageView backDivider = new ImageView(this);
		RelativeLayout.LayoutParams backDividerParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(3), ScreenUtils.scale(47));
		// This divider is created in code rather than in the layout and is placed just right of
		// the back button.
		backDividerParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_back);
		backDivider.setLayoutParams(backDividerParams);

		backDivider.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_header_divider));
		headerInner.addView(backDivider);

		// settings button
		final RelativeLayout settingsButton = (RelativeLayout) findViewById(R.id.button_settings);
		RelativeLayout.LayoutParams settingsButtonParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(140), ScreenUtils.scale(50));
		// Pins the settings button to the right edge; the divider below is laid out LEFT_OF it, so
		// it follows the button's position.
		settingsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		settingsButton.setLayoutParams(settingsButtonParams);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSettingsSelected();
			}
		});

		GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(),
				settingsButton);

		ImageView settingsIcon = (ImageView) findViewById(R.id.button_settings_icon);
		RelativeLayout.LayoutParams settingsIconParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(40), ScreenUtils.scale(40));
		settingsIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		settingsIconParams.leftMargin = ScreenUtils.scale(4);

		settingsIcon.setLayoutParams(settingsIconParams);
		settingsIcon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_settings));

		TextView settingsText = (TextView) findViewById(R.id.button_settings_text);

		RelativeLayout.LayoutParams settingsTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		settingsTextParams.leftMargin = ScreenUtils.scale(5);
		settingsTextParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.button_settings_icon);

		settingsText.setLayoutParams(settingsTextParams);
		settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

		// settings divider (left side)

		ImageView settingsDivider = new ImageView(this);
		RelativeLayout.LayoutParams settingsDividerParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(3), ScreenUtils.scale(47));
		settingsDividerParams.addRule(RelativeLayout.LEFT_OF,
				R.id.button_settings);
		settingsDivider.setLayoutParams(settingsDividerParams);

		settingsDivider.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_header_divider));
		headerInner.addView(settingsDivider);
	}

	private void initializeStoriesArray() {
		stories = new ArrayList<StoryView>();

		ResourceLoader resourceLoader = application.getResourceLoader();

		// Stories come in the repository's order, and any story with no images is skipped, so it
		// never appears in the grid.
		for (Story s : storyRepository.getAllOrderedStories()) {
			if (s.getStoryImages().size() == 0)
				continue;

			stories.add(new StoryView(this, s, resourceLoader));
		}
	}

	private void onSettingsSelected() {
		// On the first tap the dialog is created, shown and then resized. The size is set after
		// show(), once the dialog's window attributes exist.
		if (settingsDialog == null) {
			settingsDialog = new SettingsDialog(this);
			settingsDialog.setCanceledOnTouchOutside(true);

			settingsDialog.show();
			WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
			dialogParams.copyFrom(settingsDialog.getWindow().getAttributes());

			// The width is the smaller of the scaled 600 and the screen width minus 60. For
			// example, if scale(600) gives 900 on an 800-wide screen, the width is 740.
			dialogParams.width = Math.min(ScreenUtils.scale(600),
					Application.SCREEN_WIDTH - 60);

			// The height is capped at the full screen height, so a scaled 650 that is larger than
			// the screen is cut to fit.
			dialogParams.height = Math.min(ScreenUtils.scale(650),
					Application.SCREEN_HEIGHT);
			settingsDialog.getWindow().setAttributes(dialogParams);
		} else {
			// Later taps reuse the same dialog and keep the size set on the first tap. They call
			// readSettings before showing the dialog again.
			settingsDialog.readSettings();
			settingsDialog.show();
		}
	}

	@Override
	public void onStorySelect(Story story) {
		// Stories with zero images are already filtered out, but stories with 1 to 3 images still
		// reach this point. For example, a story with 3 images shows this warning, while one with
		// 4 or more starts the game.
		if (story.getStoryImages().size() < 4) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					R.string.warning_remove_odd_title));
			builder.setMessage(getResources().getString(
					R.string.warning_remove_odd_text));
			// The alert cannot be cancelled with the back key, so the Ok button is the only way to
			// close it.
			builder.setCancelable(false);
			builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Intent intent = new Intent(this, RemoveOddOneOutActivity.class);
			// The whole Story object travels as an intent extra. putExtra accepts it only because
			// Story is Serializable or Parcelable, so the receiving activity gets a copy rebuilt
			// from the extra.
			intent.putExtra(Constants.STORY_OBJECT_INTENT_PARAM, story);
			startActivity(intent);
		}
	}

}
