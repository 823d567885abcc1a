/*
 * Shows one story as a sequence of images and lets the user browse, lock, edit and restyle it.
 * onCreate loads the story from the intent extras, reloads it and its ordered images through
 * refreshDAO, styles the header buttons, and calls buildInterface. buildInterface builds either a
 * six-per-page drag-and-drop grid or a horizontal scroll view, depending on the image-count
 * setting. The pagination dots are rebuilt with each view and follow its page-change callbacks.
 * Edits, additions and settings changes come back through dialogs or activity results, which
 * reload the data and force buildInterface to rebuild the view.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.adapter.TellAStoryAdapter;
import hr.fer.ztel.ictaac.egalerija.components.CustomHorizontalScrollView;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dialog.EditStoryDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.StoryImageDialogActivity;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TellAStoryActivity extends Activity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; they
	 * must stay distinct.
	 */
	private static final int NEW_STORY_IMAGE_DIALOG_REQUEST = 1;
	private static final int EDIT_STORY_IMAGE_DIALOG_REQUEST = 2;

	/**
	 * Gap in scaled pixels used around scroll-view images; buildScrollView uses it to derive image
	 * size and left margin.
	 */
	private static final int STORY_IMAGE_MARGIN = ScreenUtils.scale(110);

	private Application application;

	private PagedDragDropGrid pagedGridView;
	private RelativeLayout editButton;
	private ImageView editButtonIcon;
	private TextView editButtonText;
	private CustomHorizontalScrollView scrollView;
	private EditStoryDialog editDialog;
	private SettingsDialog settingsDialog;
	private LinearLayout paginationHolder;
	/**
	 * Dot views in page order; changePaginationPage indexes this list directly, so its size is the
	 * number of pages that can be shown as selected.
	 */
	private List<ImageView> pagination;

	private int numberOfPages;
	/**
	 * Index of the dot currently drawn as selected; reset to 0 on every rebuild so it never points
	 * past a shorter new list.
	 */
	private int currentPageNumber;

	/**
	 * Image size for the scroll view, set only for the one- and two-image settings; any other
	 * setting keeps the previous values, which are 0 before the first assignment.
	 */
	private int imageWidth;
	private int imageHeight;
	private ImageView lockButtonIcon;

	private boolean lockIsEnabled = false;

	/**
	 * Set when the story data changed, so buildInterface rebuilds even though the settings did
	 * not; cleared again by buildInterface.
	 */
	private boolean forceRefresh;

	private Story story;
	private ApplicationSettings currentSettings;
	/**
	 * Snapshot of the settings at the last rebuild; null until the first build.
	 */
	private ApplicationSettings lastSettings;
	private List<StoryImage> storyImages;

	private LinearLayout mainContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window flags and feature are set before setContentView because Android rejects
		// requestWindowFeature once content has been added.
		getWindow().setFormat(PixelFormat.RGBA_8888);

		// Turn on full screen mode
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		application = (Application) getApplication();
		currentSettings = application.getSettings();

		setContentView(R.layout.activity_tell_a_story);
		ScreenUtils.overrideFonts(this, findViewById(android.R.id.content));

		mainContainer = (LinearLayout) findViewById(R.id.main_container);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			story = (Story) extras.get(Constants.STORY_OBJECT_INTENT_PARAM);
		}

		// Must run before styleHeader, which reads the story name, and before buildInterface,
		// which needs storyImages.
		refreshDAO();
		
		styleHeader();

		// The dot bar is created before buildInterface, which clears it. It is added to the
		// window's content FrameLayout, so it floats over the layout at the bottom centre, 4
		// scaled pixels up.
		paginationHolder = new LinearLayout(this);
		
		FrameLayout.LayoutParams paginationHolderLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paginationHolderLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		paginationHolderLayoutParams.bottomMargin = ScreenUtils.scale(4);
		paginationHolder.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		paginationHolder.setLayoutParams(paginationHolderLayoutParams);
		((FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content)).addView(paginationHolder);
		
		buildInterface();

		// Default stories can't be edited
		if (!storyImages.isEmpty()) {
			// Only the first image's path is checked; a story is treated as a default one when
			// that path contains "/defaults/".
			if (storyImages.get(0).getImagePath()
					.contains("/defaults/")) {
				editButton.setEnabled(false);
				editButtonIcon.setImageResource(R.drawable.ic_edit_disabled);
				editButtonText.setTextColor(Color.parseColor("#F3D49F"));
			}
		}
		
	}

	/**
	 * Reloads the story row from the database and then fetches its images in stored order. A
	 * SQLException is only logged, so the image query still runs with the story as it was.
	 */
	private void refreshDAO() {
		try {
			application.getStoryRepository().getStoryDao().refresh(story);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(getLocalClassName(), e.getMessage());
		}
		
		storyImages = application.getStoryImageRepository().getAllOrderedStoryImagesForStory(story);
	}

	/**
	 * Rebuilds the content only when the refreshed settings differ from the last snapshot or a
	 * refresh was forced; otherwise it leaves the current view, page and scroll position alone.
	 */
	private void buildInterface() {
		currentSettings.refresh();
		
		// lastSettings is null on the first call, so under the usual equals contract the first
		// build always runs.
		if (!currentSettings.equals(lastSettings) || forceRefresh) {
			if (forceRefresh) {
				forceRefresh = false;
			}

			ApplicationSettings.setBackgroundColor(currentSettings,
					mainContainer);

			// Old dots are removed here rather than in buildPagination, so both view builders
			// start with an empty bar.
			paginationHolder.removeAllViews();
			currentPageNumber = 0;
			
			// A setting of 6 selects the paged grid; every other value goes to the scroll view,
			// which handles 1 and 2 specially.
			if (currentSettings.getNumOfImages() == 6) {
				mainContainer.removeAllViews();
				buildPagedView(storyImages);
			} else {
				mainContainer.removeAllViews();
				buildScrollView(storyImages);
			}

			// A copy is kept because currentSettings is the same object refreshed in place;
			// keeping that reference would make the comparison above always equal.
			lastSettings = new ApplicationSettings(currentSettings);
		}
	}

	/**
	 * Builds the drag-and-drop grid backed by TellAStoryAdapter and links its page changes to the
	 * dots.
	 */
	private void buildPagedView(List<StoryImage> storyImageList) {
		LinearLayout.LayoutParams pagedGridViewLayoutParams;
		
		pagedGridView = new PagedDragDropGrid(this);
		pagedGridViewLayoutParams = 
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pagedGridViewLayoutParams.setMargins(0, 0, 0, 0);
		pagedGridView.setLayoutParams(pagedGridViewLayoutParams);
		pagedGridView.setPadding(0, ScreenUtils.scale(10), 0, 0);
		pagedGridView.setAdapter(new TellAStoryAdapter(this, storyImageList,
				pagedGridView));
		pagedGridView.setVisibility(View.VISIBLE);
		pagedGridView.setOnPageChangedListener(new OnPageChangedListener() {
			@Override
			public void onPageChanged(PagedDragDropGrid pagedDragDropGrid,
					int pagenumber) {
				changePaginationPage(pagenumber);
			}
		});
		
		// Six images per page, rounded up: 13 images give ceil(2.17) = 3 pages. An empty story
		// gives 0, raised to 1 so one empty page is counted, and one page shows no dots.
		numberOfPages = (int) Math.ceil(storyImageList.size() / 6.0);
		numberOfPages = Math.max(numberOfPages, 1);
		
		buildPagination(numberOfPages);
		changePaginationPage(0);
		
		mainContainer.addView(pagedGridView);
	}

	/**
	 * Sizes the images so that one or two fit across the screen, then wraps the scroll view in a
	 * full-width LinearLayout added to mainContainer.
	 */
	private void buildScrollView(List<StoryImage> storyImageList) {
		int marginLeft = STORY_IMAGE_MARGIN;

		int settingValue = currentSettings.getNumOfImages();

		// 2 images per view case
		if (settingValue == 2) {
			// Two images share the width left after four margins. With a 1280-pixel screen and a
			// margin of 110 this is (1280 - 440) / 2 = 420. The images are square, and the left
			// margin is (1280 - 840) / 3 = 146 after truncation.
			imageWidth = (application.getScreenWidth() - (4 * STORY_IMAGE_MARGIN)) / 2;
			imageHeight = imageWidth;

			marginLeft = (int) ((application.getScreenWidth() - (imageWidth * 2)) / 3.0);
		}
		// 1 image per view case
		else if (settingValue == 1) {
			// One image fills the height minus two margins. With an 800-pixel height and a margin
			// of 110 this is 580, square. On a 1280-pixel width the left margin is (1280 - 580) /
			// 2 = 350, which centres it.
			imageHeight = application.getScreenHeight()
					- STORY_IMAGE_MARGIN * 2;
			imageWidth = imageHeight;

			marginLeft = (int) ((application.getScreenWidth() - imageWidth) / 2.0);
		}

		scrollView = new CustomHorizontalScrollView(this, storyImageList,
				imageWidth, imageHeight, marginLeft);

		LinearLayout scrollViewWrapper = new LinearLayout(this);
		scrollViewWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollViewWrapper.addView(scrollView);
		scrollViewWrapper.setVisibility(View.VISIBLE);
		
		// One dot per image, except that with two images on screen there is one fewer. Five images
		// give 4 dots. An empty list stays at 0 and shows no dots.
		numberOfPages = storyImageList.size();
		
		if (settingValue == 2 && numberOfPages > 0) {
			numberOfPages--;
		}
		
		buildPagination(numberOfPages);
		changePaginationPage(0);
		
		scrollView.setOnPageChangedListener(new CustomHorizontalScrollView.OnPageChangedListener() {
			@Override
			public void onPageChanged(int pagenumber) {
				changePaginationPage(pagenumber);
			}
		});

		mainContainer.addView(scrollViewWrapper);
	}

	/**
	 * Toggles scrolling for both view fields. Each field keeps its view after a rebuild in the
	 * other mode, so both may be non-null and each is checked separately.
	 */
	private void onLockSelected() {
		if (lockIsEnabled) {
			lockIsEnabled = false;
			lockButtonIcon.setImageResource(R.drawable.ic_action_unlocked);
			if (scrollView != null) {
				scrollView.enableScroll();
			}
			if (pagedGridView != null) {
				pagedGridView.enableScroll();
			}
		} else {
			lockIsEnabled = true;
			lockButtonIcon.setImageResource(R.drawable.ic_action_locked);
			if (scrollView != null) {
				scrollView.disableScroll();
			}
			if (pagedGridView != null) {
				pagedGridView.disableScroll();
			}
		}
	}

	/**
	 * The edit dialog is created once and reused until showNewStoryImageDialog clears the field. A
	 * reused dialog is shown as it is, with the image list it last received.
	 */
	private void onEditSelected() {
		if (editDialog == null) {
			editDialog = new EditStoryDialog(this, story, storyImages);
			editDialog.setCanceledOnTouchOutside(true);
			editDialog.show();
			editDialog
					.setOnCloseListener(new EditStoryDialog.OnCloseListener() {
						@Override
						public void onClose(EditStoryDialog.OnCloseState state) {
							// ADD opens the new-image screen, whose result reloads the data. SAVE
							// reloads at once and forces a rebuild, because the settings alone
							// would not trigger one.
							if (EditStoryDialog.OnCloseState.ADD == state) {
								showNewStoryImageDialog(story);
							} else if (EditStoryDialog.OnCloseState.SAVE == state) {
								refreshDAO();
								forceRefresh = true;
								buildInterface();
							}
						}
					});
		} else {
			editDialog.show();
		}

	}

	/**
	 * The settings dialog is created on first use. Later presses call readSettings before showing
	 * it again.
	 */
	private void onSettingsSelected() {
		if (settingsDialog == null) {
			settingsDialog = new SettingsDialog(this);
			settingsDialog.setCanceledOnTouchOutside(true);
			settingsDialog.show();
			
			// The size is applied after show(). It copies the dialog's current window attributes
			// and caps them at 600 by 650 scaled pixels, or at the screen width minus 60 and the
			// screen height when those are smaller.
			WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
			dialogParams.copyFrom(settingsDialog.getWindow().getAttributes());
			dialogParams.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
			dialogParams.height = Math.min(ScreenUtils.scale(650), Application.SCREEN_HEIGHT);
			settingsDialog.getWindow().setAttributes(dialogParams);
			
			// Dismissing calls buildInterface, which rebuilds only if a setting actually changed.
			settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					buildInterface();
				}
			});
		} else {
			settingsDialog.readSettings();
			settingsDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// Cancelled or failed image screens change nothing. Both handled requests reload the story
		// and force a rebuild, because new or edited images do not change the settings.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NEW_STORY_IMAGE_DIALOG_REQUEST:
				refreshDAO();
				forceRefresh = true;
				buildInterface();
				break;
			case EDIT_STORY_IMAGE_DIALOG_REQUEST:
				refreshDAO();
				forceRefresh = true;
				// Only this path refreshes the edit dialog's list. showEditStoryImageDialog leaves
				// editDialog in place, but a recreated screen has none to refresh.
				if (editDialog != null) {
					editDialog.refreshList(storyImages);
				}
				buildInterface();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the image screen for a new image, passing the story and its current image count. It
	 * then dismisses the edit dialog and clears the field, so the next edit press builds a fresh
	 * dialog with the reloaded list.
	 */
	public void showNewStoryImageDialog(Story story) {
		// Removes any fragment tagged "dialog" in a transaction that is also put on the back
		// stack, before the activity starts.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		ft.commit();

		Intent newImageIntent = new Intent(this, StoryImageDialogActivity.class);
		newImageIntent.putExtra(Constants.STORY_OBJECT_INTENT_PARAM, story);
		newImageIntent.putExtra(Constants.STORY_IMAGES_COUNT_INTENT_PARAM, application.getStoryImageRepository().countImagesInStory(story));
		startActivityForResult(newImageIntent, NEW_STORY_IMAGE_DIALOG_REQUEST);
		editDialog.dismiss();
		editDialog = null;
	}

	/**
	 * Opens the same image screen for an existing image. The count passed is for this activity's
	 * story, not for anything read from storyImage. The edit dialog is kept and refreshed in
	 * onActivityResult.
	 */
	public void showEditStoryImageDialog(StoryImage storyImage) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		ft.commit();

		Intent editImageIntent = new Intent(this,
				StoryImageDialogActivity.class);
		editImageIntent.putExtra(Constants.STORY_IMAGE_OBJECT_INTENT_PARAM,
				storyImage);
		editImageIntent.putExtra(Constants.STORY_IMAGES_COUNT_INTENT_PARAM, application.getStoryImageRepository().countImagesInStory(story));
		startActivityForResult(editImageIntent, EDIT_STORY_IMAGE_DIALOG_REQUEST);
	}

	/**
	 * Sizes and wires the header: a horizontally tiled background, a title, Back on the left, and
	 * Settings, Edit and Lock placed right to left, each followed by a 3-pixel divider added in
	 * code.
	 */
	private void styleHeader() {

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		
		ViewGroup.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.scale(49));
		header.setLayoutParams(headerLayoutParams);
		
		Bitmap headerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.nav_header);
		BitmapDrawable headerBitmapDrawable = new BitmapDrawable(headerBitmap);
		headerBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		header.setBackgroundDrawable(headerBitmapDrawable);
		
		RelativeLayout headerInner = (RelativeLayout) findViewById(R.id.header_inner);
		
		headerInner.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.scale(47)));
		
		TextView headerTextView = (TextView) findViewById(R.id.header_title);
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TITLE_SIZE));
		headerTextView.setText(story.getName());
		// Titles longer than 35 characters are cut to 35 and get "..." appended, so a 40-character
		// name becomes 38 characters.
		if (headerTextView.getText().length() > 35) {
			headerTextView.setText(headerTextView.getText().toString()
					.substring(0, 35) + "...");
		}
		
		RelativeLayout buttonBack = (RelativeLayout) findViewById(R.id.button_back);
		buttonBack.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.scale(140),
				ScreenUtils.scale(50)));
		// Back simply finishes the activity; onPause still stops playback on the way out.
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(),
				buttonBack);

		ImageView buttonBackIcon = (ImageView) findViewById(R.id.button_back_icon);
		RelativeLayout.LayoutParams buttonBackIconLayoutParams =
				new RelativeLayout.LayoutParams(ScreenUtils.scale(44), ScreenUtils.scale(31));
		buttonBackIconLayoutParams.topMargin = ScreenUtils.scale(7);
		buttonBackIconLayoutParams.leftMargin = ScreenUtils.scale(10);
		buttonBackIcon.setLayoutParams(buttonBackIconLayoutParams);
		buttonBackIcon.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_back_3));

		TextView buttonBackText = (TextView) findViewById(R.id.button_back_text);
		RelativeLayout.LayoutParams buttonBackTextLayoutParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonBackTextLayoutParams.leftMargin = ScreenUtils.scale(8);
		buttonBackTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_back_icon);
		buttonBackText.setLayoutParams(buttonBackTextLayoutParams);
		buttonBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));
		
		ImageView buttonDivider = new ImageView(this);
		RelativeLayout.LayoutParams buttonDividerLayoutParams =
				new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		// This divider sits right of the Back button; the later ones sit left of Settings, Edit
		// and Lock in turn.
		buttonDividerLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_back);
		buttonDivider.setLayoutParams(buttonDividerLayoutParams);
		buttonDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
		
		headerInner.addView(buttonDivider);
		
		RelativeLayout buttonSettings = (RelativeLayout) findViewById(R.id.button_settings);
		RelativeLayout.LayoutParams buttonSettingsLayoutParams = 
				new RelativeLayout.LayoutParams(ScreenUtils.scale(140), ScreenUtils.scale(50));
		// Settings anchors the right edge; Edit is placed left of Settings and Lock left of Edit,
		// so the order of the rules matters.
		buttonSettingsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonSettings.setLayoutParams(buttonSettingsLayoutParams);
		buttonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettingsSelected();
			}
		});
		GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(),
				buttonSettings);

		ImageView buttonSettingsIcon = (ImageView) findViewById(R.id.button_settings_icon);
		RelativeLayout.LayoutParams buttonSettingsIconLayoutParams = 
				new RelativeLayout.LayoutParams(ScreenUtils.scale(40), ScreenUtils.scale(40));
		buttonSettingsIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonSettingsIconLayoutParams.leftMargin = ScreenUtils.scale(4);
		buttonSettingsIcon.setLayoutParams(buttonSettingsIconLayoutParams);
		buttonSettingsIcon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_settings));

		TextView buttonSettingsText = (TextView) findViewById(R.id.button_settings_text);
		RelativeLayout.LayoutParams buttonSettingsTextLayoutParams = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonSettingsTextLayoutParams.leftMargin = ScreenUtils.scale(5);
		buttonSettingsTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_settings_icon);
		buttonSettingsText.setLayoutParams(buttonSettingsTextLayoutParams);
		buttonSettingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

		buttonDivider = new ImageView(this);
		RelativeLayout.LayoutParams buttonSettingsDividerLayoutParams =
				new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		buttonSettingsDividerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_settings);
		buttonDivider.setLayoutParams(buttonSettingsDividerLayoutParams);
		buttonDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
		
		headerInner.addView(buttonDivider);
		
		// Edit
		
		editButton = (RelativeLayout) findViewById(R.id.button_edit);
		RelativeLayout.LayoutParams buttonEditLayoutParams = 
				new RelativeLayout.LayoutParams(ScreenUtils.scale(110), ScreenUtils.scale(50));
		buttonEditLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_settings);

		editButton.setLayoutParams(buttonEditLayoutParams);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditSelected();
			}
		});
		
		GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), editButton);

		editButtonIcon = (ImageView) findViewById(R.id.button_edit_icon);
		RelativeLayout.LayoutParams editButtonIconLayoutParams = 
				new RelativeLayout.LayoutParams(ScreenUtils.scale(38), ScreenUtils.scale(38));
		editButtonIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		editButtonIconLayoutParams.leftMargin = ScreenUtils.scale(4);
		editButtonIcon.setLayoutParams(editButtonIconLayoutParams);
		editButtonIcon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_edit));
		
		editButtonText = (TextView) findViewById(R.id.button_edit_text);
		RelativeLayout.LayoutParams buttonEditTextLayoutParams = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonEditTextLayoutParams.leftMargin = ScreenUtils.scale(5);
		buttonEditTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_edit_icon);
		editButtonText.setLayoutParams(buttonEditTextLayoutParams);
		editButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

		buttonDivider = new ImageView(this);
		RelativeLayout.LayoutParams buttonEditDividerLayoutParams =
				new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		buttonEditDividerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_edit);
		buttonDivider.setLayoutParams(buttonEditDividerLayoutParams);
		buttonDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
		
		headerInner.addView(buttonDivider);
		
		// Lock
		
		RelativeLayout buttonLock = (RelativeLayout) findViewById(R.id.button_lock);
		RelativeLayout.LayoutParams buttonLockLayoutParams = 
				new RelativeLayout.LayoutParams(ScreenUtils.scale(140), ScreenUtils.scale(50));
		buttonLockLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_edit);

		buttonLock.setLayoutParams(buttonLockLayoutParams);

		buttonLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLockSelected();
			}
		});
		
		GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), buttonLock);

		// The lock icon is kept in a field so onLockSelected can swap its image.
		lockButtonIcon = (ImageView) findViewById(R.id.button_lock_icon);
		RelativeLayout.LayoutParams buttonLockIconLayoutParams = 
				new RelativeLayout.LayoutParams(ScreenUtils.scale(38), ScreenUtils.scale(38));
		buttonLockIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonLockIconLayoutParams.leftMargin = ScreenUtils.scale(4);
		lockButtonIcon.setLayoutParams(buttonLockIconLayoutParams);
		lockButtonIcon.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_unlocked));

		TextView buttonLockText = (TextView) findViewById(R.id.button_lock_text);
		RelativeLayout.LayoutParams buttonLockTextLayoutParams = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		buttonLockTextLayoutParams.leftMargin = ScreenUtils.scale(5);
		buttonLockTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_lock_icon);
		buttonLockText.setLayoutParams(buttonLockTextLayoutParams);
		buttonLockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

		buttonDivider = new ImageView(this);
		RelativeLayout.LayoutParams buttonLockDividerLayoutParams =
				new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		buttonLockDividerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_lock);
		buttonDivider.setLayoutParams(buttonLockDividerLayoutParams);
		buttonDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
		
		headerInner.addView(buttonDivider);
	}

	/**
	 * Refills the dot list and bar. A count of 0 or 1 leaves both empty, which turns
	 * changePaginationPage into a no-op.
	 */
	private void buildPagination(int numberOfPages) {
		if (pagination == null) {
			pagination = new ArrayList<ImageView>();
		} else {
			pagination.clear();
		}
		
		if (numberOfPages <= 1) {
			return;
		}
		
		for (int i = 0; i < numberOfPages;i++) {
			ImageView pageImage = new ImageView(this);	
			LinearLayout.LayoutParams paginationLayoutParams = new LinearLayout.LayoutParams(
	        		ScreenUtils.scale(16),
	        		ScreenUtils.scale(15));
			
			// Every dot but the first gets a 10-pixel left gap, so the spacing appears only
			// between dots.
			if (i > 0) {
				paginationLayoutParams.leftMargin = ScreenUtils.scale(10);
			}
			
			pageImage.setLayoutParams(paginationLayoutParams);
			pageImage.setImageResource(R.drawable.pagination_dot_unselected);
			pagination.add(pageImage);
			paginationHolder.addView(pageImage);
		}
	}
	
	/**
	 * Indices past the last dot are ignored, so for example page 5 of a three-dot bar leaves the
	 * current dot selected. It then unselects the previous dot before selecting the new one.
	 */
	public void changePaginationPage(int newPageNumber) {
		if (pagination.isEmpty()) {
			return;
		}
		
		if (newPageNumber > pagination.size() - 1) {
			return;
		}
		
		pagination.get(currentPageNumber).setImageResource(R.drawable.pagination_dot_unselected);
		pagination.get(newPageNumber).setImageResource(R.drawable.pagination_dot_selected);
		
		currentPageNumber = newPageNumber;
	}
	
	/**
	 * Stops audio from whichever views exist before the activity leaves the foreground. The
	 * adapter cast holds because buildPagedView always sets a TellAStoryAdapter.
	 */
	@Override
	protected void onPause() {
		if (scrollView != null) {
			scrollView.stopMediaPlayer();
		}
		if (pagedGridView != null ) {
			((TellAStoryAdapter)pagedGridView.getAdapter()).stopMediaPlayer();
		}
		super.onPause();
	}
	
	/**
	 * Stops playback as well before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		
		if (scrollView != null) {
			scrollView.stopMediaPlayer();
		}
		
		if (pagedGridView != null ) {
			((TellAStoryAdapter)pagedGridView.getAdapter()).stopMediaPlayer();
		}
		
		super.onBackPressed();
	}
}
