/*
 * Lets the user reorder the pictures of one story by dragging them in a TouchListView, then save
 * the new order or ask to add more pictures. populateList turns the StoryImage list into
 * StoryImageView rows held in listItems, which back a DraggableAdapter. Drops are applied to the
 * adapter through onDropListener. Save writes each row's position back as its StoryImage's current
 * index through the repository. Add and Save both dismiss the dialog and report an OnCloseState to
 * the OnCloseListener. refreshList rebuilds the rows from a new list while the dialog is open and
 * swaps in a fresh adapter. All sizes are set in code with ScreenUtils.scale, and the header title
 * is truncated to fit between the Save and Close buttons.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.adapter.DraggableAdapter;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageView;
import hr.fer.ztel.ictaac.egalerija.components.TouchListView;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryImageRepository;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class EditStoryDialog extends Dialog {
	/**
	 * Prefix of the header title, which is completed with the story's name in
	 * styleHeaderAndButtons.
	 */
	private static final String TITLE_FIRST_PART = "Uredi priču: ";

	private Context context;
	private Button addButton;
	private TouchListView listView;
	/**
	 * Rebuilt as a new list on every populateList call. onSaveSelected takes positions from its
	 * order.
	 */
	private List<StoryImageView> listItems;
	private DraggableAdapter adapter = null;
	private OnCloseListener onCloseListener;
	private Story story;
	/**
	 * Source data for the rows. Replacing it only affects the screen after the next populateList,
	 * through onCreate or refreshList.
	 */
	private List<StoryImage> storyImageList;
	private Application application;
	private StoryImageRepository storyImageRepository;

	/**
	 * One listener serves the Add, Save and Close buttons and tells them apart by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_add: {
					// Add dismisses without saving the current order, then reports ADD.
					dismiss();
					onCloseListener.onClose(OnCloseState.ADD);
				}
				break;
				case R.id.button_save: {
					// The order is saved before the dialog closes and before SAVE is reported, so
					// the listener sees the updated indices.
					onSaveSelected();
					dismiss();
					onCloseListener.onClose(OnCloseState.SAVE);
				}
				break;
				// Close only dismisses and reports nothing to the close listener.
				case R.id.button_close:
					dismiss();
					break;
			}
		}
	};

	/**
	 * Moves one row by removing it and inserting it at the target index. With rows A, B, C and
	 * drop(0, 2), removing A leaves B, C, and inserting at 2 gives B, C, A.
	 */
	private TouchListView.DropListener onDropListener = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			StoryImageView item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};



	/**
	 * The repository is fetched once here through the application object and then reused by
	 * onSaveSelected.
	 */
	public EditStoryDialog(Context context, Story story, List<StoryImage> storyImageList) {
		super(context, R.style.RoundedDialogStyle);
		this.context = context;
		application = (Application) this.context.getApplicationContext();
		storyImageRepository = application.getStoryImageRepository();
		this.story = story;
		this.storyImageList = storyImageList;
	}

	/**
	 * Only stores the list. The rows change at the next populateList.
	 */
	public void setStoryImageList(List<StoryImage> storyImageList) {
		this.storyImageList = storyImageList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be removed before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.dialog_story_images_edit);
		// listItems must exist before the empty check and before the adapter is created further
		// down.
		populateList();
		// With no pictures, the drag hint is hidden and the empty-story message is shown instead.
		if (listItems.isEmpty()) {
			findViewById(R.id.info_text_wrapper).setVisibility(View.INVISIBLE);
			findViewById(R.id.info_text_border).setVisibility(View.INVISIBLE);
			findViewById(R.id.story_images_empty).setVisibility(View.VISIBLE);
		}
		RelativeLayout containerLayout = (RelativeLayout) findViewById(R.id.rootContainer);
		containerLayout.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
		FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		containerLayoutParams.topMargin = ScreenUtils.scale(30);
		containerLayoutParams.bottomMargin = ScreenUtils.scale(30);
		containerLayout.setLayoutParams(containerLayoutParams);
		styleHeaderAndButtons();
		LinearLayout listViewContainer = (LinearLayout) findViewById(R.id.container);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The 50-unit top margin matches the header height set in styleHeaderAndButtons. The
		// 80-unit bottom margin clears the 70-high button row at the bottom.
		layoutParams.topMargin = ScreenUtils.scale(50);
		layoutParams.bottomMargin = ScreenUtils.scale(80);
		listViewContainer.setLayoutParams(layoutParams);
		TextView infoText = (TextView) findViewById(R.id.info_text);
		infoText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtils.scale(40)));
		infoText.setTypeface(Application.FONT_REGULAR);
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));
		ImageView infoIcon = (ImageView) findViewById(R.id.info_text_icon);
		LinearLayout.LayoutParams infoIconLayoutParams = new LinearLayout.LayoutParams(ScreenUtils.scale(15), ScreenUtils.scale(15));
		infoIconLayoutParams.topMargin = ScreenUtils.scale(2);
		infoIconLayoutParams.leftMargin = ScreenUtils.scale(10);
		infoIconLayoutParams.rightMargin = ScreenUtils.scale(18);
		infoIcon.setLayoutParams(infoIconLayoutParams);
		// The adapter is built over listItems, the list populateList has just created.
		adapter = new DraggableAdapter(context, listItems);
		listView = (TouchListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setDropListener(onDropListener);
		// Row heights are given in scaled pixels.
		listView.setItemHeightNormal(ScreenUtils.scale(80));
		listView.setItemHeightExpanded(ScreenUtils.scale(80));
		ViewTreeObserver observer = listView.getViewTreeObserver();
		if (observer != null) {
			// The list's position on screen is only known after layout, so it is read in a global
			// layout callback.
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Index 0 holds the list's x coordinate on screen, which is handed to the list
					// as its left edge.
					int[] location = new int[2];
					listView.getLocationOnScreen(location);
					listView.setLeftPosition(location[0]);
					// The listener removes itself after the first layout, so the position is read
					// only once.
					removeOnGlobalLayoutListener(listView, this);
				}
			});
		}
		LinearLayout buttonWrapper = (LinearLayout) findViewById(R.id.btn_wrapper);
		RelativeLayout.LayoutParams buttonWrapperParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, ScreenUtils.scale(70));
		buttonWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonWrapper.setLayoutParams(buttonWrapperParams);
		addButton = (Button) findViewById(R.id.button_add);
		// A fixed scaled size of 200 by 50, centred in the bottom row.
		LinearLayout.LayoutParams addButtonParams = new LinearLayout.LayoutParams(ScreenUtils.scale(200), ScreenUtils.scale(50));
		addButtonParams.gravity = Gravity.CENTER;
		addButton.setLayoutParams(addButtonParams);
		addButton.setTypeface(Application.FONT_REGULAR);
		addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
		addButton.setOnClickListener(onClickListener);
		// Gives the Add button separate images for its normal and pressed states.
		GraphicsUtils.setDrawablesForButton(getContext(), addButton, R.drawable.button_ok_normal, R.drawable.button_ok_pressed);
		TextView emptyText = (TextView) findViewById(R.id.story_images_empty);
		emptyText.setTypeface(Application.FONT_REGULAR);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
	}

	/**
	 * Picks the removal call that exists on the running API level.
	 */
	@SuppressWarnings("deprecation")
	private void removeOnGlobalLayoutListener(View targetView, ViewTreeObserver.OnGlobalLayoutListener listenerToRemove) {
		// Before Jelly Bean only the older removeGlobalOnLayoutListener name is available. Newer
		// versions use removeOnGlobalLayoutListener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			targetView.getViewTreeObserver().removeGlobalOnLayoutListener(listenerToRemove);
		} else {
			targetView.getViewTreeObserver().removeOnGlobalLayoutListener(listenerToRemove);
		}
	}

	/**
	 * Depends on onCreate having run, since listView and the info views are only available after
	 * setContentView.
	 */
	public void refreshList(List<StoryImage> storyImageList) {
		this.storyImageList = storyImageList;
		populateList();
		// As in onCreate: the drag hint only with images, the empty message only without.
		findViewById(R.id.info_text_wrapper).setVisibility(listItems.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.info_text_border).setVisibility(listItems.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.story_images_empty).setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
		// populateList replaced listItems with a new list, so a new adapter is needed to show it.
		// The drop listener is registered again alongside it.
		adapter = new DraggableAdapter(context, listItems);
		listView.setAdapter(adapter);
		listView.setDropListener(onDropListener);
	}

	private void populateList() {
		// A fresh list is made each time, so earlier rows and any reordering of them are
		// discarded.
		listItems = new ArrayList<StoryImageView>();
		ResourceLoader resourceLoader = application.getResourceLoader();
		for (StoryImage item : storyImageList) {
			StoryImageView storyImageView = new StoryImageView(context, item, resourceLoader);
			listItems.add(storyImageView);
		}
	}

	/**
	 * Saves the on-screen order. Each row's StoryImage gets its position as its current index and
	 * is then written through the repository, one update per row.
	 */
	private void onSaveSelected() {
		for (int i = 0; i < listItems.size(); i++) {
			StoryImageView storyImageView = listItems.get(i);
			StoryImage storyImage = storyImageView.getStoryImage();
			// For the list B, C, A, this gives B the index 0, C the index 1 and A the index 2.
			storyImage.setCurrentIndex(i);
			storyImageRepository.update(storyImage);
		}
	}

	/**
	 * Called by the Add and Save handlers, so it must be set before those buttons are used.
	 */
	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	private void styleHeaderAndButtons() {
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, ScreenUtils.scale(50));
		headerLayout.setLayoutParams(param);
		headerLayout.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(getContext()));
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
		headerTitle.setText(TITLE_FIRST_PART + story.getName());
		// The title gets whatever width is left after the two header buttons and the padding. For
		// example, with a total of 600, a 130 save width, a 120 close width and 20 of padding, the
		// title gets 600 - 130 - 120 - 20 = 330.
		int totalWidth = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
		int saveButtonWidth = ScreenUtils.scale(130);
		int closeButtonWidth = ScreenUtils.scale(120);
		int horizontalPadding = ScreenUtils.scale(20);
		int textWidth = totalWidth - saveButtonWidth - closeButtonWidth - horizontalPadding;
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.FILL_PARENT);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headerTitle.setLayoutParams(textParams);
		// Long story names are cut at the end with an ellipsis so they stay within the computed
		// width.
		headerTitle.setMaxWidth(textWidth);
		headerTitle.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout saveButton = (RelativeLayout) findViewById(R.id.button_save);
		RelativeLayout.LayoutParams saveButtonLayout = new RelativeLayout.LayoutParams(ScreenUtils.scale(130), ScreenUtils.scale(50));
		saveButton.setLayoutParams(saveButtonLayout);
		saveButton.setOnClickListener(onClickListener);
		GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(context, saveButton, true);
		ImageView saveIcon = (ImageView) findViewById(R.id.button_save_icon);
		RelativeLayout.LayoutParams saveIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(30), ScreenUtils.scale(30));
		saveIconLayoutParams.leftMargin = ScreenUtils.scale(8);
		saveIconLayoutParams.topMargin = ScreenUtils.scale(10);
		saveIcon.setLayoutParams(saveIconLayoutParams);
		saveIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_save));
		TextView saveText = (TextView) findViewById(R.id.button_save_text);
		RelativeLayout.LayoutParams saveTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		saveTextLayoutParams.leftMargin = ScreenUtils.scale(45);
		saveText.setLayoutParams(saveTextLayoutParams);
		saveText.setTypeface(Application.FONT_SEMI_BOLD);
		saveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
		// The dividers are created in code and added to the header. One sits just right of Save
		// and the other just left of Close.
		ImageView divider = new ImageView(getContext());
		RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		dividerLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_save);
		divider.setLayoutParams(dividerLayoutParams);
		divider.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.nav_header_divider));
		headerLayout.addView(divider);
		RelativeLayout closeButton = (RelativeLayout) findViewById(R.id.button_close);
		RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(120), ScreenUtils.scale(50));
		// Close is pinned to the right edge of the header, and Save stays at the default left
		// position.
		closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButton.setOnClickListener(onClickListener);
		GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(getContext(), closeButton, false);
		ImageView closeIcon = (ImageView) findViewById(R.id.button_close_icon);
		RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(28), ScreenUtils.scale(28));
		closeIconLayoutParams.leftMargin = ScreenUtils.scale(6);
		closeIconLayoutParams.topMargin = ScreenUtils.scale(10);
		closeIcon.setLayoutParams(closeIconLayoutParams);
		closeIcon.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_close));
		TextView closeText = (TextView) findViewById(R.id.button_close_text);
		RelativeLayout.LayoutParams closeTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		closeTextLayoutParams.leftMargin = ScreenUtils.scale(40);
		closeText.setLayoutParams(closeTextLayoutParams);
		closeText.setTypeface(Application.FONT_SEMI_BOLD);
		closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
		ImageView divider2 = new ImageView(getContext());
		RelativeLayout.LayoutParams divider2LayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
		divider2LayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
		divider2.setLayoutParams(divider2LayoutParams);
		divider2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.nav_header_divider));
		headerLayout.addView(divider2);
	}

	/**
	 * Reported to OnCloseListener only by the Save and Add buttons.
	 */
	public enum OnCloseState {
		SAVE,
		ADD,
	}

	/**
	 * Receives SAVE after the order has been written, or ADD without any save.
	 */
	public interface OnCloseListener {
		void onClose(OnCloseState onCloseState);
	}
}
