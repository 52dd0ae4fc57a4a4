/*
 * Bottom panel with one switch that shows or hides product prices in the live show. The switch and
 * the view-model flag are kept in step both ways: user toggles write to the flag, and flag changes
 * from the observable update the switch on the main thread. The close button hands this fragment
 * to the listener given by setCloseListener.
 */
package com.baijiayun.liveuibase.liveshow.shop

import android.view.View
import androidx.fragment.app.Fragment
import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.databinding.BjyBaseFragmentProductSettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class ProductSettingFragment : BasePadFragment() {
    private var _binding: BjyBaseFragmentProductSettingBinding? = null
    private val binding: BjyBaseFragmentProductSettingBinding
        get() = _binding!!
    /**
     * Recreated in every init and disposed in onDestroyView, so subscriptions live only as long as
     * the view.
     */
    private var disposes: CompositeDisposable? = null
    private var closeListener: ((Fragment) -> Unit)? = null

    override fun getLayoutId() = R.layout.bjy_base_fragment_product_setting

    override fun init(view: View) {
        super.init(view)
        disposes = CompositeDisposable()
        _binding = BjyBaseFragmentProductSettingBinding.bind(view)
        val bgColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(view.context, R.attr.base_theme_window_bg_color)
        binding.root.background = DrawableBuilder()
            .solidColor(bgColor)
            .cornerRadii(8.getDp(), 8.getDp(), 0, 0)
            .build()
        binding.swPrice.isChecked = routerViewModel.liveRoom.liveShowVM.isProductPriceVisible
        binding.swPrice.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != routerViewModel.liveRoom.liveShowVM.isProductPriceVisible) {
                routerViewModel.liveRoom.liveShowVM.isProductPriceVisible = isChecked
            }
        }
        binding.ivClose.setOnClickListener {
            closeListener?.invoke(this)
        }
        // Updates the switch whenever the flag changes elsewhere. observeOn keeps the view access
        // on the main thread.
        disposes?.addAll(routerViewModel.liveRoom.liveShowVM.observableOfProductPriceVisible.observeOn(
            AndroidSchedulers.mainThread()).subscribe {
            binding.swPrice.isChecked = it
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxUtils.dispose(disposes)
        // After this the binding getter throws, so nothing may touch binding once the view is
        // destroyed.
        _binding = null
    }

    /**
     * Passing null removes the listener, and the close button then does nothing.
     */
    fun setCloseListener(closeListener: ((Fragment) -> Unit)?) {
        this.closeListener = closeListener
    }
}
