/*
 * Hosts a three-step tab flow (image, label, sound) for creating or editing a StoryImage inside a
 * dialog-styled activity. Once TedPermission reports storage and microphone access granted, initUI
 * adds the tabs, builds a shared TabData from the launching intent and styles the tab indicators.
 * Tab fragments call back into this activity to enable or advance tabs, replace the shared
 * TabData, or hand over the finished StoryImage as the activity result. On every tab change,
 * globalTabData is passed to that tab's fragment. Tab indices, tags and TabWidget child positions
 * must stay aligned, because all styling finds indicators by child index.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.activity.StoryGallery1Activity;
import hr.fer.ztel.ictaac.egalerija.components.OnFinishedCreatingStoryImageListener;
import hr.fer.ztel.ictaac.egalerija.components.OnTabDataChangeListener;
import hr.fer.ztel.ictaac.egalerija.components.OnTabStatusChangeListener;
import hr.fer.ztel.ictaac.egalerija.components.TabData;
import hr.fer.ztel.ictaac.egalerija.components.TabDefinition;
import hr.fer.ztel.ictaac.egalerija.components.TabFragment;
import hr.fer.ztel.ictaac.egalerija.components.TabFragmentImage;
import hr.fer.ztel.ictaac.egalerija.components.TabFragmentLabel;
import hr.fer.ztel.ictaac.egalerija.components.TabFragmentSound;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Listens to its own TabHost and serves as the callback target for the tab fragments. Each
 * callback carries a tab tag, which getIndexFromTag turns into a TabWidget child index.
 */
public class StoryImageDialogActivity extends Activity implements TabHost.OnTabChangeListener, OnTabStatusChangeListener, OnTabDataChangeListener, OnFinishedCreatingStoryImageListener {

	private TabHost tabHost;
	private TabWidget tabWidget;
	
	/**
	 * The button gets its click listener only once the permission result arrives. On denial it
	 * simply finishes; after initUI it asks for confirmation first.
	 */
	RelativeLayout closeButton;

	private Application application;

	/**
	 * Built in initUI from the intent extras and replaced whenever a fragment reports new data
	 * through onTabDataChange. Each tab change hands the current value to that tab's fragment.
	 */
	private TabData globalTabData;

	private int colorSelected;
	private int colorNormal;

	/**
	 * Built in initUI before the first toggleTabState call. That order is required, because
	 * changeTabStyling applies these drawables to the indicators.
	 */
	private Drawable tabIconGreenCircle;
	private Drawable tabIconOrangeCircle;
	private Drawable tabIconHollowCircle;

	/**
	 * A TreeMap keeps its keys ordered, so initUI adds the tabs as 0, 1, 2. This order must match
	 * the TabWidget child indices and getIndexFromTag. Each instance of this activity gets its own
	 * three fragment instances.
	 */
	private final Map<Integer, TabDefinition> TABS = new TreeMap<>();

