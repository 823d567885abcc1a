/* Stand-in for the PagedDragDropGrid library's DragDropGrid: the grid inside the paged container, pages side by side, rowCount x columnCount items a page (written for this project). */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child view per adapter item, page after page, and places each page one page width
 * to the right of the one before. Items are centred in their cells.
 */
public class DragDropGrid extends ViewGroup {

    private PagedDragDropGridAdapter adapter;
    private int pageWidth;

    public DragDropGrid(Context context) {
        super(context);
    }

    void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        swapItems();
    }

    void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    /**
     * The view of the item at that index of the page, or null when there is none.
     */
    public View getView(int page, int index) {
        int childIndex = index;
        for (int i = 0; i < page; i++) {
            childIndex += adapter.itemCountInPage(i);
        }
        return getChildAt(childIndex);
    }

    /**
     * Builds the children again from the adapter, after the adapter changed the order of its items.
     */
    public void swapItems() {
        removeAllViews();
        addChildViews();
    }

    private void addChildViews() {
        for (int page = 0; page < adapter.pageCount(); page++) {
            for (int index = 0; index < adapter.itemCountInPage(page); index++) {
                addView(adapter.view(page, index));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        int rows = adapter.rowCount();
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(pageWidth / adapter.columnCount(), MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) / rows,
                MeasureSpec.getMode(heightMeasureSpec));
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(cellWidthSpec, 0, params.width),
                    getChildMeasureSpec(cellHeightSpec, 0, params.height));
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        setMeasuredDimension(pageWidth * adapter.pageCount(), resolveSize(tallest * rows, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        int columns = adapter.columnCount();
        int cellWidth = pageWidth / columns;
        int cellHeight = (b - t) / adapter.rowCount();
        int childIndex = 0;
        for (int page = 0; page < adapter.pageCount(); page++) {
            for (int index = 0; index < adapter.itemCountInPage(page) && childIndex < getChildCount(); index++) {
                View child = getChildAt(childIndex++);
                int left = page * pageWidth + (index % columns) * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
                int top = (index / columns) * cellHeight + (cellHeight - child.getMeasuredHeight()) / 2;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }
}
