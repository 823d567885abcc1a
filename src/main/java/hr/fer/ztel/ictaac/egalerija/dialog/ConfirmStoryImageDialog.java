/*
 * Shows one picture from a tab as a confirmation step before it is added to a story, with its
 * label, a tappable thumbnail that plays its sound, and Back and Create buttons. onCreate inflates
 * the layout and then sizes each view in code through ScreenUtils.scale, so all measurements
 * follow the screen scaling rather than the XML. Either button records the choice in
 * saveStoryImage and dismisses the dialog. The caller reads that choice through getSaveStoryImage
 * once the dialog has closed.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.components.TabData;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.MediaUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

public class ConfirmStoryImageDialog extends Dialog {
	private ImageButton thumbImageButton;
	private Button buttonBack;
	private Button buttonCreate;
	private TabData tabData;
	/**
	 * Result of the dialog. It is false from construction, true only after Create is tapped, and
	 * false again after Back. Closing the dialog any other way keeps whatever value it last had.
	 */
	private boolean saveStoryImage;
	private Application application;
	private Context context;

	/**
	 * The application context is cast to the app's Application class to reach the resource loader
	 * used for sound playback. The tab data is kept for the bitmap, label and sound path that
	 * onCreate reads.
	 */
	public ConfirmStoryImageDialog(Context context, TabData tabData) {
		super(context, R.style.RoundedDialogStyle);
		this.context = context;
		this.tabData = tabData;
		application = (Application) this.context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting them after content
		// is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		// A transparent window background leaves only the drawable set on the root container
		// visible, so the dialog's own shape is what shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.rootContainer);
		containerLayout.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
		// The root fills the dialog, but the 30-unit top and bottom margins leave a gap above and
		// below it.
		FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		containerLayoutParams.topMargin = ScreenUtils.scale(30);
		containerLayoutParams.bottomMargin = ScreenUtils.scale(30);
		containerLayout.setLayoutParams(containerLayoutParams);
		styleHeader();
		TextView infoTitle = (TextView) findViewById(R.id.info_title);
		LayoutParams infoTitleParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		infoTitleParams.topMargin = ScreenUtils.scale(60);
		infoTitle.setLayoutParams(infoTitleParams);
		infoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));
		TextView infoSubtitle = (TextView) findViewById(R.id.info_subtitle);
		infoSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
		thumbImageButton = (ImageButton) findViewById(R.id.icon);
		// The thumbnail is a fixed scaled square of 230. Its 5-unit padding on every side keeps
		// the bitmap off the button's edges.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.scale(230), ScreenUtils.scale(230));
		layoutParams.bottomMargin = ScreenUtils.scale(20);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		thumbImageButton.setLayoutParams(layoutParams);
		thumbImageButton.setPadding(ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5));
		thumbImageButton.setImageBitmap(tabData.getBitmap());
		thumbImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new player from the tab's sound path through the app's
				// resource loader and starts it at once, so repeated taps start separate
				// playbacks.
				MediaPlayer mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), tabData.getSoundPath(), null);
				mediaPlayer.start();
			}
		});
		LinearLayout buttonWrapper = (LinearLayout) findViewById(R.id.button_row);
		RelativeLayout.LayoutParams buttonWrapperParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, ScreenUtils.scale(60));
		buttonWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonWrapper.setLayoutParams(buttonWrapperParams);
		buttonBack = (Button) findViewById(R.id.btn_back);
		// With zero width and weight 1 on both buttons, Back and Create split the 60-high row into
		// equal halves.
		LinearLayout.LayoutParams btnBackParams = new LinearLayout.LayoutParams(0, ScreenUtils.scale(60));
		btnBackParams.weight = 1;
		buttonBack.setLayoutParams(btnBackParams);
		buttonBack.setBackgroundDrawable(GraphicsUtils.createDialogWhiteButton(context));
		// Back is padded only on the left and Create only on the right, so each label sits away
		// from its outer edge.
		buttonBack.setPadding(ScreenUtils.scale(20), 0, 0, 0);
		buttonBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(19));
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStoryImage = false;
				ConfirmStoryImageDialog.this.dismiss();
			}
		});
		buttonCreate = (Button) findViewById(R.id.btn_create);
		LinearLayout.LayoutParams btnCreateParams = new LinearLayout.LayoutParams(0, ScreenUtils.scale(60));
		btnCreateParams.weight = 1;
		buttonCreate.setLayoutParams(btnCreateParams);
		buttonCreate.setPadding(0, 0, ScreenUtils.scale(20), 0);
		buttonCreate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(19));
		// The corner radius is scaled like every other size before it is passed to the green
		// button drawable.
		int radius = ScreenUtils.scale(Constants.DIALOG_CORNER_RADIUS);
		buttonCreate.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(context, 0.0f, radius));
		buttonCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStoryImage = true;
				ConfirmStoryImageDialog.this.dismiss();
			}
		});
		TextView label = (TextView) findViewById(R.id.label);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(22));
		label.setText(tabData.getLabel());
		RelativeLayout confirmContainer = (RelativeLayout) findViewById(R.id.confirm_container);
		LayoutParams confirmContainerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The 150-unit top margin keeps the confirm content clear of the header and the title
		// placed 60 units down.
		confirmContainerParams.topMargin = ScreenUtils.scale(150);
		confirmContainerParams.bottomMargin = ScreenUtils.scale(50);
		confirmContainer.setLayoutParams(confirmContainerParams);
	}

	/**
	 * Only meaningful after one of the buttons has dismissed the dialog; before that it returns
	 * false.
	 */
	public boolean getSaveStoryImage() {
		return saveStoryImage;
	}

	/**
	 * Gives the header a fixed scaled height of 50 and its title background. It also sets the
	 * title's semi-bold font and its size from the shared dialog constant.
	 */
	private void styleHeader() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, ScreenUtils.scale(50));
		headerLayout.setLayoutParams(param);
		headerLayout.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(getContext()));
		TextView headerTitle = (TextView) findViewById(R.id.color_picker_title);
		headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
	}
}
