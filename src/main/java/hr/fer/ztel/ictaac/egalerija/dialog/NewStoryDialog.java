/*
 * Shows a dialog where the user types a story title and presses a create button, which returns the
 * story with that title. If no story has that title, a new one is saved to the story repository
 * with the next free index. onCreate inflates the layout, sizes each view through
 * ScreenUtils.scale and wires the listeners; styleHeaderAndButtons builds the header bar with its
 * close button. The two buttons end the dialog in opposite ways: create sets isStoryCreated to
 * true and close sets it to false. isStoryCreated and getStory then expose the outcome after
 * dismissal.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.dao.model.Story;
import hr.fer.ztel.ictaac.egalerija.dao.repository.StoryRepository;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

/**
 * This class opens Dialog for creating new Story.
 */
public class NewStoryDialog extends Dialog {

    /**
     * The instance of {@link EditText} {@link View} for story title.
     */
    private EditText storyTitleInputField;

    /**
     * The instance of {@link Button} {@link View} for creating new story.
     */
    private Button createButton;

    /**
     * Tells whether new story is created or not.
     */
    private boolean isStoryCreated;

    /**
     * The instance of {@link Application} class.
     */
    private Application application;

    /**
     * The instance of {@link Story} for created story.
     */
    private Story story;

    /**
     * Kept from the constructor because onCreate needs it later, both to reach the Application and
     * to build the green button drawable.
     */
    private Context context;

    /**
     * Constructor.
     *
     * @param context - the instance of {@link Context}
     */
    public NewStoryDialog(Context context) {
        super(context, R.style.RoundedDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the drawable set on rootContainer below be the only visible
        // background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the soft keyboard closed when the dialog first appears, even though the title
        // field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_new_story);

        // The cast requires the application context to be this app's Application subclass; any
        // other type throws ClassCastException here.
        application = (Application) context.getApplicationContext();

        RelativeLayout rootContainer = findViewById(R.id.rootContainer);
        rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());

        FrameLayout.LayoutParams rootContainerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootContainerParams.topMargin = ScreenUtils.scale(30);
        rootContainerParams.bottomMargin = ScreenUtils.scale(30);
        rootContainer.setLayoutParams(rootContainerParams);

        // The header is styled first and is 50 units tall. The title wrapper's top margin of 50
        // therefore starts the content just below it. Its bottom margin of 70 leaves room for the
        // 60-unit create button pinned to the bottom, plus a gap of 10 (all values before
        // scaling).
        styleHeaderAndButtons();
        RelativeLayout titleWrapper = findViewById(R.id.title_wrapper);

        RelativeLayout.LayoutParams titleWrapperParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleWrapperParams.topMargin = ScreenUtils.scale(50);
        titleWrapperParams.bottomMargin = ScreenUtils.scale(70);
        titleWrapper.setLayoutParams(titleWrapperParams);

        TextView heading = findViewById(R.id.heading);

        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headingParams.bottomMargin = ScreenUtils.scale(20);
        heading.setLayoutParams(headingParams);

        heading.setTypeface(Application.FONT_SEMI_BOLD);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(25));

        storyTitleInputField = findViewById(R.id.story_edit_text_title);

        LinearLayout.LayoutParams storyTitleInputFieldParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        storyTitleInputFieldParams.leftMargin = ScreenUtils.scale(50);
        storyTitleInputFieldParams.rightMargin = ScreenUtils.scale(50);
        storyTitleInputField.setLayoutParams(storyTitleInputFieldParams);

