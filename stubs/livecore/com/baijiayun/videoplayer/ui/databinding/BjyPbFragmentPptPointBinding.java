// Stand-in for the binding that the live SDK's data-binding compiler made for a layout of com.baijiayun.videoplayer.ui,
// which can't be had: the layout's views, looked up by id.
package com.baijiayun.videoplayer.ui.databinding;

import android.view.View;
import android.widget.*;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class BjyPbFragmentPptPointBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    private BjyPbFragmentPptPointBinding(View root) {
        super(null, root, 0);
        recyclerView = root.findViewById(com.baijiayun.videoplayer.ui.R.id.recycler_view);
    }

    public static BjyPbFragmentPptPointBinding bind(View view) {
        return new BjyPbFragmentPptPointBinding(view);
    }
}
