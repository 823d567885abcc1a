/*
 * Builds the rows of a reorderable list of StoryImageView items and passes a tap on a row to the
 * hosting activity. getView either reuses a recycled row or builds one with buildRow, then fills
 * the row's children by index: child 0 is the thumbnail, child 1 the caption and child 2 the drag
 * handle. Because getView reads the children by position, buildRow must keep that child order. The
 * handle's side length is the same scaled 80 that sets the row height, so the handle fills the
 * full height at the row's right end.
 */
package hr.fer.ztel.ictaac.egalerija.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.activity.TellAStoryActivity;
import hr.fer.ztel.ictaac.egalerija.components.StoryImageView;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.List;

/**
 * Rows of the edit story dialog: thumbnail, caption and drag handle. Works on the list it is
 * given, so remove and insert reorder that list. Tapping a row opens the story image dialog for
 * it; the context must be a TellAStoryActivity.
 */
public class DraggableAdapter extends ArrayAdapter<StoryImageView> {

    /**
     * Resource id 0 is passed because getView builds every row in code and never inflates a
     * layout.
     */
    public DraggableAdapter(Context context, List<StoryImageView> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is expected to come from buildRow, and any other view here would fail the
        // cast.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = buildRow();
        }
        final StoryImageView item = getItem(position);
        ((ImageView) row.getChildAt(0)).setImageBitmap(item.getBitmap());
        ((TextView) row.getChildAt(1)).setText(item.getLabel());
        // The listener is set again on every bind, so a reused row opens the dialog for its
        // current item rather than the item it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TellAStoryActivity) getContext()).showEditStoryImageDialog(item.getStoryImage());
            }
        });
        return row;
    }

    /**
     * The handle is a square as high as the row at its right end, where TouchListView starts drags.
     */
    private LinearLayout buildRow() {
        // The row height is reused below as the handle's width and height, which keeps the handle
        // square.
        int rowHeight = ScreenUtils.scale(80);
        LinearLayout row = new LinearLayout(getContext());
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(ScreenUtils.scale(15), 0, 0, 0);

        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(thumbnail, new LinearLayout.LayoutParams(ScreenUtils.scale(60), ScreenUtils.scale(60)));

        TextView label = new TextView(getContext());
        label.setTypeface(Application.FONT_REGULAR);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
        label.setTextColor(Color.BLACK);
        label.setSingleLine(true);
        label.setPadding(ScreenUtils.scale(15), 0, 0, 0);
        // With zero width and weight 1, the caption takes whatever space is left between the
        // thumbnail and the handle, and the single-line setting keeps a long caption from making
        // the row taller.
        row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        ImageView handle = new ImageView(getContext());
        handle.setImageResource(R.drawable.ic_drag_normal);
        int handlePadding = ScreenUtils.scale(20);
        handle.setPadding(handlePadding, handlePadding, handlePadding, handlePadding);
        row.addView(handle, new LinearLayout.LayoutParams(rowHeight, rowHeight));
        return row;
    }
}