        storyTitleInputField.setTypeface(Application.FONT_REGULAR);
        storyTitleInputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
        storyTitleInputField.setBackgroundDrawable(GraphicsUtils.createEditTextBorderDrawable());
        // createButton is only assigned further down. The watcher reads it only when the text
        // changes, and by then this method has finished setting it.
        storyTitleInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables CREATE STORY button only if the story title EditText field is not empty,
                // otherwise it disables it.
                if (editable.toString().length() == 0) {
                    // Only an empty string disables the button. A title made only of spaces has a
                    // length above zero, so it still enables it.
                    createButton.setEnabled(false);
                } else {
                    createButton.setEnabled(true);
                }
            }
        });

        createButton = findViewById(R.id.button_create);

        RelativeLayout.LayoutParams createButtonParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(60));
        // Pins the full-width, 60-unit button to the bottom of its RelativeLayout parent, inside
        // the space the title wrapper's bottom margin leaves free.
        createButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        createButton.setLayoutParams(createButtonParams);

        createButton.setTypeface(Application.FONT_REGULAR);
        createButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
        createButton.setPadding(0, 0, 0, 0);
        createButton.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(context));
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The title is first looked up, so pressing create with an existing title reuses
            	// that Story and saves nothing new. isStoryCreated is still set to true in that
            	// case.
            	StoryRepository storyRepository = application.getStoryRepository();
            	String storyTitle = storyTitleInputField.getText().toString();
            	story = storyRepository.findByTitle(storyTitle);

            	if (story == null) {
            		// The new story goes after the current highest index. For example, if the
            		// largest stored index is 4, the story is created with index 5.
            		Integer maxIndex = storyRepository.findMaxIndex();
                	story = new Story(storyTitle, maxIndex + 1);
                	storyRepository.create(story);
            	}

            	// The flag is recorded before dismiss(), so the outcome is already set when the
            	// dialog closes.
            	isStoryCreated = true;
                dismiss();
            }
        });
    }

    /**
     * Returns the instance of created {@link Story}.
     * @return
     *         the instance of created {@link Story}
     */
    public Story getStory() {
    	// Stays null until the create button has been pressed. The close button leaves this field
    	// unchanged.
    	return story;
    }
    
    /**
     * Returns whether {@link Story} is created or not.
     * @return
     * 		   whether {@link Story} is created or not
     */
    public boolean isStoryCreated() {
    	// True only after the create button was pressed. The close button resets it to false.
    	return isStoryCreated;
    }
    
    /**
     * Initialises title of dialog and buttons.
     */
    private void styleHeaderAndButtons() {
    	// The header is 50 units tall, and the close button (120 by 50) is aligned to its right
    	// edge. Inside the button the 28-unit icon sits at left 6, ending at 34, so the text
    	// starting at left 40 clears it by 6 units.
    	RelativeLayout header = findViewById(R.id.header);
    	RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50));
    	header.setLayoutParams(headerLayoutParams);
    	header.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(getContext()));
    	
    	TextView headerTitle = findViewById(R.id.header_title);
    	headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
    	headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
    	
    	RelativeLayout close = findViewById(R.id.button_close);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(120),
                ScreenUtils.scale(50));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(closeParams);
        // Closing marks the dialog as not having produced a story, then dismisses it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	isStoryCreated = false;
                dismiss();
            }
        });
        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(getContext(), close, false);

        ImageView closeIcon = findViewById(R.id.button_close_icon);
        RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(28),
                ScreenUtils.scale(28));
        closeIconParams.leftMargin = ScreenUtils.scale(6);
        closeIconParams.topMargin = ScreenUtils.scale(10);
        closeIcon.setLayoutParams(closeIconParams);
        closeIcon.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_close));

        TextView closeText = findViewById(R.id.button_close_text);
        RelativeLayout.LayoutParams closeTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeTextParams.leftMargin = ScreenUtils.scale(40);
        closeText.setLayoutParams(closeTextParams);
        closeText.setTypeface(Application.FONT_SEMI_BOLD);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        // The divider is created in code and positioned with LEFT_OF R.id.button_close. This only
        // works because header is a RelativeLayout that directly contains the close button.
        ImageView divider = new ImageView(this.getContext());
        RelativeLayout.LayoutParams headerDividerLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(3), ScreenUtils.scale(47));
        headerDividerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
        divider.setLayoutParams(headerDividerLayoutParams);
        divider.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.nav_header_divider));

        header.addView(divider);
    }
}
