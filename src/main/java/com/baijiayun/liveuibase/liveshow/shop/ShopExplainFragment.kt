/*
 * Shows the product being explained in a live-sales room as a card that first pops up large with a
 * countdown and then shrinks to a small card in the bottom-end corner. Nothing is wired until
 * actionNavigateToMain emits true. initSuccess then subscribes to the explain, product-list and
 * price-visibility streams. Each new product id is bound to the card through initProduct, and a
 * partner flag picks the big or small layout. The product field is the shared state: the explain
 * stream compares against it to skip repeats, and the list stream clears it. Every subscription
 * and the forever observer are released in onDestroyView.
 */
package com.baijiayun.liveuibase.liveshow.shop

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.bumptech.glide.Glide
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.models.LPLiveProductModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.listeners.CallbackManager
import com.baijiayun.liveuibase.speaklist.Switchable
import com.baijiayun.liveuibase.widgets.RadiusImageView
import com.baijiayun.liveuibase.widgets.webview.ControllerWebView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class ShopExplainFragment : BasePadFragment() {

    companion object {
        fun newInstance(): ShopExplainFragment {
            return ShopExplainFragment()
        }
    }

    /**
     * Set to true by showExplainProductSmall and false by showExplainProductBig. The full-screen
     * handler reads it so that it re-lays out the card only while the small layout is in use.
     */
    private var isShowSmallWindow = false

    override fun getLayoutId(): Int {
        return R.layout.bjy_base_shop_explain_fragment
    }

    /**
     * The product currently on the card, or null when none is shown. Null lets the next explain
     * event for any id, including the previous one, display again.
     */
    private var product: LPLiveProductModel? = null

    /**
     * Drives the big popup's countdown. It is disposed before each restart, when the explanation
     * ends, on an early close and in onDestroyView.
     */
    private var disposableOfTimer: Disposable? = null
    private var disposableOfExplain: Disposable? = null
    private var disposableOfProductUpdate: Disposable? = null
    private var disposableOfProductPriceUpdate: Disposable? = null

    /**
     * Held as one lazy instance so the same object given to observeForever can be removed in
     * onDestroyView. A null or false value does nothing.
     */
    private val navigateToMainObserver: Observer<Boolean> by lazy {
        return@lazy Observer<Boolean> { init ->
            if (init == true) {
                initSuccess()
            }
        }
    }

    /**
     * Binds the product's text, prices, image and click handling to the existing card views. It
     * does not change the card's size or visibility.
     */
    private fun initProduct(product: LPLiveProductModel) {
        this.product = product
        // A registered shop callback takes priority. Only when none is registered does the tap
        // open buyUrl in the embedded web view.
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).setOnClickListener {
            val productCallback = CallbackManager.getInstance().getShopProductCallback()
            if (productCallback != null) {
                productCallback.onExplainProduct(contextReference, product)
            } else {
                openProductDetail(product.buyUrl)
            }
        }
        requireView().findViewById<TextView>(R.id.shop_explain_product_name).text = product.name
        context?.let {
            // A discount price of zero or below shows a fixed label instead of a number. For
            // example, 12.5 is formatted as "12.50" and inserted into the prefix string.
            if (product.discountPrice <= 0) {
                requireView().findViewById<TextView>(R.id.shop_explain_product_real_price).text = "免费"
            } else {
                requireView().findViewById<TextView>(R.id.shop_explain_product_real_price).text =
                    String.format(it.getString(R.string.bjy_base_sell_price_prefix), DecimalFormat("0.00").format(product.discountPrice))
            }
            // The original price, always with two decimals; init gives this view a strike-through.
            requireView().findViewById<TextView>(R.id.shop_explain_product_price).text =
                StringBuilder(DecimalFormat("0.00").format(product.price))
                    .toString()
            Glide.with(
                it
            ).asBitmap().load(product.imgUrl).into(requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon))
        }

        // A non-empty partner button text shows the buy button, drops the price container's
        // background and recolours both prices. An empty text hides the button. The same text also
        // decides the small card's aspect ratio.
        if (!TextUtils.isEmpty(routerViewModel.liveRoom.partnerConfig.productSpeakBtnText)) {
            requireView().findViewById<TextView>(R.id.shop_explain_product_buy_btn).text = routerViewModel.liveRoom.partnerConfig.productSpeakBtnText
            requireView().findViewById<TextView>(R.id.shop_explain_product_buy_btn).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_price_container).background = null
            requireView().findViewById<TextView>(R.id.shop_explain_product_real_price).setTextColor(Color.parseColor("#FFF73D62"))
            requireView().findViewById<TextView>(R.id.shop_explain_product_price).setTextColor(Color.parseColor("#66FE2C55"))
        } else {
            requireView().findViewById<TextView>(R.id.shop_explain_product_buy_btn).visibility = View.GONE
        }

        // Only for students does the room's price-visible flag control the price container. Other
        // user types keep its current visibility.
        if (routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Student) {
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_price_container).visibility = if (routerViewModel.liveRoom.liveShowVM.isProductPriceVisible) View.VISIBLE else View.GONE
        }

        // Hides only the struck-through original price; the discount price stays visible.
        requireView().findViewById<TextView>(R.id.shop_explain_product_price).visibility = if (product.isDiscountPriceHide) View.GONE else View.VISIBLE
    }

    private fun initSuccess() {
        // Teachers and assistants are filtered out, so only other users ever see the card.
        disposableOfExplain = routerViewModel.liveRoom.liveShowVM.observableOfProductExplain
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                return@filter !routerViewModel.liveRoom.isTeacherOrAssistant
            }
            .subscribe {
                // An empty id means the explanation ended. The countdown stops, both containers
                // hide, and product is cleared so a later event for the same id shows again.
                if (TextUtils.isEmpty(it.id)) {
                    RxUtils.dispose(disposableOfTimer)
                    requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE
                    product = null
                    return@subscribe
                }
                // A repeated event for the shown id is ignored, so the countdown and layout are
                // not restarted.
                if (it.id == product?.id) {
                    return@subscribe
                }
                product = it
                product?.let { product -> initProduct(product) }
                // The partner flag chooses between the big popup with a countdown and going
                // straight to the small card.
                if (routerViewModel.liveRoom.partnerConfig.enableLiveSellrecommendProductPopup) {
                    showExplainProductBig()
                } else {
                    showExplainProductSmall()
                }
            }

        // The card is kept only if the shown product appears in the list and is on shelf. An empty
        // list, or a list without that id, hides both containers and clears product.
        disposableOfProductUpdate = routerViewModel.liveRoom.liveShowVM.observableOfSellProducts
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { products: List<LPLiveProductModel> ->
                for (liveProductModel in products) {
                    if (liveProductModel.id == product?.id && liveProductModel.isOnShelf) {
                        return@subscribe
                    }
                }
                // 如果接口返回的产品列表中没有正在讲解中的产品，或者该产品未处于上架状态
                requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE
                product = null
            }

        // Any non-null full-screen value re-runs the small layout, but only while the small card
        // is visible. This recomputes its end margin from the new value.
        routerViewModel.switch2FullScreen.observe(this) {
            if (it != null) {
                if (isShowSmallWindow && requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container)?.visibility == View.VISIBLE) {
                    showExplainProductSmall()
                }
            }
        }

        // The filter runs before the main-thread switch. The handler reads the flag from
        // liveShowVM rather than from the emitted item.
        disposableOfProductPriceUpdate = routerViewModel.liveRoom.liveShowVM.observableOfProductPriceVisible
            .filter {
                return@filter routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Student
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_price_container).visibility = if (routerViewModel.liveRoom.liveShowVM.isProductPriceVisible) View.VISIBLE else View.GONE
            }
    }

    /**
     * The close handler is attached before loading, so the web view's own close action hides it
     * again.
     */
    private fun openProductDetail(url: String) {
        requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).setOnOptListener {
            requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).visibility = View.GONE
        }
        requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).resetUrl(url)
        requireView().findViewById<ControllerWebView>(R.id.shop_explain_product_detail_webview).visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showExplainProductBig() {
        isShowSmallWindow = false
        RxUtils.dispose(disposableOfTimer)
        disposableOfTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aLong: Long ->
                requireView().findViewById<TextView>(R.id.shop_explain_time).text = (15 - aLong).toString() + "s后 关闭"
                if (aLong == 15L) {
                    RxUtils.dispose(disposableOfTimer)
                    showExplainProductSmall()
                }
            }
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).setOnClickListener {
            RxUtils.dispose(disposableOfTimer)
            showExplainProductSmall()
        }
        requireView().findViewById<AppCompatImageView>(R.id.shop_explain_close_small).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.VISIBLE

        // Zero width and height mean the size follows the constraints. Tying all four edges to the
        // parent (id 0) centres the card, with 35dp margins on each side.
        val params = ConstraintLayout.LayoutParams(0, 0)
        params.topToTop = 0
        params.bottomToBottom = 0
        params.startToStart = 0
        params.endToEnd = 0
        params.marginStart = 35f.getDp().toInt()
        params.marginEnd = 35f.getDp().toInt()

        // In live-show mode the width is 60% of the screen height, and the ratio derives the
        // height from it. For example, a 1000px screen gives a width of 600 and a height of 690.
        // Otherwise the width spans between the margins and the height follows the 296 : 319.47
        // ratio.
        if (routerViewModel.isSupportLiveShow && !routerViewModel.isLiveEE) {
            params.width = (DisplayUtils.getScreenHeightPixels(requireContext()) * 0.6).toInt()
            params.dimensionRatio = "h,1:1.15"
        } else {
            params.dimensionRatio = "h, 296 : 319.47"
        }
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).layoutParams = params
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.VISIBLE

        // The background gets 15dp rounded corners. The icon's top corners are given the same
        // radius and redrawn so the image stays inside the rounded edge.
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).background = DrawableBuilder()
            .rectangle()
            .solidColor(ContextCompat.getColor(requireContext(), R.color.base_white))
            .cornerRadius(15.getDp())
            .build()
        requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon).setLeftTopRadius(15.getDp())
        requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon).setRightTopRadius(15.getDp())
        requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon).invalidate()
    }

    private fun showExplainProductSmall() {
        isShowSmallWindow = true
        // This close icon hides only the container and leaves product set. Because of that, a
        // repeat event for the same id will not bring the card back.
        requireView().findViewById<AppCompatImageView>(R.id.shop_explain_close_small).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.shop_explain_close_small).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
        }
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE

        // The card is 122dp wide with its height left to the constraints, anchored to the
        // bottom-end corner.
        val params = ConstraintLayout.LayoutParams(122.getDp(), 0)
        params.bottomToBottom = 0
        params.endToEnd = 0

        // In live-show mode the size is fixed at 110×184dp, 54dp above the bottom. The end margin
        // is 60dp when the full-screen pair's first value is true. Otherwise the main video width
        // is added, which also happens when the value is null or not a Pair.
        if (routerViewModel.isSupportLiveShow && !routerViewModel.isLiveEE) {
            params.width = 110.getDp()
            params.height = 184.getDp()
            params.bottomMargin = 54.getDp()

            val value = routerViewModel.switch2FullScreen.value as? Pair<Boolean, Switchable>
            if (value != null && value.first) {
                params.marginEnd = 60.getDp()
            } else {
                params.marginEnd = 60.getDp() + requireContext().resources.getDimensionPixelSize(
                    R.dimen.bjy_base_main_video_width
                )
            }
        } else {
            // From the 122dp width, 13 : 20 gives a height of about 188dp. 13 : 22 gives about
            // 206dp, which leaves room for the buy button row.
            params.dimensionRatio = if (TextUtils.isEmpty(routerViewModel.liveRoom.partnerConfig.productSpeakBtnText)) {
                "h, 13 : 20"
            } else {
                "h, 13 : 22"
            }
            params.marginEnd = 8.getDp()
            params.bottomMargin = 83.getDp()
        }
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).layoutParams = params
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.VISIBLE

        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).background = DrawableBuilder()
            .rectangle()
            .solidColor(ContextCompat.getColor(requireContext(), R.color.base_white))
            .cornerRadius(4.getDp())
            .build()
        requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon).setLeftTopRadius(4.getDp())
        requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon).setRightTopRadius(4.getDp())
        requireView().findViewById<RadiusImageView>(R.id.shop_explain_product_icon).invalidate()
    }

    override fun init(view: View) {
        super.init(view)
        // Both containers stay hidden until the first product arrives.
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_product_container).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.shop_explain_close_container).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.shop_explain_product_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG // 中划线
    }

    override fun observeActions() {
        // observeForever is not tied to a lifecycle, so onDestroyView must remove this observer
        // explicitly.
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // All four streams are disposed here because their handlers call requireView, which fails
        // once the view is gone.
        RxUtils.dispose(disposableOfTimer)
        RxUtils.dispose(disposableOfExplain)
        RxUtils.dispose(disposableOfProductUpdate)
        RxUtils.dispose(disposableOfProductPriceUpdate)
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }
}
