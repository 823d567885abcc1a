/* Stand-in for the PagedDragDropGrid library's PagedDragDropGrid: a horizontally paged container of a DragDropGrid; swiping snaps to pages of its own width (written for this project). */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the grid sideways one page at a time. A swipe longer than a tenth of the width moves to
 * the next or previous page; shorter ones snap back.
 */
public class PagedDragDropGrid extends HorizontalScrollView {

    private DragDropGrid grid;
    private PagedDragDropGridAdapter adapter;
    private OnPageChangedListener onPageChangedListener;
    private boolean scrollEnabled = true;
    private int currentPage;

    public PagedDragDropGrid(Context context) {
        super(context);
        init();
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        grid = new DragDropGrid(getContext());
        addView(grid, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        grid.setAdapter(adapter);
        scrollTo(0, 0);
        changePage(0);
    }

    public PagedDragDropGridAdapter getAdapter() {
        return adapter;
    }

    public DragDropGrid getGrid() {
        return grid;
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    public void enableScroll() {
        scrollEnabled = true;
    }

    public void disableScroll() {
        scrollEnabled = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        grid.setPageWidth(MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            snapToPage();
        }
        return handled;
    }

    /**
     * Paging replaces the free fling of the scroll view.
     */
    @Override
    public void fling(int velocityX) {
    }

    private void snapToPage() {
        int width = getWidth();
        int offset = getScrollX() - currentPage * width;
        int page = currentPage;
        if (offset > width / 10) {
            page++;
        } else if (offset < -width / 10) {
            page--;
        }
        page = Math.max(0, Math.min(page, grid.getWidth() / width - 1));
        smoothScrollTo(page * width, 0);
        changePage(page);
    }

    private void changePage(int page) {
        if (page != currentPage) {
            currentPage = page;
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(this, page);
            }
        }
    }
}
