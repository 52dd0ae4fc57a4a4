/*
 * Binds a list of items of one of four response types to rows that each show one checkbox, picking
 * the label and checked state by each item's runtime type. The adapter keeps its own list of the
 * same element objects, filled at construction and replaced by setNewData. Row clicks report the
 * position through clickBack; subject rows shown from home also toggle their default flag, keep at
 * least one subject selected and store the list in UserCache. Textbook-version rows toggle isCheck
 * locally, and area and category rows leave their state to the caller.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.response.TeachingBookVersionRsp

class ChooseAdapter<T>(
    val context: Context,
    val data: List<T>,
    val fromHome: Boolean = true,
    val clickBack: (index: Int) -> Unit,
) : RecyclerView.Adapter<ChooseAdapter.CityHolder>() {

    /**
     * Holds the same element objects as data, so toggling a flag here also changes the caller's
     * objects.
     */
    private val items: ArrayList<T> = arrayListOf()

    class CityHolder(v: View) : RecyclerView.ViewHolder(v) {
        var cbCity = v.findViewById<CheckBox>(R.id.cb_content)
    }

    init {
        items.clear()
        items.addAll(data)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        val t = items[position]
        if (t is CityRsp.Area) {
            val cityRsp = t as CityRsp.Area
            holder.cbCity.text = cityRsp.shortname
            holder.itemView.setOnClickListener {
                clickBack.invoke(position)
            }
        } else if (t is CateRsp) {
            val rsp = t as CateRsp
            holder.cbCity.text = rsp.name
            holder.cbCity.isChecked = rsp.isChecked
            holder.itemView.setOnClickListener {
                clickBack.invoke(position)
            }
        } else if (t is SubCateRsp) {
            val rsp = t as SubCateRsp
            holder.cbCity.text = rsp.name
            // Outside home, subject rows always show unchecked; from home, a defult of null or 0
            // shows unchecked.
            holder.cbCity.isChecked = fromHome && rsp.defult == 1
            holder.itemView.setOnClickListener {
                clickBack.invoke(position)
                if (fromHome) {
                    // Flips between 0 and 1: null or 0 becomes 1, and 1 becomes 0.
                    rsp.defult = ((rsp.defult ?: 0) + 1) % 2
                    // At least one subject must stay selected
                    val any = items.any { (it as SubCateRsp).defult == 1 }
                    if (!any) {
                        rsp.defult = 1
                        ToastUtil.showAppToast("请至少保留一个科目~")
                    }
                    // Stores the adapter's list itself after the change.
                    UserCache.lastSubCates = items as ArrayList<SubCateRsp>

                    notifyItemChanged(position)
                }
            }
        } else if (t is TeachingBookVersionRsp) {
            val rsp = t as TeachingBookVersionRsp
            holder.cbCity.text = rsp.name
            holder.cbCity.isChecked = rsp.isCheck
            holder.itemView.setOnClickListener {
                rsp.isCheck = !rsp.isCheck
                notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder {
        return CityHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_city, parent, false))
    }

    /**
     * Rebinds every row, so click handlers get positions from the new list.
     */
    fun setNewData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }
}
