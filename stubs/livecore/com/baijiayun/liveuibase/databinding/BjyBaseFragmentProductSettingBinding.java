// Stand-in for the binding that the live SDK's data-binding compiler made for a layout of com.baijiayun.liveuibase,
// which can't be had: the layout's views, looked up by id.
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.*;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class BjyBaseFragmentProductSettingBinding extends ViewDataBinding {
    public final CompoundButton swPrice;
    public final ImageView ivClose;

    private BjyBaseFragmentProductSettingBinding(View root) {
        super(null, root, 0);
        swPrice = root.findViewById(com.baijiayun.liveuibase.R.id.sw_price);
        ivClose = root.findViewById(com.baijiayun.liveuibase.R.id.iv_close);
    }

    public static BjyBaseFragmentProductSettingBinding bind(View view) {
        return new BjyBaseFragmentProductSettingBinding(view);
    }
}
