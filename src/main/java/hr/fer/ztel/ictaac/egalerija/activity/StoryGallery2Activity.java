/*
 * Shows a three-column grid of only those stories that already have at least one image, in
 * repository order, and opens ArrangeStoryActivity for the one selected. onCreate styles a header
 * with back and settings buttons, fills stories once, and hands the list to a StoryAdapter on the
 * DynamicGridView. The code here never starts the grid's edit mode and handles no activity
 * results, so the list stays as it was built in onCreate while the activity lives.
 */
package hr.fer.ztel.ictaac.egalerija.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryRepository;
import hr.fer.ztel.ictaac.egalerija.dialog.SettingsDialog;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * AKTIVNOST ZA PRIKAZ GALERIJE PRIČA KOJE IMAJU BAREM JEDNU SLIKU
 */
public class StoryGallery2Activity extends Activity implements IStoryGalleryActivity {

    /**
     * Cast of getApplication(); supplies the story repository, the resource loader and the screen
     * size for the settings dialog.
     */
    private Application application;
    private StoryRepository storyRepository;

    /**
     * Column count passed to the StoryAdapter in onCreate.
     */
    private static final Integer NUM_OF_COLUMNS = 3;

    /**
     * Stories that have at least one image, in getAllOrderedStories order; filled only by
     * initializeStoriesArray.
     */
    private List<StoryView> stories;

    private DynamicGridView gridView;

    /**
     * Created on the first settings click and reused afterwards.
     */
    private SettingsDialog settingsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come before setContentView, or the framework throws once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_story_gallery_2);

        styleHeader();

        this.application = (Application) getApplication();
        this.storyRepository = application.getStoryRepository();

        initializeStoriesArray();

        gridView = (DynamicGridView) findViewById(R.id.grid);
        gridView.setAdapter(new StoryAdapter(this, stories, NUM_OF_COLUMNS));

        gridView.setHorizontalSpacing(ScreenUtils.scale(40));
        gridView.setVerticalSpacing(ScreenUtils.scale(40));
        gridView.setPadding(ScreenUtils.scale(20), 0, ScreenUtils.scale(20), ScreenUtils.scale(20));

    }

    /**
     * Sizes and wires the header from the layout: a horizontally tiled background, the title size,
     * a back button that calls finish(), and a settings button that calls onSettingsSelected. Each
     * button has an icon, a text and a divider view created here and added to headerInner. There
     * is no edit button.
     */
    private void styleHeader() {

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(49)));

        final Bitmap headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nav_header);
        BitmapDrawable bgrDrawable = new BitmapDrawable(headerBitmap);
        // Repeating the bitmap horizontally lets it cover any header width.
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
        // The label is placed right of the icon, so icon margins shift the text too.
        rlParamsBackText.addRule(RelativeLayout.RIGHT_OF, R.id.button_back_icon);
        btnBackText.setLayoutParams(rlParamsBackText);
        btnBackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));

        ImageView backDivider = new ImageView(this);
        RelativeLayout.LayoutParams rlParamsBackDivider = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        rlParamsBackDivider.addRule(RelativeLayout.RIGHT_OF, R.id.button_back);
        backDivider.setLayoutParams(rlParamsBackDivider);
        backDivider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));
        headerInner.addView(backDivider);

        RelativeLayout btnSettings = (RelativeLayout) findViewById(R.id.button_settings);

        RelativeLayout.LayoutParams rlParamsSettings = new RelativeLayout.LayoutParams(ScreenUtils.scale(140), ScreenUtils.scale(50));
        // Settings is pinned to the right edge, and its divider is placed LEFT_OF it.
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
    }

    /**
     * Skips every story whose getStoryImages list is empty. For example, stories A with 2 images,
     * B with 0 and C with 1 give the list A, C. An empty repository, or one in which no story has
     * images, gives an empty grid. Called only from onCreate, so stories that gain images later
     * appear only when the activity is created again.
     */
    private void initializeStoriesArray() {
        stories = new ArrayList<>();

        ResourceLoader resourceLoader = application.getResourceLoader();
        for(Story story : storyRepository.getAllOrderedStories()) {
            // If story has no images created yet, skip it
            if(story.getStoryImages().size() == 0) {
                continue;
            }

            // Story is created, include it in gallery
            stories.add(new StoryView(this, story, resourceLoader));
        }
    }

    /**
     * First call creates and shows the dialog, closes it on outside touches, then resizes the
     * shown window from a copy of its attributes. Later calls reread the settings and show the
     * same dialog.
     */
    private void onSettingsSelected() {
        if(settingsDialog == null) {
            settingsDialog = new SettingsDialog(this);
            settingsDialog.setCanceledOnTouchOutside(true);
            settingsDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(settingsDialog.getWindow().getAttributes());
            // Width is the smaller of scale(600) and the screen width less 60; height is capped at
            // the screen height. For example, if scale(650) gives 975 on a 900-high screen, the
            // height is 900.
            lp.width = Math.min(ScreenUtils.scale(600), Application.SCREEN_WIDTH - 60);
            lp.height = Math.min(ScreenUtils.scale(650), Application.SCREEN_HEIGHT);
            settingsDialog.getWindow().setAttributes(lp);
        } else {
            settingsDialog.readSettings();
            settingsDialog.show();
        }
    }

    /**
     * Opens ArrangeStoryActivity for the chosen story, passing it as an extra.
     */
    @Override
    public void onStorySelect(Story story) {
        Intent intent = new Intent(this, ArrangeStoryActivity.class);
        intent.putExtra(Constants.STORY_OBJECT_INTENT_PARAM, story);
        startActivity(intent);
    }

}
