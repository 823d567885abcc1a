/* Stand-in for the PagedDragDropGrid library's OnPageChangedListener (written for this project). */
package ca.laplanete.mobile.pageddragdropgrid;

/**
 * Told when the page shown by a PagedDragDropGrid changes.
 */
public interface OnPageChangedListener {

    void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
