/*
 * Runs the "remove the odd one out" game screen for one story. It takes the Story passed in the
 * launching intent and reloads it from the database. It shuffles that story's images, picks random
 * images from another randomly chosen story, and hands both lists to a RemoveOddOneOutAdapter on a
 * paged drag-and-drop grid. The congratulations dialog either reloads fresh lists and rebuilds the
 * grid behind a fade-out and fade-in, or closes the screen. A tutorial dialog opens while its
 * setting is enabled, and dismissing it stores false under the tutorial preference key.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.adapter.RemoveOddOneOutAdapter;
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
import java.util.Collections;
import java.util.List;

public class RemoveOddOneOutActivity extends Activity {

    private PagedDragDropGrid pagedGridView;
    private Story selectedStory;
    private Application application;
    /**
     * Images from a story other than selectedStory, chosen at random by the image repository;
     * replaced on every refreshDAO call.
     */
    private List<StoryImage> otherStoryImages;
    /**
     * The selected story's own images in shuffled order; like otherStoryImages, it is only seen by
     * a grid after a new adapter is built from it.
     */
    private List<StoryImage> originalStoryImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Get rid of title bar and make full screen. */
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires requestWindowFeature to be called before setContentView, otherwise it
        // throws, so this order must be kept.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Set layout for view
        setContentView(R.layout.activity_remove_odd_one_out);
        ScreenUtils.overrideFonts(this, findViewById(android.R.id.content));
        application = (Application) getApplication();

        ApplicationSettings.setBackgroundColor(application.getSettings(), findViewById(R.id.grid));

        // The rest of onCreate relies on a Story arriving here, since refreshDAO and styleHeader
        // both dereference selectedStory.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedStory = (Story) extras.get(Constants.STORY_OBJECT_INTENT_PARAM);
        }

        // Must run before the adapter is created below, because it fills the two lists the adapter
        // receives.
        refreshDAO();

        styleHeader();
        pagedGridView = (PagedDragDropGrid) findViewById(R.id.grid);
        pagedGridView.setAdapter(new RemoveOddOneOutAdapter(this, pagedGridView, originalStoryImages, otherStoryImages));

        if(application.getSettings().isRemoveOddOneOutTutorialEnabled()){
            openTutorial();
        }
    }

    /**
     * Refreshes the story row so its image collection is current, then rebuilds both image lists;
     * an SQLException is only logged, and loading continues from whatever the story object already
     * holds.
     */
    private void refreshDAO() {
        try {
            application.getStoryRepository().getStoryDao().refresh(selectedStory);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(this.getLocalClassName(), e.getMessage());
        }

        //Load data from db
        originalStoryImages = selectedStory.getStoryImagesAsList();
        // Shuffling here means every call, including a replay, gives the player a new arrangement
        // of the story's images.
        Collections.shuffle(originalStoryImages);
        // The other story is chosen with selectedStory excluded, so the two lists come from
        // different stories.
        Story otherStory = application.getStoryRepository().getRandomStoryExcept(selectedStory);
        otherStoryImages = application.getStoryImageRepository().getRandomImagesForStory(otherStory);
    }

    public void openCongratsDialog() {
        CongratsDialog congratsDialog = new CongratsDialog(RemoveOddOneOutActivity.this);
        // Not cancelable, so the dialog can only close through one of its actions; actions other
        // than REPLAY and BACK do nothing here.
        congratsDialog.setCancelable(false);
        //Create class with interface
        //and create listener
        congratsDialog.setOnDialogActionListener(new CongratsDialog.OnDialogActionListener() {
            public void onClose(CongratsDialog.OnAction action) {
                if (CongratsDialog.OnAction.REPLAY == action) {

                    // Reloads before the animation starts so that onAnimationEnd already has the
                    // new lists when it builds the replacement adapter.
                    refreshDAO();

                    Animation animation = AnimationFactory.fadeOutAnimation(600, 0);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            pagedGridView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hides the grid and clears its old cell views so the new adapter
                            // starts from an empty grid rather than adding to the previous round.
                            pagedGridView.setVisibility(View.GONE);
                            pagedGridView.getGrid().removeAllViews();
                            pagedGridView.setAdapter(new RemoveOddOneOutAdapter(RemoveOddOneOutActivity.this, pagedGridView, originalStoryImages, otherStoryImages));
                            // Alpha is set to 0 before the grid is made visible, so the following
                            // animate() fades it in over 600 ms instead of it appearing at full
                            // opacity.
                            pagedGridView.setAlpha(0);
                            pagedGridView.setVisibility(View.VISIBLE);
                            pagedGridView.animate()
                                    .alpha(1)
                                    .setDuration(600);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    pagedGridView.startAnimation(animation);

                } else if (CongratsDialog.OnAction.BACK == action) {
                    RemoveOddOneOutActivity.this.finish();
                }
            }
        });
        congratsDialog.show();
        // The dialog's current window attributes are copied and only width and height are
        // overridden, so other window settings are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(congratsDialog.getWindow().getAttributes());

        // Width is the scaled design size capped at the screen width minus 60 px; for example, if
        // scale(783) returned 900 on an 800 px wide screen, the width would be min(900, 740) =
        // 740.
        layoutParams.width = Math.min(ScreenUtils.scale(783), Application.SCREEN_WIDTH - 60);
        // Height is the scaled design size capped at the full screen height, with no margin.
        layoutParams.height = Math.min(ScreenUtils.scale(655), Application.SCREEN_HEIGHT);

        congratsDialog.getWindow().setAttributes(layoutParams);
    }

    private void openTutorial(){
        new TutorialDialog(this, getResources().getString(R.string.tutorial_remove), tutorialDialogOnDismissListener).show();
    }

    /**
     * Runs whenever the tutorial dialog is dismissed and writes false for the tutorial key; commit
     * writes synchronously on the calling thread.
     */
    private DialogInterface.OnDismissListener tutorialDialogOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            SharedPreferences.Editor editor = application.getSharedPreferences().edit();
            editor.putBoolean(Constants.SETTINGS_REMOVE_ODD_ONE_OUT_TUTORIAL, false);
            editor.commit();
        }
    };

    /**
     * Sizes and styles the header views in code with scaled pixel values; it reads selectedStory's
     * name, so it must run after the story is loaded.
     */
    private void styleHeader() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);

        LinearLayout.LayoutParams headerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ScreenUtils.scale(49));
        headerLayout.setLayoutParams(headerLayoutParam);

        Bitmap headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nav_header);
        BitmapDrawable drawable = new BitmapDrawable(headerBitmap);
        // Only the horizontal tile mode is set, so the header bitmap repeats across the header's
        // width.
        drawable.setTileModeX(Shader.TileMode.REPEAT);

        headerLayout.setBackgroundDrawable(drawable);

        RelativeLayout headerInner = (RelativeLayout) findViewById(R.id.header_inner);
        RelativeLayout.LayoutParams headerInnerLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, ScreenUtils.scale(47));
        headerInner.setLayoutParams(headerInnerLayoutParam);

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TITLE_SIZE));
        // The title shows the localized screen title, then a colon, then the story name.
        headerTitle.setText(getResources().getString(R.string.title_remove_odd_one_out) + ": " + selectedStory.getName());

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.button_back);
        RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(140), ScreenUtils.scale(50));
        backButton.setLayoutParams(backButtonLayoutParams);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the screen directly, just like the BACK action of the
                // congratulations dialog.
                finish();
            }
        });

        // Applied after the click listener is set on the back button.
        GraphicsUtils.styleHeaderButtonsDependingOnState(getBaseContext(), backButton);


        ImageView backButtonImage = (ImageView) findViewById(R.id.button_back_icon);
        RelativeLayout.LayoutParams backButtonImageParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(44), ScreenUtils.scale(31));
        backButtonImageParams.topMargin = ScreenUtils.scale(7);
        backButtonImageParams.leftMargin = ScreenUtils.scale(10);

        backButtonImage.setLayoutParams(backButtonImageParams);
        backButtonImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_back_3));

        TextView backButtonText = (TextView) findViewById(R.id.button_back_text);
        RelativeLayout.LayoutParams backButtonTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
        backButtonTextParams.leftMargin = ScreenUtils.scale(8);
        // Places the label to the right of the back icon, with a scaled 8 px gap.
        backButtonTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_back_icon);
        backButtonText.setLayoutParams(backButtonTextParams);
        backButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.HEADER_TEXT_SIZE));


        // Each call adds a new divider view to headerInner, placed to the right of the back
        // button; styleHeader is only called once, from onCreate.
        final ImageView divider = new ImageView(this);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        dividerParams.addRule(RelativeLayout.RIGHT_OF, R.id.button_back);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_header_divider));

        headerInner.addView(divider);

    }
}
