/*
 * Shows job-position records from three different response types in one RecyclerView, all sharing
 * a single row layout. onCreateViewHolder inflates item_for_position, and PositionHolder finds its
 * six TextViews once. onBindViewHolder checks each element's runtime type and fills those views
 * from that type's own fields. Every bound row opens PositionDetailActivity with the item's id
 * when tapped. An element of any other type gets no bind, so a recycled row keeps whatever it
 * showed before.
 */
package solleto.com.shenzhi.solleto.content.found.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import java.text.SimpleDateFormat
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.found.PositionDetailActivity
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.response.PositionRsp
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.isToday
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.utils.signKeyWord

/**
 * T is unconstrained, so the list can hold mixed types; only PositionRsp.PositionItem,
 * ArticleDetailRsp.Station and SearchRsp.Station.StationItem elements are rendered.
 */
class PositionAdapter<T>(
    val context: Context,
    val list: MutableList<T>
) : RecyclerView.Adapter<PositionAdapter.PositionHolder>() {
    /**
     * Read only by the search-result branch to highlight the position name. Changing it does not
     * trigger a rebind, so the caller must notify the adapter for visible rows to update.
     */
    var keyWord: String = ""

    // 岗位
    override fun onBindViewHolder(holder: PositionHolder, position: Int) {
        val item = list[position]
        // Flat position item: name, company, title, area and category all come straight from
        // top-level fields.
        if (item is PositionRsp.PositionItem) {
            // 获取岗位信息
            holder.tvPositionName.text = item.position
            // 机构名、岗位标题、岗位类型 、发布时间
            val date =
                if (item.update_time.isEmpty()) SimpleDateFormat("yyyy-MM-dd").format((item.create_time * 1000).toLong()) else SimpleDateFormat(
                    "yyyy-MM-dd"
                ).format((item.update_time * 1000).toLong())
            // 岗位状态
            holder.tvPositionState.text = item.status_text
            // Status code 1 and 2 each get their own background, and any other value falls back to
            // the grey one. The label text comes from the server's status_text.
            when (item.status_num) {
                1 -> {
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f5fff0_r2)

                }
                2 -> {
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f7f9ff_r2)

                }
                else -> {
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f8f8f8_r2)
                }
            }
            holder.tvCompany.text = item.institution_name
            holder.tvGongGao.text = item.title
            // Builds a line like "area · category · 招聘5人", where 5 is invite_num.
            holder.tvPositionType.text = item.areaname + " · " + item.main_name + " · 招聘" + item.invite_num + "人"
            // The date comes from update_time, or from create_time when update_time is empty. The
            // time is in seconds and is multiplied by 1000 into milliseconds before formatting as
            // yyyy-MM-dd. A date that matches today shows "今日发布" instead.
            holder.tvPositionDate.text = if (date.isToday()) "今日发布" else date
            // 跳转到岗位详情
            holder.itemView.setOnClick {
                val intent = Intent(context, PositionDetailActivity::class.java)
                // The id is passed as a String extra under the key "id", so the detail screen
                // receives text rather than a number.
                IntentHelper.fillIntentArguments(intent, arrayOf("id" to item.id.toString()))
                context.startActivity(intent)
            }
        } else if (item is ArticleDetailRsp.Station) {
            // 获取岗位信息
            holder.tvPositionName.text = item.position
            // 机构名、岗位标题、岗位类型 、发布时间
            val date =
                if (item.update_time.isEmpty()) SimpleDateFormat("yyyy-MM-dd").format((item.create_time * 1000).toLong()) else SimpleDateFormat(
                    "yyyy-MM-dd"
                ).format((item.update_time * 1000).toLong())
            // 岗位状态
            holder.tvPositionState.text = item.status_text
            when (item.status_num) {
                1 -> {
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f5fff0_r2)

                }
                2 -> {
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f7f9ff_r2)

                }
                else -> {
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f8f8f8_r2)
                }
            }
            // Station keeps its company, article title and area inside a nested institution
            // object, so these views read from there instead of flat fields.
            holder.tvCompany.text = item.institution.name
            holder.tvGongGao.text = item.institution.article_name
            holder.tvPositionType.text = item.institution.area_info.area_name + " · " + item.institution.main_text + " · 招聘" + item.invite_num + "人"
            holder.tvPositionDate.text = if (date.isToday()) "今日发布" else date
            // 跳转到岗位详情
            holder.itemView.setOnClick {
                val intent = Intent(context, PositionDetailActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf("id" to item.id.toString()))
                context.startActivity(intent)
            }
        } else if (item is SearchRsp.Station.StationItem) {
            // 获取岗位信息
            holder.tvPositionName.signKeyWord(item.position, keyWord, false)
            // 机构名、岗位标题、岗位类型 、发布时间
            val date =
                if (item.update_time.isEmpty()) SimpleDateFormat("yyyy-MM-dd").format((item.create_time * 1000).toLong()) else SimpleDateFormat(
                    "yyyy-MM-dd"
                ).format((item.update_time * 1000).toLong())
            // 岗位状态
            when (item.status) {
                // Unlike the other two branches, this one has no server label. The label is picked
                // here from the code: 1 is 即将报名, 2 is 正在报名, and anything else is 报名结束.
                1 -> {
                    holder.tvPositionState.text = "即将报名"
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f5fff0_r2)
                }
                2 -> {
                    holder.tvPositionState.text = "正在报名"
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f7f9ff_r2)
                }
                else -> {
                    holder.tvPositionState.text = "报名结束"
                    holder.tvPositionState.setBackgroundResource(R.drawable.bg_f8f8f8_r2)
                }
            }
            holder.tvCompany.text = item.institution_name
            holder.tvGongGao.text = item.title
            holder.tvPositionType.text = item.areaname + " · " + item.main_name + " · 招聘" + item.invite_num + "人"
            holder.tvPositionDate.text = if (date.isToday()) "今日发布" else date
            // 跳转到岗位详情
            holder.itemView.setOnClick {
                val intent = Intent(context, PositionDetailActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf("id" to item.id.toString()))
                context.startActivity(intent)
            }
        }
    }

    /**
     * viewType is ignored; every element type uses the same row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PositionHolder {
        return PositionHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_for_position, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // The count follows the mutable list directly, so after adding or removing items the
        // caller must notify the adapter before the next layout pass.
        return list.size
    }

    /**
     * Looking the views up once per holder lets every later bind reuse the same references without
     * searching again.
     */
    class PositionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPositionName = view.findViewById<TextView>(R.id.tv_position_name)
        val tvPositionState = view.findViewById<TextView>(R.id.tv_position_state)
        val tvCompany = view.findViewById<TextView>(R.id.tv_company)
        val tvGongGao = view.findViewById<TextView>(R.id.tv_gonggao)
        val tvPositionType = view.findViewById<TextView>(R.id.tv_position_type)
        val tvPositionDate = view.findViewById<TextView>(R.id.tv_position_date)
    }
}
