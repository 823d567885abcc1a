/*
 * Builds the first step of a multi-tab flow, where the user names an image: it inflates a layout,
 * sizes each view in pixels through ScreenUtils.scale, and shows the label and bitmap of the
 * shared TabData. onCreateView casts the hosting activity to OnTabStatusChangeListener and
 * OnTabDataChangeListener, so the activity must implement both. Every text edit enables or
 * disables the next button and the sound tab, depending on whether the text is empty, and writes
 * the text back into TabData before reporting it. changeTabData may come before or after the view
 * exists; it always stores the data but refreshes views only once they are created.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

/**
 * Fragment which represents the first tab (giving an image the label/name).
 */
public class TabFragmentLabel extends Fragment implements TabFragment {

	private EditText labelEditText;
	private ImageView thumbImageView;
	private Button nextButton;
	/**
	 * Shared with the other tabs through the listeners; null until changeTabData supplies it, and
	 * the text watcher changes it in place.
	 */
	private TabData tabData;
	private OnTabStatusChangeListener onTabStatusChangeListener;
	private OnTabDataChangeListener onTabDataChangeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment shows no UI; the view fields stay null, so changeTabData
		// only stores the data.
		if (container == null) {
			return null;
		}

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater
				.inflate(R.layout.tab_label_content, container, false);

		TextView labelTitle = (TextView) rootView
				.findViewById(R.id.tab_label_title);
		RelativeLayout.LayoutParams labelLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labelLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		labelLayout.topMargin = ScreenUtils.scale(12);
		labelTitle.setLayoutParams(labelLayout);
		labelTitle.setTypeface(Application.FONT_SEMI_BOLD);
		// The size is already scaled to pixels, so COMPLEX_UNIT_PX keeps it from being scaled
		// again by screen density.
		labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenUtils.scale(25));

		RelativeLayout tabLabelContainer = (RelativeLayout) rootView
				.findViewById(R.id.tab_label_container);
		RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containerLayout.topMargin = ScreenUtils.scale(40);
		containerLayout.bottomMargin = ScreenUtils.scale(60);
		tabLabelContainer.setLayoutParams(containerLayout);

		// Both casts throw ClassCastException if the activity does not implement the interface.
		onTabStatusChangeListener = (OnTabStatusChangeListener) getActivity();
		onTabDataChangeListener = (OnTabDataChangeListener) getActivity();

		labelEditText = (EditText) rootView.findViewById(R.id.label);
		LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewLayout.leftMargin = ScreenUtils.scale(40);
		textViewLayout.rightMargin = ScreenUtils.scale(40);
		textViewLayout.bottomMargin = ScreenUtils.scale(50);
		labelEditText.setLayoutParams(textViewLayout);
		labelEditText.setPadding(ScreenUtils.scale(10),
				ScreenUtils.scale(15), ScreenUtils.scale(10),
				ScreenUtils.scale(15));
		// A restored fragment has no tab data until changeTabData supplies it.
		if (tabData != null) {
			// This setText runs before the watcher is registered, so it does not trigger the
			// button or tab updates below.
			labelEditText.setText(tabData.getLabel());
		}
		labelEditText.setTypeface(Application.FONT_REGULAR);
		labelEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
		labelEditText.setBackgroundDrawable(GraphicsUtils.createEditTextBorderDrawable());

		labelEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The whole field is read rather than the single edit, so deleting the last
				// character yields "" and takes the empty branch.
				String newText = TabFragmentLabel.this.labelEditText.getText()
						.toString();
				
				// Only a length of zero counts as empty, so " " still enables the next button and
				// the sound tab.
				if (newText.length() == 0) {
					// disable next button and disable sound tab
					TabFragmentLabel.this.nextButton.setEnabled(false);
					TabFragmentLabel.this.onTabStatusChangeListener.disableTab(Constants.SOUND_TAB_TAG);
				} else {
					TabFragmentLabel.this.nextButton.setEnabled(true);
					TabFragmentLabel.this.onTabStatusChangeListener.enableTab(Constants.SOUND_TAB_TAG);
				}

				// A restored caption comes back before changeTabData has supplied the tab data.
				if (TabFragmentLabel.this.tabData != null) {
					// The same TabData instance is changed and then passed on, so the listener
					// sees the object the other tabs hold.
					TabFragmentLabel.this.tabData.setLabel(newText);
					TabFragmentLabel.this.onTabDataChangeListener
							.onTabDataChange(TabFragmentLabel.this.tabData);
				}
			}
		});

		thumbImageView = (ImageView) rootView.findViewById(R.id.icon);
		LinearLayout.LayoutParams thumbLayout = new LinearLayout.LayoutParams(
				ScreenUtils.scale(180), ScreenUtils.scale(180));
		thumbLayout.bottomMargin = ScreenUtils.scale(40);
		thumbLayout.gravity = Gravity.CENTER_HORIZONTAL;
		thumbImageView.setLayoutParams(thumbLayout);
		thumbImageView.setPadding(ScreenUtils.scale(5),
				ScreenUtils.scale(5), ScreenUtils.scale(5),
				ScreenUtils.scale(5));
		if (tabData != null) {
			thumbImageView.setImageBitmap(tabData.getBitmap());
		}

		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		RelativeLayout.LayoutParams nextButtonLayout = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ScreenUtils.scale(60));
		nextButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextButton.setBackgroundDrawable(GraphicsUtils.createDialogGreenButton(getActivity()));
		nextButton.setLayoutParams(nextButtonLayout);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selects the next tab --> sound
				TabFragmentLabel.this.onTabStatusChangeListener
						.selectNextTab(Constants.SOUND_TAB_TAG);
			}
		});
		nextButton.setTypeface(Application.FONT_REGULAR);
		nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
		// This only ever enables the button; otherwise it keeps its inflated state until the
		// watcher first fires.
		if (tabData != null && tabData.getLabel() != null
				&& tabData.getLabel().length() > 0) {
			// enable next
			nextButton.setEnabled(true);
		}

		return rootView;
	}

	@Override
	public void changeTabData(TabData tabData) {
		// Stored even without a view, because onCreateView reads it later to fill the fields.
		this.tabData = tabData;
		// refresh UI only if it's created
		if (labelEditText != null) {
			// The watcher is already registered here, so this setText also updates the button and
			// sound tab, writes the label back into the same TabData, and reports it.
			labelEditText.setText(this.tabData.getLabel());
			thumbImageView.setImageBitmap(this.tabData.getBitmap());
		}
	}
}
