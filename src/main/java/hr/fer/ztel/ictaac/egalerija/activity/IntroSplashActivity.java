/*
 * Fullscreen splash that shows a scaled, centered logo and closes itself after 1.5 seconds,
 * returning to whatever screen started it; MainActivity starts it once when the database already
 * has content.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

public class IntroSplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView() or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_intro_splash);
		
		ImageView logo = (ImageView) findViewById(R.id.logo);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(440), ScreenUtils.scale(246));
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		logo.setLayoutParams(logoParams);
		
		// The Handler posts to the main thread's looper, so finish() runs on the UI thread 1500 ms
		// later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}

	/**
	 * Adds nothing beyond the default resume handling.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
