// Stand-in for the live shop's product list (com.baijiayun.liveuibase.liveshow.shop), not served: a
// row per product with its name and, when prices are shown, its price; a tap opens the product.
package com.baijiayun.liveuibase.liveshow.shop

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPLiveProductModel
import java.text.DecimalFormat

class ProductAdapter(
    private val context: Context,
    private val liveRoom: LiveRoom,
    private val isShop: Boolean,
    private val callback: ProductCallback,
    private val isSupportLiveShow: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface ProductCallback {
        fun onBackToShop(fragment: Fragment)

        fun onOpenProduct(product: LPLiveProductModel)
    }

    private var products: List<LPLiveProductModel> = emptyList()

    fun setData(list: List<LPLiveProductModel>) {
        products = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(context).apply { setPadding(24, 24, 24, 24) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = products[position]
        val price = if (liveRoom.liveShowVM.isProductPriceVisible) " ¥" + DecimalFormat("0.00").format(product.discountPrice) else ""
        (holder.itemView as TextView).text = product.name + price
        holder.itemView.setOnClickListener { callback.onOpenProduct(product) }
    }
}
