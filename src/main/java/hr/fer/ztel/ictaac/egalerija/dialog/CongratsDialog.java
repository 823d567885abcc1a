/*
 * Shows a congratulations picture with two image buttons stacked beneath it, one to play again and
 * one to go back to the stories. Each button passes its choice as an OnAction to the registered
 * OnDialogActionListener and then dismisses the dialog. The listener has to be set through
 * setOnDialogActionListener before the user can tap, because both handlers call it without a
 * check. All sizes are fixed design values passed through ScreenUtils.scale.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

public class CongratsDialog extends Dialog {
	/**
	 * Called directly by both button handlers, so it must be set before the dialog is shown.
	 */
	private OnDialogActionListener onDialogActionListener;
	private ImageButton playAgainButton;
	private ImageButton backToStoriesButton;
	private Context context;

	public CongratsDialog(Context context) {
		super(context, R.style.RoundedDialogStyle);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_congrats);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout dialogRootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
		dialogRootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
		FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		dialogRootContainer.setLayoutParams(containerLayoutParams);
		ImageView imageView = (ImageView) findViewById(R.id.image);
		// The picture has a fixed scaled size of 783 by 374 and is pinned to the top of the root
		// container.
		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(783), ScreenUtils.scale(374));
		imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageView.setLayoutParams(imageViewLayoutParams);
		imageView.setImageResource(R.drawable.congrats);
		playAgainButton = (ImageButton) findViewById(R.id.play_again);
		RelativeLayout.LayoutParams playAgainLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(721), ScreenUtils.scale(103));
		playAgainLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Play again sits 25 units below the image, and back-to-stories sits 25 units below play
		// again, giving a single centred column.
		playAgainLayoutParams.addRule(RelativeLayout.BELOW, R.id.image);
		playAgainLayoutParams.setMargins(0, ScreenUtils.scale(25), 0, 0);
		playAgainButton.setLayoutParams(playAgainLayoutParams);
		playAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener hears the action before the dialog is dismissed.
				onDialogActionListener.onClose(OnAction.REPLAY);
				CongratsDialog.this.dismiss();
			}
		});
		backToStoriesButton = (ImageButton) findViewById(R.id.back_to_stories);
		RelativeLayout.LayoutParams backToStoriesLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(721), ScreenUtils.scale(103));
		backToStoriesLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backToStoriesLayoutParams.addRule(RelativeLayout.BELOW, R.id.play_again);
		backToStoriesLayoutParams.setMargins(0, ScreenUtils.scale(25), 0, ScreenUtils.scale(25));
		backToStoriesButton.setLayoutParams(backToStoriesLayoutParams);
		backToStoriesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogActionListener.onClose(OnAction.BACK);
				CongratsDialog.this.dismiss();
			}
		});
	}

	public void setOnDialogActionListener(OnDialogActionListener onDialogActionListener) {
		this.onDialogActionListener = onDialogActionListener;
	}

	/**
	 * Receives exactly one action per button tap, either REPLAY or BACK.
	 */
	public interface OnDialogActionListener {
		void onClose(OnAction action);
	}

	public enum OnAction {
		REPLAY,
		BACK
	}
}
