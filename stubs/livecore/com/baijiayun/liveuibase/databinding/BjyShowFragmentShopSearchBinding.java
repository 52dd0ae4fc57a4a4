// Stand-in for the binding that the live SDK's data-binding compiler made for a layout of com.baijiayun.liveuibase,
// which can't be had: the layout's views, looked up by id.
package com.baijiayun.liveuibase.databinding;

import android.view.View;
import android.widget.*;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class BjyShowFragmentShopSearchBinding extends ViewDataBinding {
    public final View container;
    public final ImageView ivSearchBack;
    public final EditText etSearchContent;
    public final ImageView ivStartSearch;
    public final RecyclerView recyclerSearchResult;
    public final TextView tvSearchResultCount;
    public final ImageView ivSearchEmptyIcon;
    public final TextView tvSearchEmptyDesc;

    private BjyShowFragmentShopSearchBinding(View root) {
        super(null, root, 0);
        container = root.findViewById(com.baijiayun.liveuibase.R.id.container);
        ivSearchBack = root.findViewById(com.baijiayun.liveuibase.R.id.iv_search_back);
        etSearchContent = root.findViewById(com.baijiayun.liveuibase.R.id.et_search_content);
        ivStartSearch = root.findViewById(com.baijiayun.liveuibase.R.id.iv_start_search);
        recyclerSearchResult = root.findViewById(com.baijiayun.liveuibase.R.id.recycler_search_result);
        tvSearchResultCount = root.findViewById(com.baijiayun.liveuibase.R.id.tv_search_result_count);
        ivSearchEmptyIcon = root.findViewById(com.baijiayun.liveuibase.R.id.iv_search_empty_icon);
        tvSearchEmptyDesc = root.findViewById(com.baijiayun.liveuibase.R.id.tv_search_empty_desc);
    }

    /**
     * bind accepts any view without checking it. A data-binding class made by the compiler throws
     * when the view does not carry that layout's binding tag.
     */
    public static BjyShowFragmentShopSearchBinding bind(View view) {
        return new BjyShowFragmentShopSearchBinding(view);
    }
}
