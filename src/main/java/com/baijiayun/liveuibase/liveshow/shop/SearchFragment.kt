/*
 * Runs a product search inside the live-show shop panel. A keyword from the edit box is sent, by
 * the keyboard's search action or a throttled click on the search icon, to requestSearch. That
 * method asks the live room's show view model for matches and passes them to updateSearchResult,
 * which fills the list, the result count and the empty state. Only one search subscription is held
 * at a time. The search is rerun with the current text whenever the sold-product stream emits, and
 * the back icon returns control to the callback.
 */
package com.baijiayun.liveuibase.liveshow.shop

import android.view.View
import android.view.inputmethod.EditorInfo

import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.dp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPLiveProductModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.databinding.BjyShowFragmentShopSearchBinding
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SearchFragment(
    val callback: ProductAdapter.ProductCallback
) : BasePadFragment() {

    /**
     * Resolved on first access, not at construction, so routerViewModel is read only once the
     * fragment uses the room.
     */
    val liveRoom: LiveRoom by lazy{ routerViewModel.liveRoom }

    /**
     * Kept apart from compositeDisposable so each new search can cancel just the previous search
     * without touching the other subscriptions.
     */
    private var disposeOfSearchResult: Disposable? = null

    var binding: BjyShowFragmentShopSearchBinding? = null
    var adapter: ProductAdapter? = null

    override fun getLayoutId() = R.layout.bjy_show_fragment_shop_search
    override fun init(view: View) {
        super.init(view)
        val localBinding = BjyShowFragmentShopSearchBinding.bind(view)
        binding = localBinding
        binding?.run {
            ivSearchBack.setOnClickListener { callback.onBackToShop(this@SearchFragment) }
            etSearchContent.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestSearch(etSearchContent.text.toString())
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs after the search is started.
                return@setOnEditorActionListener false
            }
            // throttleFirst means several taps within 500 ms start only one search, the one from
            // the first tap.
            compositeDisposable.add(
                RxUtils.clicks(ivStartSearch)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        requestSearch(etSearchContent.text.toString())
                    }
            )

            adapter = ProductAdapter(
                contextReference, liveRoom, false, callback, routerViewModel.isSupportLiveShow
            )
            recyclerSearchResult.layoutManager = LinearLayoutWrapManager(contextReference)
            recyclerSearchResult.adapter = adapter

            // Seeding with an empty list shows a count of 0 and the empty-state icon and text
            // before any search has run.
            updateSearchResult(arrayListOf())

            // Only in live-show mode does the container get a rectangle with 8 dp corners, filled
            // with the theme's window background colour.
            if (routerViewModel.isSupportLiveShow) {
                container.background = DrawableBuilder()
                    .rectangle()
                    .cornerRadius(8.dp)
                    .solidColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                            container.context, com.baijiayun.liveuibase.R.attr.base_theme_window_bg_color
                        )
                    )
                    .build()
            }
        }
    }

    override fun observeActions() {
        // Re-run the current search whenever the product list changes
        compositeDisposable.add(
            liveRoom.liveShowVM.observableOfSellProducts.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    binding?.run {
                        // Uses whatever text is in the box at that moment, so an empty box
                        // searches with an empty keyword.
                        requestSearch(etSearchContent.text.toString())
                    }
                }
        )

        compositeDisposable.add(
            liveRoom.liveShowVM.observableOfProductExplain
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only redraws the rows already shown and does not start a new search.
                    adapter?.notifyDataSetChanged()
                }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The search subscription is not in compositeDisposable, so it is disposed here so that
        // results do not arrive after the view is gone.
        disposeOfSearchResult?.dispose()
        disposeOfSearchResult = null
    }

    private fun requestSearch(keyword: String) {
        // Cancels the earlier search first, so a slow older response cannot overwrite the results
        // of a newer keyword.
        RxUtils.dispose(disposeOfSearchResult)
        disposeOfSearchResult = liveRoom.liveShowVM.getObservableOfSearchResults(keyword)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { productResult ->
                updateSearchResult(productResult.productModels)
            }
    }

    /**
     * For example, three models set the count text with 3 and hide the empty icon and description,
     * while an empty list sets 0 and shows them. The adapter gets the list in both cases.
     */
    private fun updateSearchResult(list: List<LPLiveProductModel>) {
        binding?.run {
            if (list.isEmpty()) {
                tvSearchResultCount.text =
                    getString(R.string.bjy_base_show_shop_search_result, 0)
                ivSearchEmptyIcon.visibility = View.VISIBLE
                tvSearchEmptyDesc.visibility = View.VISIBLE
            } else {
                tvSearchResultCount.text =
                    getString(R.string.bjy_base_show_shop_search_result, list.size)
                ivSearchEmptyIcon.visibility = View.GONE
                tvSearchEmptyDesc.visibility = View.GONE
            }
            adapter?.setData(list)
        }
    }
}
