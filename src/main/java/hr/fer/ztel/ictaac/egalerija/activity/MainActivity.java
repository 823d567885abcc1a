/*
 * Home screen that sizes the logo, the settings button and the three game buttons with scaled
 * pixel values, and opens a story gallery for each game. The settings button opens SettingsDialog.
 * On every resume, an empty database causes the loading splash to open and AssetImportService to
 * start. Otherwise the intro splash is shown once, with a flag kept on the Application object.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.egalerija.service.AssetImportService;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

public class MainActivity extends Activity {

	private Application application;

	// Views
	private ImageView settingsButtonBackground;
	private Button settingsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		ScreenUtils.overrideFonts(this, findViewById(android.R.id.content));
		// Settings are read from the Application object, which outlives this activity.
		application = (Application) getApplication();

		settingsButtonBackground = (ImageView) findViewById(R.id.btn_settings_background);
		settingsButton = (Button) findViewById(R.id.btn_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
			}
		});

		// The intro splash is shown only when data already exists and only once, because the flag
		// lives on the Application and survives recreation of this screen. With an empty database
		// the loading splash from onResume is shown instead.
		if (!application.isDbEmpty() && !application.isSplashShown()) {
			startActivity(new Intent(getApplicationContext(),
					IntroSplashActivity.class));
			application.setSplashShown(true);
		}

		/**
		 * Layout
		 */
		// Logo
		ImageView logo = (ImageView) findViewById(R.id.logo);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(813), ScreenUtils.scale(321));
		logoParams.topMargin = ScreenUtils.scale(20);
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logo.setLayoutParams(logoParams);

		// Buttons
		Button btnSettings = (Button) findViewById(R.id.btn_settings);
		RelativeLayout.LayoutParams btnSettingsLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(91), ScreenUtils.scale(83));
		btnSettingsLayoutParams.rightMargin = ScreenUtils.scale(80);
		btnSettingsLayoutParams.topMargin = ScreenUtils.scale(20);
		btnSettingsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnSettings.setLayoutParams(btnSettingsLayoutParams);

		ImageView btnSettingsBg = (ImageView) findViewById(R.id.btn_settings_background);
		RelativeLayout.LayoutParams btnSettingsBgLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(91), ScreenUtils.scale(83));
		btnSettingsBgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btnSettingsBg.setLayoutParams(btnSettingsBgLayoutParams);

		// The wrapper is larger than the button, which gives it a bigger area around the button
		// and background image.
		RelativeLayout btnSettingsWrapper = (RelativeLayout) findViewById(R.id.btn_settings_wrapper);
		RelativeLayout.LayoutParams btnSettingsWrapperLayoutParams = new RelativeLayout.LayoutParams(
				ScreenUtils.scale(160), ScreenUtils.scale(130));
		btnSettingsWrapperLayoutParams.rightMargin = ScreenUtils.scale(45);
		btnSettingsWrapperLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnSettingsWrapper.setLayoutParams(btnSettingsWrapperLayoutParams);

		Button btnTellAStory = (Button) findViewById(R.id.btn_tell_a_story);
		LinearLayout.LayoutParams btnTellAStoryLayoutParams = new LinearLayout.LayoutParams(
				ScreenUtils.scale(721), ScreenUtils.scale(103));
		btnTellAStoryLayoutParams.topMargin = ScreenUtils.scale(20);
		btnTellAStoryLayoutParams.bottomMargin = ScreenUtils.scale(40);
		btnTellAStory.setLayoutParams(btnTellAStoryLayoutParams);

		// The right margin separates this button from the next one in the same row.
		Button btnArrangeStory = (Button) findViewById(R.id.btn_arrange_story);
		LinearLayout.LayoutParams btnArrangeStoryLayoutParams = new LinearLayout.LayoutParams(
				ScreenUtils.scale(345), ScreenUtils.scale(78));
		btnArrangeStoryLayoutParams.rightMargin = ScreenUtils.scale(31);
		btnArrangeStory.setLayoutParams(btnArrangeStoryLayoutParams);

		Button btnRemoveOddOneOut = (Button) findViewById(R.id.btn_remove_odd_one_out);
		LinearLayout.LayoutParams btnRemoveOddOneOutLayoutParams = new LinearLayout.LayoutParams(
				ScreenUtils.scale(345), ScreenUtils.scale(78));
		btnRemoveOddOneOut.setLayoutParams(btnRemoveOddOneOutLayoutParams);
	}

	// Intent calls

	public void openTellAStoryActivity(View view) {
		// These handlers take a View parameter, the signature a layout onClick attribute needs.
		// Each one opens a different story gallery activity.
		startActivity(new Intent(this, StoryGallery1Activity.class));
	}

	public void openArrangeStoryActivity(View view) {
		startActivity(new Intent(this, StoryGallery2Activity.class));
	}

	public void openRemoveOddOneOutActivity(View view) {
		startActivity(new Intent(this, StoryGallery3Activity.class));
	}

	// Lifecycle handeling

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs after onCreate and on every return to this screen. While the database
		// stays empty, each resume opens the loading splash again and sends another start request
		// to the import service.
		if (application.isDbEmpty()) {
			startActivity(new Intent(getApplicationContext(),
					LoadingSplashActivity.class));
			startService(new Intent(this, AssetImportService.class));
		}
	}

	// UI interactions

	public void openSettings() {
		// A touch outside the dialog closes it.
		SettingsDialog settingsDialog = new SettingsDialog(this);
		settingsDialog.setCanceledOnTouchOutside(true);
		settingsDialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(settingsDialog.getWindow().getAttributes());
		// Width is the smaller of the scaled 600 and the screen width minus 60, and height is
		// capped at the screen height, so the dialog fits on small screens. These attributes are
		// applied after show().
		lp.width = Math.min(ScreenUtils.scale(600),
				Application.SCREEN_WIDTH - 60);
		lp.height = Math.min(ScreenUtils.scale(650), Application.SCREEN_HEIGHT);
		settingsDialog.getWindow().setAttributes(lp);
	}

}
