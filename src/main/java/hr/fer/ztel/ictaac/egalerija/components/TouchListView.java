/*
 * Runs a drag-to-reorder gesture on top of ListView's normal touch handling. onInterceptTouchEvent
 * claims a down on the handle strip, and startDrag copies the row into a bitmap shown in a panel
 * window. onTouchEvent then moves that window, scrolls the list near its edges and expands the row
 * under the finger. On release it reports the move to dropListener; on cancel it drops the
 * gesture. dragFrom is the shared state: INVALID_POSITION means no drag is running, and every
 * touch then goes to ListView. The left position and both heights default to 0, so they must be
 * set before a drag.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging them by their handle, the square at the right end of
 * the row (itemHeightNormal wide). The dragged row floats under the finger in its own window; the
 * row under it is given itemHeightExpanded. Letting go over another row calls the DropListener.
 */
public class TouchListView extends ListView {

    private DropListener dropListener;
    private int leftPosition;
    private int itemHeightNormal;
    private int itemHeightExpanded;

    /**
     * INVALID_POSITION while idle; during a drag, the adapter position where the drag began.
     */
    private int dragFrom = INVALID_POSITION;
    /**
     * Distance from the row's top to the finger, kept so that the floating copy stays under the
     * same grab point.
     */
    private int dragOffsetY;
    private ImageView dragView;
    private WindowManager.LayoutParams dragParams;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * The list's left edge on screen, where the dragged row is drawn.
     */
    public void setLeftPosition(int leftPosition) {
        this.leftPosition = leftPosition;
    }

    public void setItemHeightNormal(int itemHeightNormal) {
        this.itemHeightNormal = itemHeightNormal;
    }

    public void setItemHeightExpanded(int itemHeightExpanded) {
        this.itemHeightExpanded = itemHeightExpanded;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down within itemHeightNormal of the right edge starts a drag, and only once a
        // listener is set. Returning true takes the gesture from ListView, so the later events
        // come to onTouchEvent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dropListener != null
                && event.getX() >= getWidth() - itemHeightNormal) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                startDrag(position, event);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Uses raw coordinates because the floating window is placed on the screen, while
                // y stays in list coordinates for finding rows.
                dragParams.y = (int) event.getRawY() - dragOffsetY;
                getWindowManager().updateViewLayout(dragView, dragParams);
                // Within one row height of either edge, the list scrolls a quarter of a row on
                // each move event, for example 20 px for an 80 px row, so rows outside the visible
                // part can be reached.
                if (y > getHeight() - itemHeightNormal) {
                    smoothScrollBy(itemHeightNormal / 4, 0);
                } else if (y < itemHeightNormal) {
                    smoothScrollBy(-itemHeightNormal / 4, 0);
                }
                setRowHeights(targetPosition(y));
                break;
            case MotionEvent.ACTION_UP:
                int to = targetPosition(y);
                stopDrag();
                // Letting go over the row's own position reports nothing.
                if (to != dragFrom) {
                    dropListener.drop(dragFrom, to);
                }
                // Clearing dragFrom sends the touches that follow back to ListView.
                dragFrom = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                dragFrom = INVALID_POSITION;
                break;
        }
        return true;
    }

    private void startDrag(int position, MotionEvent event) {
        // Child views are counted from the first visible position, so the adapter position is
        // converted to a child index here.
        View row = getChildAt(position - getFirstVisiblePosition());
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        dragFrom = position;
        dragOffsetY = (int) event.getY() - row.getTop();

        dragParams = new WindowManager.LayoutParams();
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = leftPosition;
        dragParams.y = (int) event.getRawY() - dragOffsetY;
        dragParams.width = row.getWidth();
        dragParams.height = row.getHeight();
        // A panel window attached to this view's window token. Being not touchable and not
        // focusable, it lets every touch keep reaching the list underneath, and LAYOUT_NO_LIMITS
        // lets it follow the finger past the screen edges.
        dragParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        dragParams.token = getWindowToken();
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragParams.format = PixelFormat.TRANSLUCENT;
        // The drag copy is partly transparent, so the rows beneath it stay visible.
        dragParams.alpha = 0.7f;

        dragView = new ImageView(getContext());
        dragView.setImageBitmap(bitmap);
        getWindowManager().addView(dragView, dragParams);
    }

    private void stopDrag() {
        getWindowManager().removeView(dragView);
        dragView = null;
        // Passing INVALID_POSITION matches no row, so every visible row goes back to the normal
        // height.
        setRowHeights(INVALID_POSITION);
    }

    /**
     * The row under y; below the last row it is the last one, above the list the first shown.
     */
    private int targetPosition(int y) {
        int position = pointToPosition(getWidth() / 2, y);
        if (position == INVALID_POSITION) {
            // Example: a finger dragged above the list (y < 0) targets the first visible row, and
            // one below the last row targets the last visible row.
            position = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        return position;
    }

    private void setRowHeights(int expandedPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Child i holds adapter position getFirstVisiblePosition() + i; only that row is
            // compared with the expanded position.
            int height = getFirstVisiblePosition() + i == expandedPosition ? itemHeightExpanded : itemHeightNormal;
            // Only rows whose height actually changes request a layout, which keeps each move
            // event from relaying out every row.
            if (row.getLayoutParams().height != height) {
                row.getLayoutParams().height = height;
                row.requestLayout();
            }
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}
