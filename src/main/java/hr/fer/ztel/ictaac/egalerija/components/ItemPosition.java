/*
 * Holds a page and item index, where increaseIndex treats a page as six items and equality depends
 * on both indexes.
 */
package hr.fer.ztel.ictaac.egalerija.components;

public class ItemPosition {
	
	public int pageIndex;
	public int itemIndex;

	public ItemPosition(int pageIndex, int itemIndex) {
		this.pageIndex = pageIndex;
		this.itemIndex = itemIndex;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	public int getItemIndex() {
		return itemIndex;
	}
	
	public void increaseIndex() {
		// last item index on a page
		if (itemIndex == 5) {
			pageIndex++;
			itemIndex = 0;
		} else {
			itemIndex++;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ItemPosition that = (ItemPosition) o;

		if (itemIndex != that.itemIndex) return false;
		if (pageIndex != that.pageIndex) return false;

		return true;
	}
	
	@Override
	public int hashCode() {
		int result = pageIndex;
		// For example, page 1 and item 2 give 31 * 1 + 2 = 33, consistent with equals.
		result = 31 * result + itemIndex;
		return result;
	}
	

}
