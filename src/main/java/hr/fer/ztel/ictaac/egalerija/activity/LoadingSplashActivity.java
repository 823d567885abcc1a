/*
 * Fullscreen loading screen with a logo, a progress bar below it and a text line below that, which
 * stays open until a broadcast with Application.ACTION_IMPORT_FINISHED arrives and then finishes.
 * MainActivity starts it together with AssetImportService while the database is empty.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

public class LoadingSplashActivity extends Activity {

	/**
	 * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver importFinishedReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal must be requested before setContentView() or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading_splash);

		ImageView logo = (ImageView) findViewById(R.id.logo);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(440), ScreenUtils.scale(246));
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logo.setLayoutParams(logoParams);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The progress bar is placed below the logo and the text below the progress bar, so the
		// three stack vertically in that order.
		progressBarParams.addRule(RelativeLayout.BELOW, R.id.logo);
		progressBarParams.topMargin = ScreenUtils.scale(20);
		progressBar.setLayoutParams(progressBarParams);

		TextView progressText = (TextView) findViewById(R.id.progress_text);
		RelativeLayout.LayoutParams progressTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressTextParams.addRule(RelativeLayout.BELOW, R.id.progress_bar);
		progressTextParams.topMargin = ScreenUtils.scale(10);
		progressText.setLayoutParams(progressTextParams);
		// The size is given in raw pixels because ScreenUtils.scale already returns a
		// screen-scaled value.
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX,	ScreenUtils.scale(21));

		importFinishedReceiver = new BroadcastReceiver() {
			// Only the arrival of the broadcast matters; the intent's contents are not read.
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		// Registered for the screen's whole life and paired with the unregister in onDestroy(), so
		// a broadcast sent while this screen is paused still closes it.
		registerReceiver(importFinishedReceiver, new IntentFilter(Application.ACTION_IMPORT_FINISHED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must match the register in onCreate() exactly once, or unregisterReceiver() throws.
		unregisterReceiver(importFinishedReceiver);
	}
}
