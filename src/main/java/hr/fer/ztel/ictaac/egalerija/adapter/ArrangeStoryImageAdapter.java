/*
 * Feeds a paged drag-and-drop grid with story images, three columns by two rows per page, and
 * turns taps into an ordering game. The constructor sizes square tiles from the screen height and
 * splits the images into pages of six. Each tap compares the image's current index with a running
 * counter. A match plays the correct sound, marks the tile and animates it into the next slot from
 * the front. A miss plays the wrong sound and marks the tile until the next tap. When the counter
 * reaches the image count, the hosting activity opens its congratulations dialog.
 */
package hr.fer.ztel.ictaac.egalerija.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.activity.ArrangeStoryActivity;
import hr.fer.ztel.ictaac.egalerija.components.ItemPosition;
import hr.fer.ztel.ictaac.egalerija.components.RoundedImageView;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageView;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageViewPage;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.helper.ApplicationSettings;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.MediaUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter dla grida za slaganje prica.
 */
public class ArrangeStoryImageAdapter implements PagedDragDropGridAdapter {

	/**
	 * Asset URIs handed to MediaUtils when a tap is judged correct or wrong.
	 */
	private static final String SOUND_CORRECT = "asset:///sound_correct.wav";
	private static final String SOUND_WRONG = "asset:///sound_wrong.wav";
	/**
	 * Three columns by two rows gives six items per page, the product that initializeGridView
	 * splits the image list on.
	 */
	private static final int COLUMN_COUNT = 3;
	private static final int ROW_COUNT = 2;
	/**
	 * Margin in unscaled units; every use passes it through ScreenUtils.scale first.
	 */
	private static final int STORY_IMAGE_MARGIN = 10;

	private List<StoryImageViewPage> pages = new ArrayList<StoryImageViewPage>();
	private Context context;
	private Application application;
	private ApplicationSettings settings;
	private MediaPlayer mediaPlayer;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Count of images chosen in order so far; the next correct tap must hit the image whose
	 * current index equals this value.
	 */
	private int lastCorrectIndex = 0;
	/**
	 * Slot that the next correctly chosen image is swapped into; it starts at page 0, item 0 and
	 * is advanced by increaseIndex after each correct tap.
	 */
	private ItemPosition lastCorrectPosition = new ItemPosition(0, 0);
	/**
	 * Grid position of the tile now showing the wrong marking, or null when no such tile exists.
	 */
	private ItemPosition lastWrongPosition = null;
	private int imagesTotal = 0;
	private PagedDragDropGrid grid;

	public ArrangeStoryImageAdapter(Context context, List<StoryImage> storyImages, PagedDragDropGrid grid) {
		this.context = context;
		this.grid = grid;

		application = ((Application) context.getApplicationContext());
		settings = application.getSettings();

		int titleHeight = ScreenUtils.scale(50);
		int wrapperPadding = ScreenUtils.scale(STORY_IMAGE_MARGIN) * 3;
		int gridPadding = ScreenUtils.scale(40);
		int footerMargin = ScreenUtils.scale(40);

		// Screen height minus title, wrapper padding, grid padding and footer, shared by two rows.
		// For example, if scale left values unchanged, an 800 px screen gives (800 - 50 - 30 - 40
		// - 40) / 2 = 320, then 310 after the margin below.
		imageHeight = (application.getScreenHeight() - titleHeight - wrapperPadding - gridPadding - footerMargin) / ROW_COUNT;
		imageHeight -= ScreenUtils.scale(STORY_IMAGE_MARGIN);
		// Tiles are square, so the width follows the height-derived size.
		imageWidth = imageHeight;

		// Kept for the completion check in the tap handler.
		imagesTotal = storyImages.size();

		initializeGridView(storyImages);
	}

	private void initializeGridView(List<StoryImage> storyImages) {
		ResourceLoader resourceLoader = application.getResourceLoader();
		StoryImageViewPage page = null;

		for (int i = 0; i < storyImages.size(); i++) {
			// A new page opens at every multiple of six. With 8 images, i = 0 opens the first
			// page, i = 6 stores it and opens a second, and the check after the loop stores the
			// second page with two items.
			if (i % (ROW_COUNT * COLUMN_COUNT) == 0) {
				if (page != null) {
					pages.add(page);
				}
				page = new StoryImageViewPage(i, grid);
			}

			page.addItem(new StoryImageView(context, storyImages.get(i), resourceLoader));
		}
		// Stores the last, possibly partly filled page; with no images nothing is added and
		// pageCount is 0.
		if (page != null) {
			pages.add(page);
		}
	}

