/*
 * Shows a modal colour chooser whose layout is sized in code through scale(). The dialog holds one
 * current colour, selectedColor. It starts from the constructor argument and is updated by the
 * ColorPicker wheel through onColorChanged and by the black and white shortcut buttons. Every
 * change restyles the two shortcut buttons and repaints the dialog background in that colour.
 * Nothing reaches the caller until Save or the optional default button is pressed. Each then hands
 * one colour to OnColorSelectedListener and dismisses the dialog, while Close dismisses it without
 * calling the listener.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.components.ColorPicker;
import hr.fer.ztel.ictaac.egalerija.util.ColorUtils;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;

import static hr.fer.ztel.ictaac.egalerija.util.ScreenUtils.scale;

public class ColorPickerDialog extends Dialog implements ColorPicker.OnColorChangedListener {

    private final OnColorSelectedListener onColorSelectedListener;
    private RelativeLayout rootContainer;

    private String title;
    private int selectedColor;
    private boolean showDefaultButton;
    private boolean showRemoveBorderButton;

    private ColorPicker colorPicker;
    private ImageButton blackButton;
    private ImageButton whiteButton;

    /**
     * Both colours are read from resources in onCreate. selectedBorderColor must be loaded before
     * the first button restyle, or the highlight border would use 0.
     */
    private int transparentColor;
    private int selectedBorderColor;

    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // All clickable views share this one listener and are told apart by view id.
            switch (view.getId()) {

                case R.id.button_close:
                    dismiss();
                    break;

                case R.id.button_default_bg:
                    // The default button has two meanings. In remove-border mode it reports a
                    // fully transparent colour, otherwise plain white.
                    if (showRemoveBorderButton) {
                        onColorSelectedListener.onColorSelected(Color.TRANSPARENT);
                    } else {
                        onColorSelectedListener.onColorSelected(Color.WHITE);
                    }
                    dismiss();
                    break;

                case R.id.button_save:
                    onColorSelectedListener.onColorSelected(selectedColor);
                    dismiss();
                    break;

                // onColorChanged first copies the picker's colour into selectedColor, so the
                // explicit assignment must come after it for black to be the value that Save
                // reports.
                case R.id.button_black:
                    onColorChanged(Color.BLACK);
                    selectedColor = Color.BLACK;
                    break;

                case R.id.button_white:
                    // The picker is moved to white as well, after selectedColor has already been
                    // set to white.
                    onColorChanged(Color.WHITE);
                    selectedColor = Color.WHITE;
                    colorPicker.setColor(Color.WHITE);
                    break;
            }
        }
    };

    /**
     * Only stores the arguments, because the views do not exist until onCreate inflates the
     * layout.
     */
    public ColorPickerDialog(Context context, String title, int selectedColor,
                             boolean showDefaultButton,
                             boolean showRemoveBorderButton, OnColorSelectedListener onColorSelectedListener) {
        super(context, R.style.RoundedDialogStyle);
        this.title = title;
        this.selectedColor = selectedColor;
        this.showDefaultButton = showDefaultButton;
        this.showRemoveBorderButton = showRemoveBorderButton;
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the rounded drawables set on rootContainer
        // show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_color_picker);

        TextView colorPickerTitleTV = (TextView) findViewById(R.id.color_picker_title);
        colorPickerTitleTV.setText(title);
        transparentColor = getContext().getResources().getColor(R.color.transparent);
        selectedBorderColor = getContext().getResources().getColor(R.color.color_selection_color);

        rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
        rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
        // The root fills the dialog, but its scaled 30 top and bottom margins keep it off the
        // screen edges.
        FrameLayout.LayoutParams dialogRootContainerLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogRootContainerLP.topMargin = scale(30);
        dialogRootContainerLP.bottomMargin = scale(30);
        rootContainer.setLayoutParams(dialogRootContainerLP);

        LinearLayout colorButtonContainer = (LinearLayout) findViewById(R.id.colors_row);
        RelativeLayout.LayoutParams rowButtonContainerLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(50));
        // Rows are stacked through RelativeLayout rules: the colour row sits below the header, the
        // picker wrapper below the colour row, and the buttons row at the bottom.
        rowButtonContainerLP.addRule(RelativeLayout.BELOW, R.id.header);
        rowButtonContainerLP.topMargin = scale(20);
        colorButtonContainer.setLayoutParams(rowButtonContainerLP);

        blackButton = (ImageButton) findViewById(R.id.button_black);
        blackButton.setOnClickListener(onButtonClickListener);
        LinearLayout.LayoutParams blackBtnLP = new LinearLayout.LayoutParams(scale(145), scale(50));
        blackBtnLP.leftMargin = scale(30);
        blackButton.setLayoutParams(blackBtnLP);
        // Each shortcut button is drawn as a swatch of its colour with a 1-pixel gray border.
        // changeColorButtonStyleOnColorSelect later thickens the border of the selected one.
        blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black),
                1, getColor(R.color.gray), 0));

        whiteButton = (ImageButton) findViewById(R.id.button_white);
        whiteButton.setOnClickListener(onButtonClickListener);
        LinearLayout.LayoutParams whiteBtnLP = new LinearLayout.LayoutParams(scale(145), scale(50));
        whiteBtnLP.leftMargin = scale(10);
        whiteButton.setLayoutParams(whiteBtnLP);
        whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white),
                1, getColor(R.color.gray), 0));

        RelativeLayout colorPickerContainer = (RelativeLayout) findViewById(R.id.color_picker_wrapper);
        RelativeLayout.LayoutParams colorPickerContainerLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        colorPickerContainerLP.topMargin = scale(20);
        colorPickerContainerLP.addRule(RelativeLayout.BELOW, R.id.colors_row);
        colorPickerContainer.setLayoutParams(colorPickerContainerLP);

        colorPicker = (ColorPicker) findViewById(R.id.color_picker);
        RelativeLayout.LayoutParams colorPickerLP = new RelativeLayout.LayoutParams(scale(298), scale(298));
        colorPickerLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorPicker.setLayoutParams(colorPickerLP);
        // The dialog registers itself as listener, so dragging on the wheel ends in
        // onColorChanged.
        colorPicker.setOnColorChangedListener(this);

        // When the starting colour is black, the wheel is put on white instead. selectedColor
        // stays black, so Save without changes still reports black, and the black button is still
        // highlighted by the call at the end of onCreate.
        if (ColorUtils.hexStringFromColor(selectedColor).equals("#000000")) {
            colorPicker.setColor(Color.WHITE);
        } else {
            colorPicker.setColor(selectedColor);
        }

        styleHeaderAndButtons();

        LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.buttons_row);
        RelativeLayout.LayoutParams buttonsContainerLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(70));
        buttonsContainerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsContainer.setLayoutParams(buttonsContainerLP);

        Button saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(scale(250), scale(50)));
        saveButton.setOnClickListener(onButtonClickListener);
        saveButton.setTypeface(Application.FONT_SEMI_BOLD);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
        GraphicsUtils.setDrawablesForButton(getContext(), saveButton, R.drawable.settings_boje_button,
                R.drawable.settings_boje_button_pressed);

        // The default button is configured and made visible only if one of the two flags is set.
        // The remove-border flag also replaces its label.
        if (showDefaultButton || showRemoveBorderButton) {
            Button defaultButton = (Button) findViewById(R.id.button_default_bg);
            LinearLayout.LayoutParams defaultButtonLP = new LinearLayout.LayoutParams(scale(250), scale(50));
            defaultButtonLP.leftMargin = scale(50);
            defaultButton.setLayoutParams(defaultButtonLP);
            defaultButton.setOnClickListener(onButtonClickListener);
            defaultButton.setVisibility(View.VISIBLE);
            defaultButton.setTypeface(Application.FONT_SEMI_BOLD);
            defaultButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
            GraphicsUtils.setDrawablesForButton(getContext(), defaultButton, R.drawable.ok_button, R.drawable.ok_button_pressed);
            if (showRemoveBorderButton) {
                defaultButton.setText(getContext().getString(R.string.settings_btn_remove_border));
            }
        }

        // This must run after blackButton, whiteButton and selectedBorderColor have been assigned,
        // since it restyles both buttons with that border colour.
        changeColorButtonStyleOnColorSelect(selectedColor);
    }

    @Override
    public void onColorChanged(int color) {
        // selectedColor is taken from the picker, while styling and background use the color
        // argument. When a shortcut button calls this, the caller overwrites selectedColor
        // afterwards.
        selectedColor = colorPicker.getColor();
        changeColorButtonStyleOnColorSelect(color);
        changeDialogBackground(color);
    }

    private void changeDialogBackground(int color) {
        // This replaces the neutral background from onCreate with one filled in the chosen colour,
        // keeping the scaled corner radius.
        rootContainer.setBackgroundDrawable(GraphicsUtils.getRoundedDrawableWithColor(color, scale(Constants.DIALOG_CORNER_RADIUS)));
    }

    private void styleHeaderAndButtons() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams headerLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(50));
        header.setLayoutParams(headerLP);
        header.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(getContext()));

        TextView title = (TextView) findViewById(R.id.color_picker_title);
        title.setTypeface(Application.FONT_SEMI_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(Constants.DIALOG_TITLE_SIZE));

        RelativeLayout btn = (RelativeLayout) findViewById(R.id.button_close);
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(scale(120), scale(50));
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn.setLayoutParams(btnLayoutParams);
        btn.setOnClickListener(onButtonClickListener);
        GraphicsUtils.styleHeaderButtonsDependingOnStateAndPosition(getContext(), btn, false);

        ImageView buttonIcon = (ImageView) findViewById(R.id.button_close_icon);
        RelativeLayout.LayoutParams buttonIconLayoutParams = new RelativeLayout.LayoutParams(scale(28), scale(28));
        buttonIconLayoutParams.leftMargin = scale(6);
        buttonIconLayoutParams.topMargin = scale(10);
        buttonIcon.setLayoutParams(buttonIconLayoutParams);
        buttonIcon.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.icon_close));

        TextView buttonText = (TextView) findViewById(R.id.button_close_text);
        RelativeLayout.LayoutParams buttonTextLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A left margin of 40 places the text just past the icon, which ends at 6 + 28 = 34.
        buttonTextLayoutParams.leftMargin = scale(40);
        buttonText.setLayoutParams(buttonTextLayoutParams);
        buttonText.setTypeface(Application.FONT_SEMI_BOLD);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(Constants.DIALOG_BUTTON_TEXT_SIZE));

        // The 3-pixel divider is created in code and placed left of the close button in the
        // header. It is added on every onCreate.
        ImageView divider = new ImageView(getContext());
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(scale(3), scale(47));
        dividerParams.addRule(RelativeLayout.LEFT_OF, R.id.button_close);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.nav_header_divider));
        header.addView(divider);
    }

    private int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    private void changeColorButtonStyleOnColorSelect(int color) {
        // Both buttons are first reset to the plain 1-pixel gray style, so a colour that is
        // neither pure black nor pure white leaves neither button highlighted.
        blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black),
                1, getColor(R.color.gray), 0));
        whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white),
                1, getColor(R.color.gray), 0));

        String hexValue = ColorUtils.hexStringFromColor(color);
        // Only an exact match counts. A colour one step off black gives another hex string and
        // gets no highlight. A match draws a 2-pixel selection border on that button.
        if (hexValue.equals("#000000")) {
            blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black),
                    2, selectedBorderColor, 0));
            whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white),
                    1, getColor(R.color.gray), 0));
        } else if (hexValue.equals("#FFFFFF")) {
            blackButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.black),
                    1, getColor(R.color.gray), 0));
            whiteButton.setBackgroundDrawable(GraphicsUtils.createBorderDrawable(getColor(R.color.white),
                    2, selectedBorderColor, 0));
        }
    }

    /**
     * Receives the single colour chosen with Save or the default button. It is called once, right
     * before the dialog dismisses itself.
     */
    public interface OnColorSelectedListener {

        public void onColorSelected(int color);

    }
}
