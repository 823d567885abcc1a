/*
 * Shows a three-column, reorderable grid of stories headed by the addNewStory tile, and drives the
 * creation of stories and their images. onCreate builds the header, then initializeStoriesArray
 * fills the shared stories list from the repository, and that list backs a StoryAdapter on the
 * DynamicGridView. The edit button toggles the grid's edit mode: entering it removes the tile, and
 * leaving it through the button writes each story's grid position back to the repository and puts
 * the tile first again. A new story goes through NewStoryDialog, then StoryImageDialogActivity via
 * startActivityForResult, and each result offers to add another image. Selecting a story opens
 * TellAStoryActivity.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.components.StoryAdapter;
import hr.fer.ztel.ictaac.egalerija.components.StoryView;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.model.StoryImage;
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryRepository;
import hr.fer.ztel.ictaac.egalerija.dialog.NewStoryDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.egalerija.dialog.StoryImageDialogActivity;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * AKTIVNOST ZA PRIKAZ GALERIJE PRIČA ZA STVARANJE NOVE PRIČE
 */
public class StoryGallery1Activity extends Activity implements IStoryGalleryActivity {

    /**
     * Cast of getApplication(); the source of both repositories, the resource loader and the
     * screen size used below.
     */
    private Application application;
    private StoryRepository storyRepository;

    /**
     * Column count handed to every StoryAdapter this activity creates, both in onCreate and when
     * the list is rebuilt.
     */
    private static final Integer NUM_OF_COLUMNS = 3;

    /**
     * Backing list for the grid: index 0 is addNewStory, followed by the repository's stories in
     * getAllOrderedStories order. initializeStoriesArray replaces it with a new list rather than
     * clearing it.
     */
    private List<StoryView> stories;
    /**
     * Kept in a field so that stopEditMode can put the same tile back at index 0 after
     * startEditMode has taken it out of the adapter.
     */
    private StoryView addNewStory;

    /**
     * Request code that onActivityResult matches to send results from StoryImageDialogActivity to
     * onNewStoryImageCreated.
     */
    public static final int STORY_IMAGE_DIALOG_REQUEST = 1;

    /**
     * Extra key under which the returned intent carries the created StoryImage; a null value there
     * means the dialog was closed without creating one.
     */
    public static final String STORY_IMAGE_INTENT_PARAM = "STORY_IMAGE_INTENT_PARAM";

    private DynamicGridView gridView;

    /**
     * Created on the first settings click and reused on later clicks, so it keeps its window size.
     */
    private SettingsDialog settingsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature has to run before setContentView, or the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must be assigned before initializeStoriesArray, which reads the repository and resource
        // loader from it.
        this.application = (Application) getApplication();
        this.storyRepository = application.getStoryRepository();

        setContentView(R.layout.activity_story_gallery_1);

        styleHeader();

        initializeStoriesArray();

        gridView = (DynamicGridView) findViewById(R.id.books_grid);
        gridView.setAdapter(new StoryAdapter(this, stories, NUM_OF_COLUMNS));