	@Override
	public View view(final int page, final int position) {
		// Builds a fresh tile on each call: the image width plus two margins wide, and the image
		// height plus 40 scaled units tall for the label.
		final StoryImageView item = getItem(page, position);
		final ItemPosition currentPosition = new ItemPosition(page, position);
		LayoutInflater inflater = LayoutInflater.from(context);
		final RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.arrange_story_image_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth + ScreenUtils.scale(STORY_IMAGE_MARGIN * 2), imageHeight
				+ ScreenUtils.scale(40));
		container.setLayoutParams(params);

		FrameLayout frame = (FrameLayout) container.findViewById(R.id.image_frame);
		frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
		final View imageOverlay = container.findViewById(R.id.image_overlay);
		final ImageView imageOverlayIcon = (ImageView) container.findViewById(R.id.image_overlay_icon);
		FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ScreenUtils.scale(60), ScreenUtils.scale(60));
		overlayParams.gravity = Gravity.CENTER;
		imageOverlayIcon.setLayoutParams(overlayParams);
		RoundedImageView image = (RoundedImageView) container.findViewById(R.id.image);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setBorderColor(settings.getBorderColor());
		image.setCornerRadius(ScreenUtils.scale(10));
		image.setBorderWidth(2);
		image.setImageBitmap(item.getBitmap());
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops and releases a player that is still playing. If that throws, the player is
				// released and the field cleared.
				try {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
					}
				} catch (Exception e) {
					mediaPlayer.release();
					mediaPlayer = null;
				}

				// don't do anything if image has already been selected correctly
				if (item.isCorrectlySelected()) {
					return;
				} else {
					// if there was previous wrong selection, make the selection disappear
					if (lastWrongPosition != null) {
						// disable overlay
						View view = grid.getGrid().getView(lastWrongPosition.getPageIndex(), lastWrongPosition.getItemIndex());
						if (view != null) {
							view.setBackgroundResource(0);
							view.findViewById(R.id.image_overlay).setBackgroundResource(0);
							((ImageView) view.findViewById(R.id.image_overlay_icon)).setImageDrawable(null);
						}
						lastWrongPosition = null;
					}
				}

				// For example, with the counter at 2, tapping the image whose current index is 2
				// is correct. The counter becomes 3 and the target slot moves one item on.
				if (item.getStoryImage().getCurrentIndex() == lastCorrectIndex) {
					mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), SOUND_CORRECT, null);
					container.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(Color.parseColor("#3356AD31"), 1,
							Color.parseColor("#56AD31"), ScreenUtils.scale(10)));
					imageOverlay.setBackgroundDrawable(GraphicsUtils
							.getOverlayDrawable(Color.parseColor("#9956AD31"), ScreenUtils.scale(10)));
					imageOverlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_correct));
					// The swap runs before the counter and slot advance, so it uses the slot that
					// was current for this tap.
					swapItems(currentPosition, lastCorrectPosition);
					item.setCorrectlySelected(true);
					lastCorrectIndex++;
					lastCorrectPosition.increaseIndex();
					// Once every image has been chosen in order, the congratulations dialog opens;
					// the context must be an ArrangeStoryActivity for this cast.
					if (lastCorrectIndex == imagesTotal) {
						((ArrangeStoryActivity) context).openCongratsDialog();
					}
				} else {
					mediaPlayer = MediaUtils.createAutoreleaseMediaPlayer(application.getResourceLoader(), SOUND_WRONG, null);
					container.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(Color.parseColor("#33ED2910"), 1,
							Color.parseColor("#ED2910"), ScreenUtils.scale(10)));
					imageOverlay.setBackgroundDrawable(GraphicsUtils
							.getOverlayDrawable(Color.parseColor("#99ED2910"), ScreenUtils.scale(10)));
					imageOverlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wrong));
					// Recorded so that the next tap can clear this marking.
					lastWrongPosition = new ItemPosition(page, position);
				}

				// Starts whichever player this tap just created, if it is not already playing.
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
			}
		});

		// Reapplies the correct styling when the grid rebuilds the tile of an image that was
		// already placed.
		if (item.isCorrectlySelected()) {
			container.setBackgroundResource(R.drawable.correct_border);
			imageOverlay.setBackgroundResource(R.drawable.correct_background);
			imageOverlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_correct));
		}

		// story image
		LinearLayout storyImageWrapper = (LinearLayout) container.findViewById(R.id.story_image_wrapper);
		RelativeLayout.LayoutParams wrapperLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		wrapperLayoutParams.setMargins(0, 0, 0, 0);
		storyImageWrapper.setLayoutParams(wrapperLayoutParams);
		// Padding on the top and both sides only; the label below supplies the bottom spacing.
		storyImageWrapper.setPadding(ScreenUtils.scale(STORY_IMAGE_MARGIN), ScreenUtils.scale(STORY_IMAGE_MARGIN), ScreenUtils.scale(STORY_IMAGE_MARGIN), 0);

		// label
		TextView label = (TextView) container.findViewById(R.id.label);
		label.setSingleLine(true);
		label.setHorizontallyScrolling(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setPadding(0, ScreenUtils.scale(3), 0, 0);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(17));
		// Text shows only when the settings ask for it, upper-cased if required. Otherwise the
		// label is blank but keeps its 40 scaled units of height, so all tiles keep one size.
		if (settings.isTextBelowImage()) {
			if (settings.isTextTypeUpper()) {
				label.setText(item.getLabel().toUpperCase());
			} else {
				label.setText(item.getLabel());
			}
			label.setTextColor(settings.getTextColor());
		} else {
			label.setText("");
		}
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(40)));

		return container;
	}

	private StoryImageView getItem(int pageIndex, int position) {
		return itemsInPage(pageIndex).get(position);
	}

	@Override
	public int columnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public int rowCount() {
		return ROW_COUNT;
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;
	}

	@Override
	public int pageCount() {
		return pages.size();
	}

	private List<StoryImageView> itemsInPage(int pageIndex) {
		// An index past the last page yields an empty list, so itemCountInPage returns 0 for it.
		return (!(pages.size() > pageIndex) ? Collections.<StoryImageView> emptyList()
				: pages.get(pageIndex).getItems());
	}

	@Override
	public int itemCountInPage(int pageIndex) {
		return itemsInPage(pageIndex).size();
	}

	private StoryImageViewPage getPage(int pageIndex) {
		// No bounds check; an out-of-range index throws from List.get.
		return pages.get(pageIndex);
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
	}

	/**
	 * Exchanges two items on different pages by writing each into the other's slot through
	 * getItems, so both page sizes stay the same.
	 */
	public void swapItems(int currentPageIndex, int currentItemIndex, int targetPageIndex, int targetItemIndex) {
		StoryImageViewPage currentPage = getPage(currentPageIndex);
		StoryImageViewPage targetPage = getPage(targetPageIndex);
		StoryImageView currentItem = (StoryImageView) currentPage.getItem(currentItemIndex);
		StoryImageView targetItem = (StoryImageView) targetPage.getItem(targetItemIndex);
		currentPage.getItems().set(currentItemIndex, targetItem);
		targetPage.getItems().set(targetItemIndex, currentItem);
	}

	/**
	 * Animates both views toward each other's place, then updates the page model and the grid when
	 * the animation ends.
	 */
	public void swapItems(ItemPosition currentPosition, ItemPosition targetPosition) {

		Log.d(Constants.TAG, String.format("Swapping (%d, %d) with (%d, %d)", currentPosition.getPageIndex(),
				currentPosition.getItemIndex(), targetPosition.getPageIndex(), targetPosition.getItemIndex()));

		final int currentPageIndex = currentPosition.getPageIndex();
		final int currentItemIndex = currentPosition.getItemIndex();
		final int targetPageIndex = targetPosition.getPageIndex();
		final int targetItemIndex = targetPosition.getItemIndex();

		// need to swap the visual representation of the icons too: the grid's views at both positions
		View currentView = grid.getGrid().getView(currentPageIndex, currentItemIndex);
		View swapView = grid.getGrid().getView(targetPageIndex, targetItemIndex);

		// Positions are shifted by page index times screen width, so views on different pages
		// share one horizontal axis; a view at left 100 on page 1 of a 1080 px screen maps to x
		// 1180.
		Point currentViewPosition = getCoorForIndex(currentPageIndex, currentView);
		Point swapViewPosition = getCoorForIndex(targetPageIndex, swapView);

		// store the deltas for animations
		Point currentViewTranslate = new Point(0, 0);
		// The positions already include the page offset, so each delta points the same way
		// whichever page comes first.
		Point currentViewTranslateOffset = computeTranslationDeltas(swapViewPosition, currentViewPosition);

		Point swapViewTranslate = new Point(0, 0);
		Point swapViewTranslateOffset = computeTranslationDeltas(currentViewPosition, swapViewPosition);

		// animate move to new position
		animateMoveToNewPosition(swapView, currentViewTranslate, currentViewTranslateOffset, new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				toggleViewClick(grid, true);
				// Same-page swaps go through the page's own swapItems; cross-page swaps use the
				// four-index overload.
				if (currentPageIndex == targetPageIndex) {
					getPage(currentPageIndex).swapItems(currentItemIndex, targetItemIndex);
				} else {
					swapItems(currentPageIndex, currentItemIndex, targetPageIndex, targetItemIndex);
				}
				grid.getGrid().swapItems();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				toggleViewClick(grid, false);
			}
		});

		animateMoveToNewPosition(currentView, swapViewTranslate, swapViewTranslateOffset, null);
	}

	private Point getCoorForIndex(int pageIndex, View v) {
		// Takes the view's left and top inside its page and adds the page offset along x.
		return new Point(v.getLeft() + pageIndex * application.getScreenWidth(), v.getTop());
	}

	private Point computeTranslationDeltas(Point currentViewPosition, Point swapViewPosition) {
		// Difference from the first point to the second, used as the end offset of a translation
		// that starts at zero.
		return new Point(swapViewPosition.x - currentViewPosition.x, swapViewPosition.y - currentViewPosition.y);
	}

	private void animateMoveToNewPosition(View swapView, Point translate, Point swapViewTranslateOffset,
			Animation.AnimationListener listener) {
		// The true argument makes the set share its interpolator with the translation it holds.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(createTranslateAnimation(translate, swapViewTranslateOffset, listener));
		// Clears any running animation on the view before starting the new one.
		swapView.clearAnimation();
		swapView.startAnimation(animationSet);
	}

	private TranslateAnimation createTranslateAnimation(Point translate, Point translateOffset, Animation.AnimationListener listener) {
		// Absolute pixel offsets from the given start point to the given end point.
		TranslateAnimation animateSwapView = new TranslateAnimation(TranslateAnimation.ABSOLUTE, translate.x, TranslateAnimation.ABSOLUTE,
				translateOffset.x, TranslateAnimation.ABSOLUTE, translate.y, TranslateAnimation.ABSOLUTE, translateOffset.y);
		// One-second move; fill-after keeps the view at its end offset after the animation
		// finishes.
		animateSwapView.setDuration(1000);
		animateSwapView.setFillEnabled(true);
		animateSwapView.setFillAfter(true);
		animateSwapView.setInterpolator(new AccelerateDecelerateInterpolator());
		animateSwapView.setAnimationListener(listener);
		return animateSwapView;
	}

	/**
	 * Walks the whole view tree, changing clickability only on RoundedImageView children and
	 * recursing into every nested group.
	 */
	public void toggleViewClick(ViewGroup vg, boolean enable) {
		int numChildren = vg.getChildCount();
		for (int i = 0; i < numChildren; i++) {
			View child = vg.getChildAt(i);
			if (child instanceof RoundedImageView) {
				child.setClickable(enable);
			}
			if (child instanceof ViewGroup) {
				toggleViewClick((ViewGroup) child, enable);
			}
		}
	}

	@Override
	public void moveItemToPreviousPage(int currentPageIndex, int itemIndex) {
		int targetPageIndex = currentPageIndex - 1;
		// The first page has no previous page, so nothing moves.
		if (targetPageIndex < 0) {
			// no previous page, nothing to do
		} else {
			StoryImageViewPage currentPage = getPage(currentPageIndex);
			StoryImageViewPage targetPage = getPage(targetPageIndex);
			// The item removed from the current page is appended to the end of the previous page.
			targetPage.addItem(currentPage.removeItem(itemIndex));
		}
	}

	@Override
	public void moveItemToNextPage(int currentPageIndex, int itemIndex) {
		int targetPageIndex = currentPageIndex + 1;
		// The last page has no next page, so nothing moves.
		if (targetPageIndex >= pageCount()) {
			// no next page, nothing to do
		} else {
			StoryImageViewPage currentPage = getPage(currentPageIndex);
			StoryImageViewPage targetPage = getPage(targetPageIndex);
			// The item removed from the current page is appended to the end of the next page.
			targetPage.addItem(currentPage.removeItem(itemIndex));
		}
	}

	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
		// Delegates to the page; no bounds check is made here.
		getPage(pageIndex).deleteItem(itemIndex);
	}

	@Override
	public Object getItemAt(int pageIndex, int itemIndex) {
		// Returns the raw page item for the grid.
		return getPage(pageIndex).getItem(itemIndex);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		// Returning false leaves the grid's zoom animations on when the page changes.
		return false;
	}

	@Override
	public int getPageWidth(int index) {
		return 0;
	}

	@Override
	public void printLayout() {
	}
}