	{
		// setContent and switchTab both use R.id.tab1 to tab3 as the containers for each tab's
		// fragment. The strings "1", "2" and "3" are the numbers createTab puts inside each tab's
		// circle icon.
		TABS.put(Constants.IMAGE_TAB_INDEX, new TabDefinition(R.id.tab1, R.layout.tab_image_content, R.string.tab_image, Constants.IMAGE_TAB_TAG, "1", new TabFragmentImage()));
		TABS.put(Constants.LABEL_TAB_INDEX, new TabDefinition(R.id.tab2, R.layout.tab_label_content, R.string.tab_label, Constants.LABEL_TAB_TAG, "2", new TabFragmentLabel()));
		TABS.put(Constants.SOUND_TAB_INDEX, new TabDefinition(R.id.tab3, R.layout.tab_sound_content, R.string.tab_sound, Constants.SOUND_TAB_TAG, "3", new TabFragmentSound()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_story_image);
		
		ScreenUtils.overrideFonts(this, findViewById(android.R.id.content));

		// The cast requires the app's application object to be this Application subclass.
		application = (Application) getApplication();

		styleHeaderAndButtons();

		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup() is needed before addTab when the TabHost is found by id rather than provided by
		// a TabActivity.
		tabHost.setup();

		RelativeLayout.LayoutParams tabHostParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A top margin of 50 matches the 50-unit header from styleHeaderAndButtons, so the tabs
        // start directly below it.
        tabHostParams.topMargin = ScreenUtils.scale(50);
        tabHost.setLayoutParams(tabHostParams);
		
		tabWidget = tabHost.getTabWidget();
		
		closeButton = findViewById(R.id.button_close);

		/* The tabs are set up in initUI once the permissions are granted. */
		TedPermission.with(this)
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						// Everything that depends on tabs runs only from here. If permission is
						// never granted, no tabs are ever added.
						initUI();
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {
						// On denial, the user sees a toast and the close button just ends the
						// activity. No result is set, so the caller receives the default
						// RESULT_CANCELED.
						Toast.makeText(StoryImageDialogActivity.this, R.string.permission_rejected, Toast.LENGTH_SHORT).show();

						closeButton.setOnClickListener(v -> finish());
					}
				})
				.setDeniedMessage(getResources().getString(R.string.permission_rejected))
				.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
				.check();
	}

	/**
	 * Tabs are added first so that TabWidget children 0 to 2 exist before any styling call indexes
	 * them. A story extra starts a fresh TabData holding the story, with the story's existing
	 * image count as its index (a story with 4 images gives index 4).
	 */
	final void initUI() {
		for(Entry<Integer, TabDefinition> tab : TABS.entrySet()) {
			tabHost.addTab(createTab(getLayoutInflater(), tab.getValue()));
		}
		
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			
			Story story;

			if (bundle.get(Constants.STORY_OBJECT_INTENT_PARAM) != null) {
				story = (Story) bundle.get(Constants.STORY_OBJECT_INTENT_PARAM);
				this.globalTabData = new TabData();
				globalTabData.setStory(story);

				int storyImagesCount = bundle.getInt(Constants.STORY_IMAGES_COUNT_INTENT_PARAM);
				globalTabData.setIndex(storyImagesCount);
			}

			// Checked after the story extra, so if both extras are present, the TabData built from
			// the StoryImage replaces the one built from the story.
			if (bundle.get(Constants.STORY_IMAGE_OBJECT_INTENT_PARAM) != null) {
				StoryImage storyImage = (StoryImage) bundle.get(Constants.STORY_IMAGE_OBJECT_INTENT_PARAM);
				this.globalTabData = new TabData(this, storyImage);
			}
		}
		
		showTabDividersStyled();

		// Three circle styles: a filled green for enabled tabs, a filled orange for the selected
		// tab, and a transparent one with an outline for disabled tabs.
		tabIconGreenCircle = GraphicsUtils.createTabCircle(getResources().getColor(R.color.tab_icon_green), getResources().getColor(R.color.tab_icon_green));
		tabIconOrangeCircle = GraphicsUtils.createTabCircle(getResources().getColor(R.color.tab_icon_orange), getResources().getColor(R.color.tab_icon_orange));
		tabIconHollowCircle = GraphicsUtils.createTabCircle(Color.TRANSPARENT, getResources().getColor(R.color.tab_icon_hollow));

		colorSelected = getResources().getColor(R.color.tab_text_selected);
		colorNormal = getResources().getColor(R.color.tab_text_normal);
		
		// The image tab is always enabled at the start. Label and sound are enabled up front only
		// when editing; otherwise a fragment enables them later through enableTab or
		// selectNextTab.
		toggleTabState(true, Constants.IMAGE_TAB_INDEX);
		
		if (globalTabData.isEditing()) {
			toggleTabState(true, Constants.LABEL_TAB_INDEX);
			toggleTabState(true, Constants.SOUND_TAB_INDEX);
			((TextView) this.findViewById(R.id.header_title)).setText(this.getResources().getString(R.string.edit_story_image));
		}
		
		// Replaces the green style that toggleTabState just gave the image tab with the orange
		// selected style.
		changeTabStylingOnSelect(Constants.IMAGE_TAB_INDEX);

		// The listener is registered only after the tabs exist and styling is done. The automatic
		// selection of the first tab during addTab therefore never reaches onTabChanged, which is
		// why the image tab is activated by hand just below.
		tabHost.setOnTabChangedListener(this);

		if (TABS.size() > 0) {
			// Hands globalTabData to the image fragment and places that fragment into its
			// container.
			onTabChanged(TABS.get(Constants.IMAGE_TAB_INDEX).getTag());
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows confirm dialog before quiting editing or creating StoryImage.
				showCloseConfirmDialog();
			}
		});
	}

	/**
	 * The warning text depends on whether an existing image is being edited. Yes finishes without
	 * setting a result, so the caller sees RESULT_CANCELED; No only closes the alert.
	 */
	private void showCloseConfirmDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.dialog_warning);
        
        if (globalTabData.isEditing()) {
        	dialogBuilder.setMessage(R.string.dialog_cancel_editing_story_image);
        } else {
        	dialogBuilder.setMessage(R.string.dialog_cancel_creating_story_image);
        }
        
        dialogBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialogBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
	}

	/**
	 * Builds one tab. The indicator is inflated against the TabWidget with attachToRoot false, so
	 * TabHost attaches it itself. A width of 0 with weight 1 makes the three indicators share the
	 * widget's width equally.
	 */
	private TabHost.TabSpec createTab(LayoutInflater inflater, TabDefinition td) {
		TabHost.TabSpec spec = tabHost.newTabSpec(td.getTag());

		View tabIndicator = inflater.inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
		
		LinearLayout tabContainer = ((LinearLayout) tabIndicator.findViewById(R.id.tab_container));
        LinearLayout.LayoutParams tabContainerLayoutParams = new LinearLayout.LayoutParams(0, ScreenUtils.scale(50));
        tabContainerLayoutParams.weight = 1;
        tabContainer.setLayoutParams(tabContainerLayoutParams);
        tabContainer.setPadding(ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5), ScreenUtils.scale(5));
        
        RelativeLayout iconWrapper = (RelativeLayout) tabIndicator.findViewById(R.id.icon_wrapper);
        iconWrapper.setPadding(0, 0, ScreenUtils.scale(20), 0);
		
		TextView icon = (TextView) tabIndicator.findViewById(R.id.icon);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(30), ScreenUtils.scale(30));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(layoutParams);
		icon.setText(td.getNumber());
		icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(15));
		icon.setBackgroundDrawable(GraphicsUtils.createTabCircle(Color.TRANSPARENT, getResources().getColor(R.color.tab_icon_hollow)));
		

		TextView label = (TextView) tabIndicator.findViewById(R.id.label);
		label.setText(td.getLabel());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));

		// Every tab starts disabled, and a disabled indicator receives no clicks. The user can
		// reach a tab only after toggleTabState enables it.
		tabIndicator.setEnabled(false);
		spec.setIndicator(tabIndicator);
		spec.setContent(td.getTabContentViewId());

		return spec;
	}

	/**
	 * Each tab has its own container, so replace only affects that tab's slot. If a fragment with
	 * this tag is already attached, nothing is committed and the existing one stays.
	 */
	private void switchTab(String tag, Fragment newFragment, int tabContentViewId){
		FragmentManager fragmentManager = this.getFragmentManager();

		/* get current fragment */
		Fragment currentFragment = fragmentManager.findFragmentByTag(tag);

		/* check if fragment is null (first time); otherwise the new fragment is already the current one */
		if(currentFragment == null){
			// commitAllowingStateLoss lets the transaction run even after the activity's state has
			// been saved, accepting that it may be missing after a restore.
			fragmentManager.beginTransaction().replace(tabContentViewId, newFragment, tag).commitAllowingStateLoss();
		}
	}

	@Override
	public void onTabChanged(String tag) {
		Integer ix = getIndexFromTag(tag);

		changeTab(ix);

		TabDefinition td = TABS.get(ix);

		if (td == null) {
			throw new IllegalArgumentException("The specified tab id '" + tag + "' does not exist.");
		}
		// After a recreation the fragment shown under this tag is the restored copy, not td's.
		Fragment shownFragment = getFragmentManager().findFragmentByTag(tag);
		((TabFragment) (shownFragment != null ? shownFragment : td.getFragment())).changeTabData(globalTabData);
		// Runs after the data push, so the fragment already holds globalTabData when it is first
		// attached.
		switchTab(tag, td.getFragment(), td.getTabContentViewId());
	}
	
	/**
	 * Returns -1 for any tag that is not one of the three tab tags.
	 */
	private int getIndexFromTag(String tag) {
		if (Constants.IMAGE_TAB_TAG.equals(tag)) {
			return Constants.IMAGE_TAB_INDEX;
		} else if (Constants.LABEL_TAB_TAG.equals(tag)) {
			return Constants.LABEL_TAB_INDEX;
		} else if (Constants.SOUND_TAB_TAG.equals(tag)) {
			return Constants.SOUND_TAB_INDEX;
		}
		
		return -1;
	}

	/**
	 * Marks exactly one tab as selected. The other two are restyled by changeTabStyling according
	 * to their enabled state; an index outside the three matches no case and changes nothing.
	 */
	private void changeTab(int childIndex) {
		switch(childIndex) {
		case Constants.IMAGE_TAB_INDEX: changeTabStylingOnSelect(Constants.IMAGE_TAB_INDEX);
			changeTabStyling(Constants.LABEL_TAB_INDEX);
			changeTabStyling(Constants.SOUND_TAB_INDEX);
			break;
		case Constants.LABEL_TAB_INDEX: changeTabStyling(Constants.IMAGE_TAB_INDEX);
			changeTabStylingOnSelect(Constants.LABEL_TAB_INDEX);
			changeTabStyling(Constants.SOUND_TAB_INDEX);
			break;
		case Constants.SOUND_TAB_INDEX: changeTabStyling(Constants.IMAGE_TAB_INDEX);
			changeTabStyling(Constants.LABEL_TAB_INDEX);
			changeTabStylingOnSelect(Constants.SOUND_TAB_INDEX);
			break;
		}
	}
	
	/**
	 * Always leaves the indicator styled as unselected, even if it is the current tab. The
	 * selected style comes back only through changeTab or changeTabStylingOnSelect.
	 */
	public void toggleTabState(boolean state, int childIndex) {
		tabWidget.getChildAt(childIndex).setEnabled(state);
		changeTabStyling(childIndex);
	}
	
	@Override
	public void enableTab(String tag) {
		toggleTabState(true, getIndexFromTag(tag));
	}
	
	@Override
	public void disableTab(String tag) {
		toggleTabState(false, getIndexFromTag(tag));
	}
	
	/**
	 * setCurrentTab fires onTabChanged when the index differs from the current tab, and that call
	 * does the restyling and data hand-off.
	 */
	private void selectTab(int index) {
		tabHost.setCurrentTab(index);
	}
	
	/**
	 * The selected style: orange filled circle with white number, and the label in the selected
	 * text colour.
	 */
	private void changeTabStylingOnSelect(int childIndex) {
		View currentTabIndicator = tabWidget.getChildAt(childIndex);
		TextView label = ((TextView) currentTabIndicator.findViewById(R.id.label));
		label.setTextColor(colorSelected);

		TextView icon =  (TextView) currentTabIndicator.findViewById(R.id.icon);
		icon.setBackgroundDrawable(tabIconOrangeCircle);
		icon.setTextColor(Color.WHITE);
	}

	/**
	 * An enabled indicator gets a green filled circle with a white number; a disabled one gets the
	 * hollow circle with the number in the normal colour.
	 */
	private void changeTabStyling(int childIndex) {
		View currentTabIndicator = tabWidget.getChildAt(childIndex);
		TextView icon =  (TextView) currentTabIndicator.findViewById(R.id.icon);
		TextView label = ((TextView) currentTabIndicator.findViewById(R.id.label));
		
		if (currentTabIndicator.isEnabled()) {
			icon.setBackgroundDrawable(tabIconGreenCircle);
			icon.setTextColor(Color.WHITE);
			label.setTextColor(colorNormal);
		} else {
			icon.setBackgroundDrawable(tabIconHollowCircle);
			icon.setTextColor(colorNormal);
			label.setTextColor(colorNormal);
		}
	}

	@SuppressWarnings("deprecation")
	private void showTabDividersStyled() {
		// setShowDividers exists only from API level 11 (Honeycomb), so the call is guarded by the
		// SDK version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);
		}
	}

	@Override
	public void selectNextTab(String tag) {
		int ix = getIndexFromTag(tag);
		toggleTabState(true, ix);
		selectTab(ix);
	}

	@Override
	public void onTabDataChange(TabData tabData) {
		this.globalTabData = tabData;
	}
	
	@Override
    public void finish(StoryImage storyImage) {
    	Intent data = new Intent();
    	data.putExtra(StoryGallery1Activity.STORY_IMAGE_INTENT_PARAM, storyImage);
		setResult(RESULT_OK, data);
        finish();
    }
	
	/**
     * Initialises title of dialog and buttons.
     */ 
	private void styleHeaderAndButtons() {
    	// Lays out the header the same way as the new-story dialog, but sets no click listener on
    	// the close button. That listener is attached later, from the permission callbacks.
    	RelativeLayout header = findViewById(R.id.header);
    	RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50));
    	header.setLayoutParams(headerLayoutParams);
    	header.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(this));
    	
    	TextView headerTitle = findViewById(R.id.header_title);
    	
    	
    	headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
    	headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
    	
    	
    	RelativeLayout close = findViewById(R.id.button_close);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(120),
                ScreenUtils.scale(50));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(closeParams);
        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(this, close, false);

        ImageView closeIcon = findViewById(R.id.button_close_icon);
        RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(28),
                ScreenUtils.scale(28));
        closeIconParams.leftMargin = ScreenUtils.scale(6);
        closeIconParams.topMargin = ScreenUtils.scale(10);
        closeIcon.setLayoutParams(closeIconParams);
        closeIcon.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.icon_close));

        TextView closeText = findViewById(R.id.button_close_text);
        RelativeLayout.LayoutParams closeTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeTextParams.leftMargin = ScreenUtils.scale(40);
        closeText.setLayoutParams(closeTextParams);
        closeText.setTypeface(Application.FONT_SEMI_BOLD);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        ImageView divider = new ImageView(this);
        RelativeLayout.LayoutParams headerDividerLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        headerDividerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
        divider.setLayoutParams(headerDividerLayoutParams);
        divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));

        header.addView(divider);
    }
	
}
