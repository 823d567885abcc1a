/*
 * Shows a dialog-styled activity that lists symbol categories as expandable groups, and picking a
 * symbol returns it to the caller as the result and closes. onCreate fills every category name
 * with an empty symbol list before it builds the adapter. The group click listener then loads a
 * category's symbols from the repository the first time its group is clicked. Pressing Done on the
 * keyboard runs a search that swaps in an adapter grouped by the categories of the results.
 * Clearing the field swaps back to an adapter over the original list and map, which keeps any
 * symbols already loaded.
 */
package hr.fer.ztel.ictaac.egalerija.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hr.fer.ztel.ictaac.egalerija.Application;
import hr.fer.ztel.ictaac.egalerija.R;
import hr.fer.ztel.ictaac.egalerija.adapter.ExpandableListAdapter;
import hr.fer.ztel.ictaac.egalerija.components.TabFragmentImage;
import hr.fer.ztel.ictaac.egalerija.dao.model.Category;
import hr.fer.ztel.ictaac.egalerija.dao.model.Symbol;
import hr.fer.ztel.ictaac.egalerija.dao.repository.CategoryRepository;
import hr.fer.ztel.ictaac.egalerija.dao.repository.SymbolRepository;
import hr.fer.ztel.ictaac.egalerija.util.Constants;
import hr.fer.ztel.ictaac.egalerija.util.GraphicsUtils;
import hr.fer.ztel.ictaac.egalerija.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymbolPickerDialogActivity extends Activity {
    
    private Application application;
    private ExpandableListView expListView;
    private ExpandableListAdapter expListAdapter;
    private EditText searchField;
    private TextView noResultsTextView;
    private CategoryRepository categoryRepository;
    private SymbolRepository symbolRepository;
    
    /**
     * Category names in the order findAll returns them; this is the group list of the unfiltered
     * adapter and is built by populateCategories.
     */
    private List<String> originalCategoryNameList;
    /**
     * Maps each category name to its symbols. It starts with an empty list per category and is
     * filled on group click, so a category that has no symbols is queried again each time its
     * group is clicked.
     */
    private Map<String, List<Symbol>> originalCategoryToSymbolsMap = new HashMap<String, List<Symbol>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_symbol_picker);
        
        RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.rootContainer);
        rootContainer.setBackgroundDrawable(GraphicsUtils.createDialogBackground());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Leaves a 30-unit band, scaled to the screen, above and below the dialog box.
        params.topMargin = ScreenUtils.scale(30);
        params.bottomMargin = ScreenUtils.scale(30);
        rootContainer.setLayoutParams(params);
        
        application = (Application) getApplication();
        categoryRepository = application.getCategoryRepository();
        symbolRepository = application.getSymbolRepository();
        
        // Must run before the adapter is built below, because the adapter and the group click
        // listener both read the list and map it fills.
        populateCategories();
        
        // Header.
        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(50));
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        header.setLayoutParams(headerParams);
        header.setBackgroundDrawable(GraphicsUtils.createDialogTitleBackground(this));
        
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTypeface(Application.FONT_SEMI_BOLD);
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_TITLE_SIZE));
        
        // Search header.
        LinearLayout searchWrapper = (LinearLayout) findViewById(R.id.search_wrapper);
        // The 60-unit search bar sits under the 50-unit header; together they make the 110-unit
        // top margin given to the list further down.
        RelativeLayout.LayoutParams searchWrapperParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(60));
        searchWrapperParams.addRule(RelativeLayout.BELOW, R.id.header);
        searchWrapper.setLayoutParams(searchWrapperParams);
        
        // Footer.
        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(80));
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(footerParams);
        
        // Search field.
        searchField = (EditText) findViewById(R.id.search_field);
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.scale(44));
        searchParams.setMargins(ScreenUtils.scale(8), ScreenUtils.scale(8),
                ScreenUtils.scale(8), ScreenUtils.scale(8));
        searchField.setLayoutParams(searchParams);
        searchField.setPadding(ScreenUtils.scale(10), 0, ScreenUtils.scale(10), 0);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(16));
        searchField.setBackgroundDrawable(GraphicsUtils.createEditTextBorderDrawable());
        // Typing does not filter anything; only the Done action searches, and this watcher only
        // reacts when the field becomes empty.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // An emptied search field reverts to the original, full list of categories and symbols.
                hideNoResultsMessage();
                
                // Builds an adapter with the same arguments as onCreate: the full list, the
                // original map and no query. Any symbols loaded by group clicks therefore stay in
                // place.
                if (s.toString().length() == 0) {
                    expListAdapter = new ExpandableListAdapter(
                            application, 
                            originalCategoryNameList,
                            originalCategoryToSymbolsMap, 
                            null);
                    expListView.setAdapter(expListAdapter);
                }
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Each Done press starts a new search with the whole field text. Returning false
                // also leaves the action to the framework's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideNoResultsMessage();
                    performNewSearch(searchField.getText().toString());
                    searchField.clearFocus();
                }
                return false;
            }
        });
        
        noResultsTextView = (TextView) findViewById(R.id.no_results_message);
        
        // Get list view from layout.
        expListAdapter = new ExpandableListAdapter(
                this, 
                originalCategoryNameList,
                originalCategoryToSymbolsMap, 
                null
        );
        expListView = (ExpandableListView) findViewById(R.id.categories_and_symbols_list);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // 110 = 50 header + 60 search bar, and the 80-unit bottom margin matches the footer
        // height, so the list fills only the space between them.
        listParams.topMargin = ScreenUtils.scale(110);
        listParams.bottomMargin = ScreenUtils.scale(80);
        expListView.setLayoutParams(listParams);
        expListView.setAdapter(expListAdapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view,
                    int groupPos, int childPos, long id) {
                // Reads the symbol from whichever adapter is current, full or search results. It
                // is returned under TabFragmentImage's extra key with RESULT_OK.
                Symbol clickedSymbol = (Symbol) expListAdapter.getChild(groupPos, childPos);
                Intent data = new Intent();
                data.putExtra(TabFragmentImage.SELECTED_SYMBOL_INTENT_EXTRA, clickedSymbol);
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        });
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view,
                    int groupPos, long id) {
                // If symbols for this category have not been loaded yet, do that now.
                String clickedCategoryName = (String) expListAdapter.getGroup(groupPos);
                
                // An empty list means the symbols have not been loaded yet, or the category has
                // none. This lookup always uses the original map, even while search results are
                // shown.
                if (originalCategoryToSymbolsMap.get(clickedCategoryName).size() == 0) {
                    Category category = categoryRepository.findByName(clickedCategoryName);
                    if (category == null) {
                        return false; // Select default behaviour.
                    }
                    
                    List<Symbol> symbolsForCategory = symbolRepository.findSymbolsByCategoryOrderByName(category);
                    // Storing the loaded list in the original map means later clicks, and a reset
                    // of the search, skip the query; notifyDataSetChanged then tells the list to
                    // redraw from the adapter.
                    originalCategoryToSymbolsMap.put(clickedCategoryName, symbolsForCategory);
                    expListAdapter.notifyDataSetChanged();
                }
                
                // Expand/Collapse the group without default behaviour.
                if (parent.isGroupExpanded(groupPos)) {
                    parent.collapseGroup(groupPos);
                } else {
                    parent.expandGroup(groupPos);
                }
                // Scrolls the clicked group to the top. Returning true stops the list's default
                // toggle, which would otherwise undo the manual one above.
                parent.setSelectionFromTop(groupPos, 0);
                return true;
            }
        });
        
        Button backBtn = (Button) findViewById(R.id.btn_back);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ScreenUtils.scale(200), ScreenUtils.scale(50));
        btnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.scale(Constants.DIALOG_BUTTON_TEXT_SIZE));
        backBtn.setLayoutParams(btnParams);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED and
                // no symbol.
                finish();
            };
        });
        GraphicsUtils.setDrawablesForButton(this, backBtn, R.drawable.button_ok_normal, R.drawable.button_ok_pressed);
        
        styleSearchView();
    }

    /**
     * Looks up the platform search view's plate and text ids by name and restyles those views if
     * they are found under searchField. When an id does not exist or no matching view is found,
     * the null checks make this do nothing.
     */
    private void styleSearchView() {
        int searchPlateId = searchField.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchField.findViewById(searchPlateId);
        if (searchPlate!=null) {
            searchPlate.setBackgroundResource(android.R.color.transparent);
            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
            if (searchText!=null) {
                searchText.setTextColor(Color.DKGRAY);
                searchText.setHintTextColor(Color.LTGRAY);
            }
        }
    }

    /**
     * Keeps the order of findAll and gives each category an empty placeholder list. A duplicate
     * name adds a second group but shares one map entry.
     */
    private void populateCategories() {
        originalCategoryNameList = new ArrayList<String>();
        for (Category category : categoryRepository.findAll()) {
            originalCategoryNameList.add(category.getName());
            originalCategoryToSymbolsMap.put(category.getName(), new ArrayList<Symbol>());
        }
    }

    /**
     * If there are no results, the message replaces the list and the current adapter stays in
     * place but hidden.
     */
    private void performNewSearch(String query) {
        List<Symbol> symbols = symbolRepository.searchForSymbols(query);
        if (symbols.isEmpty()) {
            showNoResultsMessage();
            return;
        }
        
        // Pack results.
        List<String> categoryNameList = new ArrayList<String>();
        Map<String, List<Symbol>> categoryToSymbolsMap = new HashMap<String, List<Symbol>>();
        
        // Groups results by category name, in order of first appearance. For example, results A
        // (Animals), B (Food), C (Animals) give groups [Animals, Food], with Animals holding [A,
        // C] and Food holding [B].
        for (int i = 0; i < symbols.size(); i++) {
            Symbol symbol = symbols.get(i);
            String categoryName = symbol.getCategory().getName();
            List<Symbol> listToInsertSymbolTo = categoryToSymbolsMap.get(categoryName);
            if (listToInsertSymbolTo == null) {
                listToInsertSymbolTo = new ArrayList<Symbol>();
                categoryToSymbolsMap.put(categoryName, listToInsertSymbolTo);
            }
            if (!categoryNameList.contains(categoryName)) {
                categoryNameList.add(categoryName);
            }
            listToInsertSymbolTo.add(symbol);
        }
        
        // The new adapter gets the lower-cased query, while the original list and map are left
        // untouched so that clearing the field can restore them.
        expListAdapter = new ExpandableListAdapter(
                this, 
                categoryNameList, 
                categoryToSymbolsMap, 
                query.toLowerCase()
        );
        expListView.setAdapter(expListAdapter);
        
        // Expand all groups with results.
        for (int i = 0; i < categoryNameList.size(); i++) {
            expListView.expandGroup(i);
        }
    }

    /**
     * The two helpers always switch both views together, so exactly one of the message and the
     * list is visible.
     */
    private void hideNoResultsMessage() {
        noResultsTextView.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
    }

    private void showNoResultsMessage() {
        noResultsTextView.setVisibility(View.VISIBLE);
        expListView.setVisibility(View.GONE);
    }

}
