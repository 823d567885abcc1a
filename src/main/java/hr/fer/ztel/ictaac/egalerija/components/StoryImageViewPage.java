/*
 * One page of a PagedDragDropGrid: an ordered list of StoryImageView items that can be indexed,
 * appended to, swapped and removed. The page index and grid are stored as given at construction.
 */
package hr.fer.ztel.ictaac.egalerija.components;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoryImageViewPage {

    private int pageIndex;
    private PagedDragDropGrid grid;
    private List<StoryImageView> items;

    public StoryImageViewPage(int pageIndex, PagedDragDropGrid grid) {
        this.items = new ArrayList<StoryImageView>();
        this.pageIndex = pageIndex;
        this.grid = grid;
    }

    public List<StoryImageView> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, so later changes through either reference are shared.
     */
    public void setItems(List<StoryImageView> items) {
        this.items = items;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void addItem(StoryImageView item) {
        items.add(item);
    }

    /**
     * Both positions must be in range, or Collections.swap throws IndexOutOfBoundsException.
     */
    public void swapItems(int itemPosition, int newPosition) {
        Collections.swap(items, itemPosition, newPosition);
    }

    /**
     * Does the same as deleteItem but returns the removed item; later items shift left by one.
     */
    public StoryImageView removeItem(int position) {
        StoryImageView removed = items.get(position);
        items.remove(position);
        return removed;
    }

    public void deleteItem(int position) {
        items.remove(position);
    }
}
