/*
 * Shows one story's images in random order in a paged drag-and-drop grid, with a row of page dots
 * overlaid at the bottom of the screen. onCreate takes the Story from the intent extras, and
 * refreshDAO reloads it from the repository and shuffles its images. The shuffled list is passed
 * to ArrangeStoryImageAdapter, and the grid's page-change callback moves the selected dot.
 * openCongratsDialog either reshuffles and rebuilds the grid with a fade (replay) or closes the
 * screen (back). The tutorial dialog appears until it is dismissed once, and dismissing it turns
 * its setting off.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.adapter.ArrangeStoryImageAdapter;
import hr.fer.ztel.ictaac.egalerija.animation.AnimationFactory;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dialog.CongratsDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.TutorialDialog;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrangeStoryActivity extends Activity {

	/**
	 * Cast from getApplication() in onCreate; gives access to the story repository, settings and
	 * shared preferences.
	 */
	private Application application;

	private Story story;
	/**
	 * Shuffled in place by refreshDAO and handed to each new adapter; replay replaces it with a
	 * freshly shuffled list.
	 */
	private List<StoryImage> storyImages;
	
	private PagedDragDropGrid pagedGridView;
	private LinearLayout paginationHolder;
	/**
	 * One dot per grid page; stays empty when there is only one page.
	 */
	private List<ImageView> pagination;
	/**
	 * Index of the dot currently drawn as selected; starts at 0 so the first call can deselect it
	 * safely.
	 */
	private int currentPageNumber;
	private int numberOfPages;

	// Dialogs
	private DialogInterface.OnDismissListener tutorialDialogOnDismissListener = new DialogInterface.OnDismissListener() {
		// Runs on any dismissal, not only the first; writing false each time is harmless, and
		// commit() saves synchronously before returning.
		@Override
		public void onDismiss(DialogInterface dialog) {
			// When tutorial is closed for the first time, hide it for subsequent uses
			SharedPreferences.Editor editor = application.getSharedPreferences().edit();
			editor.putBoolean(Constants.SETTINGS_ARRANGE_STORY_TUTORIAL, false);
			editor.commit();
		}
	};

	// Life cycle handeling
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requests a 32-bit RGBA window surface for smoother image rendering.
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		// Set window options
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView(), otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_arrange_story);
		// Runs after setContentView() because it walks the already inflated view tree.
		ScreenUtils.overrideFonts(this, findViewById(android.R.id.content));
		application = (Application) getApplication();
		ApplicationSettings.setBackgroundColor(application.getSettings(), findViewById(R.id.grid));
		
		// Setup story
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			story = (Story) extras.get(Constants.STORY_OBJECT_INTENT_PARAM);
		}
		
		// Must run before the header and adapter are built, since both read story and storyImages.
		refreshDAO();
		
		// Header
		styleHeader();
		
		// Grid
		paginationHolder = new LinearLayout(this);
		// The dot row is a separate view added to the root content FrameLayout. Bottom, centered
		// gravity and a small margin make it float over the bottom edge of the grid instead of
		// taking layout space.
		FrameLayout.LayoutParams paginationHolderLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paginationHolderLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		paginationHolderLayoutParams.bottomMargin = ScreenUtils.scale(4);
		paginationHolder.setGravity(Gravity.CENTER);
		paginationHolder.setLayoutParams(paginationHolderLayoutParams);
		FrameLayout rootContent = ((FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content));
		rootContent.addView(paginationHolder);
		pagedGridView = (PagedDragDropGrid) findViewById(R.id.grid);
		LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		gridLayoutParams.setMargins(0, 0, 0, 0);
		pagedGridView.setLayoutParams(gridLayoutParams);
		pagedGridView.setPadding(0, 0, 0, 0);
		// The adapter gets the shuffled list and the grid itself, which it needs for drag and drop
		// between cells.
		pagedGridView.setAdapter(new ArrangeStoryImageAdapter(this, storyImages, pagedGridView));
		
		pagedGridView.setOnPageChangedListener(new OnPageChangedListener() {
			@Override
			public void onPageChanged(PagedDragDropGrid grid, int pageNumber) {
				changePaginationPage(pageNumber);
			}
		});
		// Six images fit on a page; dividing by a double keeps the fraction for ceil. For example,
		// 13 images give ceil(2.17) = 3 pages, and 0 images give 0, which max raises to 1.
		numberOfPages = Math.max( (int) Math.ceil(storyImages.size() / (double)6), 1);
		// Must come before changePaginationPage, which reads the list this creates.
		buildPagination(numberOfPages);
		// Marks the first dot as selected; with a single page the list is empty and nothing
		// happens.
		changePaginationPage(0);
		
		// Tutorial dialog call
		if (application.getSettings().isArrangeStoryTutorialEnabled()) {
			openTutorial();
		}
	}
	
	/**
	 * Reloads the story's fields from the database so its image collection is current, then copies
	 * it to a list and shuffles it. An SQLException is only logged, and the method continues with
	 * whatever the story object already holds.
	 */
	private void refreshDAO() {
		try {
			application.getStoryRepository().getStoryDao().refresh(story);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(getLocalClassName(), e.getMessage());
		}
		
		storyImages = story.getStoryImagesAsList();
		// A fresh random order on every call is what makes each round of arranging different.
		Collections.shuffle(storyImages);
	}

	// UI interaction
	
	private void openTutorial() {
		// The dismiss listener is what turns the tutorial setting off.
		new TutorialDialog(this, getResources().getString(R.string.tutorial_arrange), tutorialDialogOnDismissListener).show();
	}
	
	/**
	 * The dialog cannot be cancelled, so it closes only through one of its actions, which arrive
	 * in onClose.
	 */
	public void openCongratsDialog() {
		CongratsDialog dialog = new CongratsDialog(this);
		dialog.setCancelable(false);
		dialog.setOnDialogActionListener(new CongratsDialog.OnDialogActionListener() {
			@Override
			public void onClose(CongratsDialog.OnAction action) {
				// Replay takes a new shuffle first, so the rebuilt adapter gets the new order. The
				// grid then fades out over 600 ms, is rebuilt, and fades back in.
				if (CongratsDialog.OnAction.REPLAY == action) {
					refreshDAO();
					
					Animation animation = AnimationFactory.fadeOutAnimation(600L, 0L);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							pagedGridView.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The grid is hidden while its old child views are removed and the new
							// adapter fills it, so the swap is not seen.
							pagedGridView.setVisibility(View.GONE);
							pagedGridView.getGrid().removeAllViews();
							pagedGridView.setAdapter(new ArrangeStoryImageAdapter(ArrangeStoryActivity.this, storyImages, pagedGridView));
							// Starting from alpha 0 and animating to 1 over 600 ms mirrors the
							// fade-out.
							pagedGridView.setAlpha(0);
							pagedGridView.setVisibility(View.VISIBLE);
							pagedGridView.animate().alpha(1).setDuration(600);
						}
					});
					pagedGridView.startAnimation(animation);
					
					
				} else if (CongratsDialog.OnAction.BACK == action) {
					finish();
				} 
			}
		});
		
		// Window size is set after show(). Width is the smaller of the scaled 783 and the screen
		// width minus 60; for example, if the scaled value were 1000 on a 900-wide screen, the
		// width would be 840. Height is likewise capped at the screen height.
		dialog.show();
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = Math.min(ScreenUtils.scale(783), Application.SCREEN_WIDTH - 60);
		lp.height = Math.min(ScreenUtils.scale(656), Application.SCREEN_HEIGHT);
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Sizes the header bar and fills it with a horizontally tiled image, shows the title with the
	 * story name, and wires the back button to finish(). It also adds a divider to the right of
	 * the back button.
	 */
	private void styleHeader() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(49)));
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nav_header);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Repeating on X lets one narrow header bitmap fill any screen width.
		drawable.setTileModeX(Shader.TileMode.REPEAT);
		header.setBackgroundDrawable(drawable);
		
		RelativeLayout headerInner = (RelativeLayout) findViewById(R.id.header_inner);
		headerInner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(47)));
		
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TITLE_SIZE));
		// Relies on story already being set, which onCreate guarantees by running this after
		// refreshDAO.
		headerTitle.setText(getResources().getString(R.string.title_arrange_story) + ": " + story.getName());
		
		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.button_back);
		backButton.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.scale(140), ScreenUtils.scale(50)));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), backButton);
		
		ImageView backButtonIcon = (ImageView) findViewById(R.id.button_back_icon);
		RelativeLayout.LayoutParams backButtonIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(44), ScreenUtils.scale(31));
		backButtonIconLayoutParams.topMargin = ScreenUtils.scale(7);
		backButtonIconLayoutParams.leftMargin = ScreenUtils.scale(10);
		backButtonIcon.setLayoutParams(backButtonIconLayoutParams);
		backButtonIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_back_3));
		
		TextView backButtonText = (TextView) findViewById(R.id.button_back_text);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = ScreenUtils.scale(8);
		// The label sits to the right of the icon inside the back button.
		params.addRule(RelativeLayout.RIGHT_OF, R.id.button_back_icon);
		backButtonText.setLayoutParams(params);
		backButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));
		
		ImageView divider = new ImageView(this);
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		// The divider is created in code and placed just to the right of the back button inside
		// the inner header.
		dividerParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_back);
		divider.setLayoutParams(dividerParams);
		divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
		headerInner.addView(divider);
	}
	
	/**
	 * Builds one 16x15 scaled dot per page, with a 10 scaled gap before every dot but the first,
	 * and adds each to the overlay row. With one page or fewer it adds nothing, which disables
	 * changePaginationPage.
	 */
	private void buildPagination(int numberOfPages) {
		if (pagination == null) {
			pagination = new ArrayList<ImageView>();
		} else {
			pagination.clear();
		}
		
		if (numberOfPages <= 1) return;
		
		for(int i = 0; i < numberOfPages; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.scale(16), ScreenUtils.scale(15));
			if (i > 0) {
				layoutParams.leftMargin = ScreenUtils.scale(10);
			}
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(R.drawable.pagination_dot_unselected);
			pagination.add(imageView);
			paginationHolder.addView(imageView);
		}
	}
	
	/**
	 * Swaps the selected dot from currentPageNumber to page and ignores pages past the last dot.
	 * For example, with 3 dots and current 0, page 2 unselects dot 0, selects dot 2 and stores 2,
	 * while page 3 changes nothing.
	 */
	private void changePaginationPage(int page) {
		if(pagination.isEmpty()) return;
		
		if (page <= pagination.size() - 1) {
			pagination.get(currentPageNumber).setImageResource(R.drawable.pagination_dot_unselected);
			pagination.get(page).setImageResource(R.drawable.pagination_dot_selected);
			currentPageNumber = page;
		}
	}

}
