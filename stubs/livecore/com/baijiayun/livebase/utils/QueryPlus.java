// Stand-in for the live SDK's view query helper (the `$` of its fragments), not served: looks views
// up by id under a root, keeping what it found until clearRefCache.
package com.baijiayun.livebase.utils;

import android.util.SparseArray;
import android.view.View;

public class QueryPlus {
    private final View root;
    private final SparseArray<View> cache = new SparseArray<>();
    private View view;

    public QueryPlus(View root) {
        this.root = root;
    }

    public QueryPlus id(int id) {
        view = cache.get(id);
        if (view == null) {
            view = root.findViewById(id);
            cache.put(id, view);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view() {
        return (T) view;
    }

    public QueryPlus visibility(int visibility) {
        if (view != null) view.setVisibility(visibility);
        return this;
    }

    public QueryPlus enable(boolean enable) {
        if (view != null) view.setEnabled(enable);
        return this;
    }

    public QueryPlus setSelected(boolean selected) {
        if (view != null) view.setSelected(selected);
        return this;
    }

    public QueryPlus clicked(View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
        return this;
    }

    public void clearRefCache() {
        cache.clear();
    }
}
