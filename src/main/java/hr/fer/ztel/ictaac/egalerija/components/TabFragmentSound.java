/*
 * Builds the second step of the flow, where a sound is recorded for the named image, and saves the
 * finished story image. onCreateView casts the hosting activity to three listener interfaces and
 * points RecorderView at a temporary file in the app cache. populateTabWithData takes soundPath
 * from TabData and enables next only when a sound exists, and createMediaPlayer attaches a player
 * for playback. onRecordingComplete stores each new recording's path into TabData and reports it.
 * Next opens a confirmation dialog; if the user confirms, createOrUpdateStoryImage copies the
 * sound into internal storage, creates or updates the StoryImage through the repository, and hands
 * it to the activity.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.app.Fragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryImageRepository;
import hr.fer.ztel.ictaac.egalerija.dialog.ConfirmStoryImageDialog;
import hr.fer.ztel.ictaac.egalerija.util.FileUtils;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.MediaUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.io.File;
import java.io.IOException;

/**
 * This fragment represents the second tab (used for recording sounds).
 */
public class TabFragmentSound extends Fragment implements TabFragment,
		RecorderView.OnRecordingCompleteListener {

	private ImageView thumbImageView;
	private Button nextButton;
	private TabData tabData;
	private TextView labelTextView;
	private OnTabStatusChangeListener onTabStatusChangeListener;
	private OnTabDataChangeListener onTabDataChangeListener;
	private OnFinishedCreatingStoryImageListener onStoryImageCreatedListener;
	private RecorderView recorderView;
	private Application application;
	/**
	 * Every recording in this fragment goes to this single name in the app cache directory before
	 * saveSound copies it to its permanent place.
	 */
	public static final String TEMP_SOUND = "egalerija.temp.3gp";
	/**
	 * Filled with the normalized label and the current milliseconds, e.g. label "Moja Kuća" at
	 * 12345 gives "egalerija_moja_kuca_12345.3gp".
	 */
	public static final String SOUND_FILE_PATH = "egalerija_%s_%s.3gp";
	/**
	 * Path of the sound for playback; null when there is no sound or when a player could not be
	 * created for it.
	 */
	private String soundPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.tab_sound_content, container,
				false);

		TextView soundTitle = (TextView) rootView
				.findViewById(R.id.tab_sound_title);
		RelativeLayout.LayoutParams soundTitleLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		soundTitleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		soundTitleLayout.topMargin = ScreenUtils.scale(12);
		soundTitle.setLayoutParams(soundTitleLayout);
		soundTitle.setTypeface(Application.FONT_SEMI_BOLD);
		soundTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(25));

		RelativeLayout tabSoundContainer = (RelativeLayout) rootView
				.findViewById(R.id.tab_sound_container);
		RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containerLayout.topMargin = ScreenUtils.scale(40);
		containerLayout.bottomMargin = ScreenUtils.scale(60);
		tabSoundContainer.setLayoutParams(containerLayout);

		application = (Application) getActivity().getApplication();

		onTabStatusChangeListener = (OnTabStatusChangeListener) getActivity();
		onTabDataChangeListener = (OnTabDataChangeListener) getActivity();
		// Each cast throws ClassCastException unless the activity implements that interface.
		onStoryImageCreatedListener = (OnFinishedCreatingStoryImageListener) getActivity();

		labelTextView = (TextView) rootView.findViewById(R.id.label);
		labelTextView.setTypeface(Application.FONT_SEMI_BOLD);
		labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(15));

		thumbImageView = (ImageView) rootView.findViewById(R.id.icon);

		LinearLayout.LayoutParams thumbLayout = new LinearLayout.LayoutParams(
				ScreenUtils.scale(180), ScreenUtils.scale(180));
		thumbLayout.bottomMargin = ScreenUtils.scale(10);
		thumbLayout.gravity = Gravity.CENTER_HORIZONTAL;
		thumbImageView.setLayoutParams(thumbLayout);
		thumbImageView.setPadding(ScreenUtils.scale(5),
				ScreenUtils.scale(5), ScreenUtils.scale(5),
				ScreenUtils.scale(5));
		if (tabData != null) {
			thumbImageView.setImageBitmap(tabData.getBitmap());
		}

		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		RelativeLayout.LayoutParams nextButtonLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenUtils.scale(60));
		nextButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextButton.setLayoutParams(nextButtonLayout);
		nextButton.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(getActivity()));
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ask for confirmation before saving
				showConfirmationDialog();
			}
		});
		nextButton.setTypeface(Application.FONT_REGULAR);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(20));

		recorderView = (RecorderView) rootView.findViewById(R.id.recorder_view);
		recorderView.setOnRecordingCompleteListener(this);
		
		LinearLayout.LayoutParams recorderViewLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenUtils.scale(110));
		recorderViewLayout.topMargin = ScreenUtils.scale(20);
		recorderView.setLayoutParams(recorderViewLayout);

		// A restored fragment has no tab data until changeTabData supplies it.
		if (tabData != null) {
			// This sets soundPath and the next button's state from the data and attaches a player.
			populateTabWithData();
		}
		
		File tempSound = new File(application.getResourceLoader().getAppCacheDir(), TEMP_SOUND);
		recorderView.setOutputPath(tempSound.getAbsolutePath());

		// soundPath is a field, so it survives view recreation on the same instance, and a player
		// is attached when it is already set.
		createMediaPlayer();

		// In edit mode next is enabled even when populateTabWithData disabled it for a missing
		// sound, because this runs afterwards.
		if (tabData != null && tabData.isEditing()) {
			nextButton.setEnabled(true);
		}

		return rootView;
	}

	/**
	 * Create and set {@link MediaPlayer} instance to the player view
	 */
	private void createMediaPlayer() {
		if (soundPath != null) {
			MediaPlayer mediaPlayer = MediaUtils
					.createAutoreleaseMediaPlayer(
							application.getResourceLoader(), soundPath, null);
			// A null player means the sound could not be loaded; clearing soundPath keeps later
			// calls from trying it again.
			if (mediaPlayer == null) {
				Toast.makeText(getActivity(),
						R.string.toast_sound_missing, Toast.LENGTH_LONG)
						.show();
				soundPath = null;
			} else {
				recorderView.setMediaPlayer(mediaPlayer);
			}
		}
	}

	/**
	 * Show the confirmation dialog
	 */
	private void showConfirmationDialog() {
		final ConfirmStoryImageDialog confirmDialog = new ConfirmStoryImageDialog(
				getActivity(), tabData);
		confirmDialog.show();

		// The save flag is read on dismiss, so the image is created only if the dialog recorded a
		// save choice, however it closes.
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (confirmDialog.getSaveStoryImage()) {
					// create image
					createOrUpdateStoryImage();
				}
			}
		});
	}

	/**
	 * Save sound file to the internal storage
	 * 
	 * @param sourceSound
	 *            source for the sound
	 * @return
	 * 			  The absolute path of the saved file, or null on error
	 */
	private String saveSound(String sourceSound) {
		if (sourceSound != null) {
			// check if already in assets, do nothing
			if (sourceSound.startsWith(ResourceLoader.ASSET_PREFIX)) {
				return sourceSound;
			} else {
				// The millisecond timestamp keeps files apart when two images share a label.
				String soundFileName = String.format(SOUND_FILE_PATH, normalizeSoundPath(tabData.getLabel()), System.currentTimeMillis());
				File destinationSoundFile = new File(application.getResourceLoader().getInternalSoundStorage(), soundFileName);
				File sound = new File(sourceSound);
				try {
					FileUtils.copy(sound, destinationSoundFile);
					// The temporary source is deleted only after the copy succeeds, since an
					// IOException from the copy jumps straight to the catch.
					sound.delete();
					// make sound readable to everyone, writable only by this app
					Runtime.getRuntime().exec(new String[] { "chmod", "644", destinationSoundFile.getAbsolutePath() });
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), R.string.toast_sound_missing, Toast.LENGTH_LONG).show();
					return null;
				}
				return destinationSoundFile.getAbsolutePath();
			}
		} else {
			return null;
		}
	}
	
	private String normalizeSoundPath(String label) {
		// Lower-casing first means only lower-case letters need replacing; slashes and backslashes
		// become "_", e.g. "Moja Kuća/Slika" becomes "moja_kuca_slika".
		return label.toLowerCase().replaceAll(" ", "_")
				.replaceAll("[/\\\\]", "_")
				.replaceAll("č", "c")
				.replaceAll("ć", "c")
				.replaceAll("đ", "d")
				.replaceAll("š", "s")
				.replaceAll("ž", "z");
	}

	/**
	 * Take all the data from the current tab and create and save the
	 * {@link StoryImage} object.
	 */
	private void createOrUpdateStoryImage() {
		StoryImage storyImage;
		
		// In edit mode the existing object is reused so update changes that record; a new one gets
		// its story and position from the tab data.
		if (tabData.isEditing()) {
			storyImage = tabData.getExistingStoryImage();
		} else {
			storyImage = new StoryImage();
			storyImage.setStory(tabData.getStory());
			storyImage.setCurrentIndex(tabData.getIndex());
		}
		
		storyImage.setName(tabData.getLabel());
		storyImage.setImagePath(tabData.getImagePath());
		// The sound is copied only when the image is saved; a null path is stored when there is no
		// sound or the copy fails.
		storyImage.setSoundPath(saveSound(tabData.getSoundPath()));

		StoryImageRepository storyImageRepository = application
				.getStoryImageRepository();
		if (tabData.isEditing()) {
			storyImageRepository.update(storyImage);
		} else {
			storyImageRepository.create(storyImage);
		}

		// send finish signal to activity
		onStoryImageCreatedListener.finish(storyImage);
	}

	/**
	 * Populate the UI elements with data from the current
	 * {@link TabData} object.
	 */
	private void populateTabWithData() {
		labelTextView.setText(tabData.getLabel());
		thumbImageView.setImageBitmap(tabData.getBitmap());

		// has sound?
		if (tabData.getSoundPath() != null) {
			// Both the next button and the play button follow whether the data already has a
			// sound.
			soundPath = tabData.getSoundPath();
			nextButton.setEnabled(true);
			recorderView.setPlayButtonVisibility(View.VISIBLE);
		} else {
			soundPath = null;
			nextButton.setEnabled(false);
			recorderView.setPlayButtonVisibility(View.GONE);
		}

		// Attaches a player for the sound just taken from the data.
		createMediaPlayer();
	}

	@Override
	public void changeTabData(TabData tabData) {
		// Stored even without a view; onCreateView calls populateTabWithData later when data is
		// present.
		this.tabData = tabData;
		// refresh UI only if it's created
		if (labelTextView != null) {
			populateTabWithData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// force the recorderView to stop updating the progress bars
		recorderView.stopProgressBars();
	}

	@Override
	public void onRecordingComplete(RecorderView rv, String path) {
		// The path comes from RecorderView, and the shared TabData is updated and reported so that
		// the other tabs and the activity see the new sound.
		soundPath = path;
		tabData.setSoundPath(soundPath);
		onTabDataChangeListener.onTabDataChange(tabData);
		
		// initialize MediaPlayer instance
		MediaPlayer mediaPlayer = MediaUtils
				.createAutoreleaseMediaPlayer(
						application.getResourceLoader(), soundPath, null);
		// inject the MediaPlayer instance into the recorderView so it can handle it properly
		recorderView.setMediaPlayer(mediaPlayer);
		
		// enable next button
		nextButton.setEnabled(true);
	}
}
