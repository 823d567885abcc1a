/*
 * Shows a given text above an OK button in a full-screen translucent dialog. The button dismisses
 * it, and the dismiss listener passed to the constructor then runs.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

public class TutorialDialog extends Dialog {
    
    /**
     * Set in the constructor and put into the text view in onCreate, so it must be given before
     * the dialog is shown.
     */
    private String text;
    
    public TutorialDialog(Context context, String text, DialogInterface.OnDismissListener dismissListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.text = text;
        // Registered here so that any dismissal, whether by the OK button or by the back key,
        // reaches the caller.
        setOnDismissListener(dismissListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android does not accept window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tutorial);
        
        TextView textView = (TextView) findViewById(R.id.text);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The wide side margins of 160 scaled units keep the text in a centred column.
        textParams.setMargins(ScreenUtils.scale(160), ScreenUtils.scale(70), ScreenUtils.scale(160), ScreenUtils.scale(100));
        textView.setLayoutParams(textParams);
        textView.setText(text);
        textView.setTypeface(Application.FONT_REGULAR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(35));
        
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(200), ScreenUtils.scale(53));
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchoring the button below the text makes its position follow the height of the wrapped
        // text.
        btnParams.addRule(RelativeLayout.BELOW, R.id.text);
        btnParams.setMargins(0, 0, 0, 0);
        btnOk.setLayoutParams(btnParams);
        btnOk.setTypeface(Application.FONT_REGULAR);
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(21));
        GraphicsUtils.setDrawablesForButton(getContext(), btnOk, R.drawable.button_ok_normal, R.drawable.button_ok_pressed);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialDialog.this.dismiss();
            }
        });
    }

}
