/* Stand-in for the PagedDragDropGrid library's PagedDragDropGridAdapter: the adapter interface the grids of this project implement (written for this project). */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

/**
 * Supplies the pages and items of a PagedDragDropGrid.
 */
public interface PagedDragDropGridAdapter {

    int pageCount();

    int itemCountInPage(int page);

    View view(int page, int index);

    int rowCount();

    int columnCount();

    int getPageWidth(int page);

    Object getItemAt(int page, int index);

    void printLayout();

    void swapItems(int page, int indexOne, int indexTwo);

    void moveItemToPreviousPage(int page, int index);

    void moveItemToNextPage(int page, int index);

    void deleteItem(int page, int index);

    int deleteDropZoneLocation();

    boolean showRemoveDropZone();

    boolean disableZoomAnimationsOnChangePage();
}
