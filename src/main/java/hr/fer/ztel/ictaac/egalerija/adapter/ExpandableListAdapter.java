/*
 * Feeds an ExpandableListView with category names as group rows and the symbols listed under each
 * name as child rows. Every group and child lookup goes through the categories list index and then
 * the symbols map, so each listed category needs a map entry. Rows are built in code the first
 * time and reused after that. getChildView loads each symbol's thumbnail from the app's assets and
 * passes the symbol's name through markHighlight. The highlight is fixed when the adapter is
 * constructed, so a new search text needs a new adapter.
 */
package hr.fer.ztel.ictaac.egalerija.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;
import hr.fer.ztel.ictaac.egalerija.util.BitmapUtils;
import hr.fer.ztel.ictaac.egalerija.util.ResourceLoader;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Categories as groups and their symbols as children. A child row shows the symbol's picture and
 * name; with a highlight (a lowercase search text) every match in the name is marked.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> categories;
    /**
     * Keyed by the strings in categories; the adapter only reads these lists and never changes
     * them.
     */
    private Map<String, List<Symbol>> symbols;
    private String highlight;

    public ExpandableListAdapter(Context context, List<String> categories, Map<String, List<Symbol>> symbols, String highlight) {
        this.context = context;
        this.categories = categories;
        this.symbols = symbols;
        this.highlight = highlight;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException when the category has no entry in the symbols map.
        return symbols.get(categories.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return symbols.get(categories.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, so child ids repeat across groups; hasStableIds returns false,
        // so the list does not rely on these ids across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is assumed to be the TextView built below.
        TextView name = (TextView) convertView;
        if (name == null) {
            name = new TextView(context);
            name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.scale(60)));
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setPadding(ScreenUtils.scale(50), 0, ScreenUtils.scale(10), 0);
            name.setTypeface(Application.FONT_SEMI_BOLD);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(20));
            name.setTextColor(context.getResources().getColor(R.color.black));
        }
        name.setText((String) getGroup(groupPosition));
        return name;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            // A row 90 tall with 5 of padding at the top and bottom leaves 90 - 5 - 5 = 80, which
            // exactly fits the 80 by 80 image.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.scale(90)));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(ScreenUtils.scale(60), ScreenUtils.scale(5), ScreenUtils.scale(10), ScreenUtils.scale(5));

            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(image, new LinearLayout.LayoutParams(ScreenUtils.scale(80), ScreenUtils.scale(80)));

            TextView name = new TextView(context);
            name.setPadding(ScreenUtils.scale(20), 0, 0, 0);
            name.setTypeface(Application.FONT_REGULAR);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(18));
            name.setTextColor(context.getResources().getColor(R.color.black));
            row.addView(name);
        }

        Symbol symbol = (Symbol) getChild(groupPosition, childPosition);
        ImageView image = (ImageView) row.getChildAt(0);
        try {
            // The image path is expected to begin with ASSET_PREFIX, and cutting off that many
            // characters leaves a path relative to the assets folder. A path shorter than the
            // prefix throws StringIndexOutOfBoundsException.
            image.setImageBitmap(BitmapUtils.getThumbnail(symbol.getImagePath().substring(ResourceLoader.ASSET_PREFIX.length()), context.getAssets()));
        } catch (IOException e) {
            // Clearing the bitmap stops a recycled row from still showing the previous symbol's
            // picture when loading fails.
            image.setImageBitmap(null);
            e.printStackTrace();
        }
        ((TextView) row.getChildAt(1)).setText(markHighlight(symbol.getName()));
        return row;
    }

    /**
     * Bold and coloured spans over every case-insensitive occurrence of the highlight.
     */
    private CharSequence markHighlight(String name) {
        // An empty highlight must return here, because indexOf with an empty string matches at the
        // same index without moving forward, so the loop below would never end.
        if (highlight == null || highlight.length() == 0) {
            return name;
        }
        SpannableString marked = new SpannableString(name);
        // Only the name is lowercased; the highlight is compared exactly as given. Offsets found
        // in lowerName are applied to the original name, which assumes lowercasing keeps the
        // string's length.
        String lowerName = name.toLowerCase();
        // Example: name "Mama" with highlight "ma" gives lowerName "mama", which matches at 0 and
        // at 2, so the spans cover [0,2) and [2,4).
        int start = lowerName.indexOf(highlight);
        while (start >= 0) {
            int end = start + highlight.length();
            marked.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            marked.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.symbol_highlight)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of the previous match, so matches never overlap: "aaa"
            // with highlight "aa" marks only [0,2).
            start = lowerName.indexOf(highlight, end);
        }
        return marked;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for child clicks to reach the list's child click listener.
        return true;
    }
}
