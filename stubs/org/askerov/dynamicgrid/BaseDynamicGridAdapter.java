/* Stand-in for the DynamicGrid library's BaseDynamicGridAdapter (org.askerov.dynamicgrid): an adapter over its own copy of a list, with stable ids so DynamicGridView can move tiles (written for this project). */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the items shown in a {@link DynamicGridView}. Each item keeps the id it got when it
 * was added, wherever it is moved.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    private final Map<Object, Long> ids = new IdentityHashMap<>();
    private final int columnCount;
    private long nextId;

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        set(items);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The adapter's own list, in the order shown; DynamicGridView reorders it while dragging.
     */
    public List<Object> getItems() {
        return items;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ids.get(items.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void add(Object item) {
        addId(item);
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        items.remove(item);
        ids.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces all items with the given ones, in their order.
     */
    public void set(List<?> newItems) {
        items.clear();
        ids.clear();
        for (Object item : newItems) {
            addId(item);
            items.add(item);
        }
        notifyDataSetChanged();
    }

    private void addId(Object item) {
        if (!ids.containsKey(item)) {
            ids.put(item, nextId++);
        }
    }
}