        gridView.setHorizontalSpacing(ScreenUtils.scale(40));
        gridView.setVerticalSpacing(ScreenUtils.scale(40));
        gridView.setPadding(ScreenUtils.scale(20), 0, ScreenUtils.scale(20), ScreenUtils.scale(20));
    }

    /**
     * Sizes and wires the header from the layout: a tiled background, the title size, and the
     * back, settings and edit buttons, each with an icon, a text and a divider view created here
     * and added to headerInner. Back calls finish(), settings calls onSettingsSelected and edit
     * calls onEditSelected.
     */
    private void styleHeader() {

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(49)));

        final Bitmap headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nav_header);
        BitmapDrawable bgrDrawable = new BitmapDrawable(headerBitmap);
        // The header bitmap repeats horizontally, so it fills the header whatever the screen
        // width.
        bgrDrawable.setTileModeX(Shader.TileMode.REPEAT);
        header.setBackgroundDrawable(bgrDrawable);

        RelativeLayout headerInner = (RelativeLayout) findViewById(R.id.header_inner);
        headerInner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(47)));

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TITLE_SIZE));

        // button back //

        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.button_back);
        btnBack.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtils.scale(140), ScreenUtils.scale(50)));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), btnBack);

        ImageView btnBackIcon = (ImageView) findViewById(R.id.button_back_icon);
        RelativeLayout.LayoutParams rlParamsBackIcon = new RelativeLayout.LayoutParams(ScreenUtils.scale(44), ScreenUtils.scale(31));
        rlParamsBackIcon.topMargin = ScreenUtils.scale(7);
        rlParamsBackIcon.leftMargin = ScreenUtils.scale(10);
        btnBackIcon.setLayoutParams(rlParamsBackIcon);
        btnBackIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_back_3));

        TextView btnBackText = (TextView) findViewById(R.id.button_back_text);
        RelativeLayout.LayoutParams rlParamsBackText = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rlParamsBackText.leftMargin = ScreenUtils.scale(8);
        // The label sits right of the icon, so the icon's margins also move the text.
        rlParamsBackText.addRule(RelativeLayout.RIGHT_OF, R.id.button_back_icon);
        btnBackText.setLayoutParams(rlParamsBackText);
        btnBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

        ImageView backDivider = new ImageView(this);
        RelativeLayout.LayoutParams rlParamsBackDivider = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        // The divider is made in code and pinned just right of the back button.
        rlParamsBackDivider.addRule(RelativeLayout.RIGHT_OF, R.id.button_back);
        backDivider.setLayoutParams(rlParamsBackDivider);
        backDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
        headerInner.addView(backDivider);

        // settings button //

        RelativeLayout btnSettings = (RelativeLayout) findViewById(R.id.button_settings);

        RelativeLayout.LayoutParams rlParamsSettings = new RelativeLayout.LayoutParams(ScreenUtils.scale(140), ScreenUtils.scale(50));
        // Settings is pinned to the right edge. Edit is placed LEFT_OF settings and each divider
        // LEFT_OF its own button, so these controls line up from the right edge inward.
        rlParamsSettings.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnSettings.setLayoutParams(rlParamsSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsSelected();
            }
        });
        GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), btnSettings);

        ImageView btnSettingsIcon = (ImageView) findViewById(R.id.button_settings_icon);
        RelativeLayout.LayoutParams rlParamsSettingsIcon = new RelativeLayout.LayoutParams(ScreenUtils.scale(40), ScreenUtils.scale(40));
        rlParamsSettingsIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParamsSettingsIcon.leftMargin = ScreenUtils.scale(4);
        btnSettingsIcon.setLayoutParams(rlParamsSettingsIcon);
        btnSettingsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_settings));

        TextView btnSettingsText = (TextView) findViewById(R.id.button_settings_text);
        RelativeLayout.LayoutParams rlParamsSettingsText = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rlParamsSettingsText.leftMargin = ScreenUtils.scale(5);
        rlParamsSettingsText.addRule(RelativeLayout.RIGHT_OF, R.id.button_settings_icon);
        btnSettingsText.setLayoutParams(rlParamsSettingsText);
        btnSettingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

        ImageView settingsDivider = new ImageView(this);
        RelativeLayout.LayoutParams rlParamsSettingsDivider = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        rlParamsSettingsDivider.addRule(RelativeLayout.LEFT_OF, R.id.button_settings);
        settingsDivider.setLayoutParams(rlParamsSettingsDivider);
        settingsDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
        headerInner.addView(settingsDivider);


        // edit button //

        RelativeLayout btnEdit = (RelativeLayout) findViewById(R.id.button_edit);

        RelativeLayout.LayoutParams rlParamsEdit = new RelativeLayout.LayoutParams(ScreenUtils.scale(110), ScreenUtils.scale(50));
        rlParamsEdit.addRule(RelativeLayout.LEFT_OF, R.id.button_settings);
        btnEdit.setLayoutParams(rlParamsEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditSelected();
            }
        });
        GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), btnEdit);

        ImageView btnEditIcon = (ImageView) findViewById(R.id.button_edit_icon);
        RelativeLayout.LayoutParams rlParamsEditIcon = new RelativeLayout.LayoutParams(ScreenUtils.scale(38), ScreenUtils.scale(38));
        rlParamsEditIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParamsEditIcon.leftMargin = ScreenUtils.scale(4);
        btnEditIcon.setLayoutParams(rlParamsEditIcon);
        btnEditIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_edit));

        TextView btnEditText = (TextView) findViewById(R.id.button_edit_text);
        RelativeLayout.LayoutParams rlParamsEditText = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rlParamsEditText.leftMargin = ScreenUtils.scale(5);
        rlParamsEditText.addRule(RelativeLayout.RIGHT_OF, R.id.button_edit_icon);
        btnEditText.setLayoutParams(rlParamsEditText);
        btnEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

        ImageView editDivider = new ImageView(this);
        RelativeLayout.LayoutParams rlParamsEditDivider = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        rlParamsEditDivider.addRule(RelativeLayout.LEFT_OF, R.id.button_edit);
        editDivider.setLayoutParams(rlParamsEditDivider);
        editDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
        headerInner.addView(editDivider);
    }

    /**
     * Rebuilds stories as the addNewStory tile followed by every story from getAllOrderedStories;
     * with no stories in the repository the list holds only the tile. It does not touch the
     * adapter, so callers must attach a new StoryAdapter, as onCreate and onNewStoryImageCreated
     * do.
     */
    private void initializeStoriesArray() {
        stories = new ArrayList<>();
        addNewStory = new StoryView(this, StoryView.NEW_STORY, "nova_prica");
        stories.add(addNewStory);

        ResourceLoader resourceLoader = application.getResourceLoader();
        for(Story story : storyRepository.getAllOrderedStories()) {
            stories.add(new StoryView(this, story, resourceLoader));
        }
    }

    /**
     * Toggles edit mode. When leaving it, the adapter's items no longer include addNewStory,
     * because startEditMode removed it, so position i is the i-th real story. Each story gets i as
     * its currentIndex and is updated. For example, a dragged order C, A, B stores C=0, A=1, B=2.
     * The tile is restored afterwards by stopEditMode.
     */
    private void onEditSelected() {
        if(gridView.isEditMode()) {
            final List currentStories = ((StoryAdapter) gridView.getAdapter()).getItems();

            for(int i = 0; i < currentStories.size(); i++) {
                Story story = ((StoryView) currentStories.get(i)).getStory();
                story.setCurrentIndex(i);
                storyRepository.update(story);
            }

            stopEditMode();
        } else {
            startEditMode();
        }
    }

    /**
     * On the first call, creates the dialog, closes it on outside touches, shows it, then copies
     * the shown window's attributes into lp and resizes it. On later calls the existing dialog
     * rereads its settings and is shown again with the size already set.
     */
    private void onSettingsSelected() {
        if(settingsDialog == null) {
            settingsDialog = new SettingsDialog(this);
            settingsDialog.setCanceledOnTouchOutside(true);
            settingsDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(settingsDialog.getWindow().getAttributes());
            // Width is the smaller of scale(600) and the screen width less 60. For example, if
            // scale(600) gives 900 on an 800-wide screen, the width is 740. Height is capped at
            // the full screen height.
            lp.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
            lp.height = Math.min(ScreenUtils.scale(650), Application.SCREEN_HEIGHT);
            settingsDialog.getWindow().setAttributes(lp);
        } else {
            settingsDialog.readSettings();
            settingsDialog.show();
        }
    }

    /**
     * Removes the item at index 0, which is addNewStory because both initializeStoriesArray and
     * stopEditMode put it first. The tile therefore cannot be dragged while editing, and the
     * adapter is told that edit mode is on.
     */
    public void startEditMode() {
        gridView.startEditMode();
        StoryAdapter adapter = (StoryAdapter) gridView.getAdapter();
        adapter.remove(adapter.getItem(0));

        adapter.setEditModeStarted(true);
    }

    /**
     * Rebuilds the adapter's list as addNewStory followed by the current items in their dragged
     * order, then reattaches the adapter so the grid redraws. It does not persist the order; only
     * onEditSelected writes currentIndex before calling it, so onBackPressed keeps the new order
     * on screen but not in the repository.
     */
    public void stopEditMode() {
        gridView.stopEditMode();
        StoryAdapter adapter = (StoryAdapter) gridView.getAdapter();

        List newList = new ArrayList<>();
        newList.add(addNewStory);
        newList.addAll(adapter.getItems());

        adapter.set(newList);
        gridView.setAdapter(adapter);

        adapter.setEditModeStarted(false);
    }

    /**
     * Override of onBackPressed, so that when we are in edit mode and Back button is pressed,
     * the edit mode is turned off and Back button's press is taken as cancel edit.
     */
    @Override
    public void onBackPressed() {
        if(gridView.isEditMode()) {
            stopEditMode();
        } else {
            // Otherwise, let activity handle the back button press
            super.onBackPressed();
        }
    }

    public void showNewStoryDialog() {
        // The dismiss listener is attached after show(); it still fires, because dismissal only
        // happens later through user action.
        final NewStoryDialog dialog = new NewStoryDialog(this);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // On dismiss without a created story, nothing changes. Otherwise the new story is
                // appended after the existing tiles, the adapter is reattached to redraw the grid,
                // and the image dialog opens for it.
                if(dialog.isStoryCreated()) {
                    /* Add the new story to StoryAdapter */
                    StoryAdapter adapter = (StoryAdapter) gridView.getAdapter();
                    adapter.add(new StoryView(StoryGallery1Activity.this, dialog.getStory(), application.getResourceLoader()));
                    gridView.setAdapter(adapter);

                    /* Start activity for result, so that we can get the result when user creates the story image */

                    showNewStoryImageDialog(dialog.getStory());
                }
            }
        });
    }

    /**
     * First removes any fragment tagged "dialog" in a transaction that is added to the back stack.
     * It then starts StoryImageDialogActivity for a result, passing the story and the number of
     * images it has at launch time, read from the image repository.
     */
    public void showNewStoryImageDialog(Story story) {
        // Remove any currently showing dialog fragment.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Commit the transaction.
        ft.commit();

        // Display the dialog activity for story image.
        Intent intent = new Intent(StoryGallery1Activity.this, StoryImageDialogActivity.class);
        intent.putExtra(Constants.STORY_OBJECT_INTENT_PARAM, story);
        intent.putExtra(Constants.STORY_IMAGES_COUNT_INTENT_PARAM, application.getStoryImageRepository().countImagesInStory(story));
        StoryGallery1Activity.this.startActivityForResult(intent, STORY_IMAGE_DIALOG_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are dropped before the request code is
        // checked.
        if (resultCode != RESULT_OK)
            return;

        switch(requestCode) {
            case STORY_IMAGE_DIALOG_REQUEST:
                onNewStoryImageCreated(data);
                break;

            default:
                break;
        }
    }

    /**
     * Returns early when no StoryImage came back. When the repository now counts exactly one image
     * for the story, the whole list and adapter are rebuilt from the repository. Later images
     * leave the grid as it is. It then asks whether to add another image; yes reopens
     * showNewStoryImageDialog for the same story, so images can be added in a loop until the user
     * answers no or closes the dialog.
     */
    private void onNewStoryImageCreated(Intent data) {
        if(data.getExtras().get(STORY_IMAGE_INTENT_PARAM) == null) // The user clicked on the close button
            return;

        final StoryImage storyImage = (StoryImage) data.getExtras().get(STORY_IMAGE_INTENT_PARAM);

        if(application.getStoryImageRepository().countImagesInStory(storyImage.getStory()) == 1) {
            // First image of the story was added, so reload all stories
            initializeStoriesArray();
            gridView.setAdapter(new StoryAdapter(this, stories, NUM_OF_COLUMNS));
        }

        /* Show dialog for adding another story image */
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.dialog_another_story_image_text)
                .setTitle(R.string.dialog_another_story_image_title);

        // The negative button has an empty handler, so answering no only closes the alert.
        builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User canceled the dialog
            }
        });
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showNewStoryImageDialog(storyImage.getStory());
            }
        });

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Opens TellAStoryActivity, passing the selected story as an extra.
     */
    @Override
    public void onStorySelect(Story story) {
        Intent intent = new Intent(this, TellAStoryActivity.class);
        intent.putExtra(Constants.STORY_OBJECT_INTENT_PARAM, story);
        startActivity(intent);
    }

    /**
     * Builds a LinearLayout holding two adjacent vertical lines, each scale(1) wide and full
     * height, in two different colours, dark first, then light.
     */
    private LinearLayout createDivider() {
        LinearLayout layout = new LinearLayout(this);
        View darkLine = new View(this);
        darkLine.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(1), LinearLayout.LayoutParams.MATCH_PARENT));
        darkLine.setBackgroundColor(Color.parseColor("#D79534"));
        View lightLine = new View(this);
        lightLine.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.scale(1), LinearLayout.LayoutParams.MATCH_PARENT));
        lightLine.setBackgroundColor(Color.parseColor("#DEA348"));
        layout.addView(darkLine);
        layout.addView(lightLine);
        return layout;
    }

}
