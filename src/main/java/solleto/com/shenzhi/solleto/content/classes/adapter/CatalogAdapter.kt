/*
 * Binds a three-level course catalog (Child rows, their CourseChapter rows, and those chapters'
 * CourseSub rows) with one recursive adapter; each row's inner RecyclerView gets a fresh
 * CatalogAdapter over the next level's list. Expansion state is stored on the data items as
 * isExpand, so a click changes the item and asks the adapter to rebind, and at most one sibling
 * per level stays expanded. Leaf rows read video_id and the live-room data to decide whether they
 * are a video, an upcoming live class, a replay or a running live. From that state they set a time
 * label, and on click they either call itemClick or show a toast. Callbacks given to the root
 * adapter are wrapped and passed down, so every nested level reports to the same listeners.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import java.text.SimpleDateFormat
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp
import solleto.com.shenzhi.solleto.response.RoomBaseData
import solleto.com.shenzhi.solleto.utils.isEmpty
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.widget.PlayingIconView

/**
 * @class: CatalogAdapter
 * @description: 目录列表适配器
 */
class CatalogAdapter<T>(val context: Context, val list: List<T>, val downClick: ((String, String) -> Unit)? = null, val itemClick: ((Int, Int, Boolean) -> Unit)? = null) :
    RecyclerView.Adapter<CatalogAdapter.PieceHolder>() {


    /**
     * Counts only this level's items; deeper levels are counted by the nested adapters created
     * during binding.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Picks the row style from the item's runtime type; an element of any other type matches no
     * branch, so its row keeps whatever the recycled holder last showed.
     */
    override fun onBindViewHolder(holder: PieceHolder, position: Int) {
        val item = list[position]
        when (item) {
            is ClassesDetailRsp.Child -> {
                // Top-level rows never show a price or time label, so those views and the playing
                // icon are reset here, because a recycled holder may still show them from a leaf
                // row.
                holder.apply {
                    ivExpand.visibility = View.VISIBLE
                    ivExpand.setImageResource(if (item.isExpand) R.mipmap.ic_piece_pack else R.mipmap.ic_piece_expand)
                    tvIsPrice.hide()
                    tvDuration.hide()
                    iconPlaying.hide()
                    iconPlaying.stopJumping()
                    tvName.text = item.name
                    tvName.setTextColor(ContextCompat.getColor(context, if (item.isSelect) R.color.color_3c7bfc else R.color.color_333333))
                    tvName.setTypeface(null, Typeface.BOLD)
                    // The inner list shows only when the item is expanded and has chapters; an
                    // expanded Child with an empty courseChapter still looks collapsed.
                    rvSub.visibility = if (item.isExpand && item.courseChapter.isNotEmpty()) View.VISIBLE else View.GONE
                    // A new nested adapter is built on every bind; its lambdas read this adapter's
                    // downClick and itemClick when they fire, so a null callback here makes the
                    // nested clicks do nothing.
                    rvSub.adapter = CatalogAdapter(context, item.courseChapter, { url, name -> downClick?.invoke(url, name) }, { level, id, isLive -> itemClick?.invoke(level, id, isLive) })
                    rvSub.layoutManager = LinearLayoutManager(context)
                    holder.itemView.setOnClick {
                        // Accordion toggle: collapsing changes only this row, so one item update
                        // is enough; expanding first clears isExpand on every sibling, which may
                        // change any other row, hence the full refresh.
                        if (item.isExpand) {
                            item.isExpand = false
                            notifyItemChanged(position)
                        } else {
                            // Casts every element to Child, so the whole list must be of that
                            // type; any other element would throw ClassCastException on click.
                            list.forEach {
                                (it as ClassesDetailRsp.Child).isExpand = false
                            }
                            item.isExpand = true
                            notifyDataSetChanged()
                        }
                    }
                }
            }
            is ClassesDetailRsp.Child.CourseChapter -> {
                // A chapter is a leaf when courseSub is empty and then shows time and access
                // labels like a CourseSub row; otherwise it acts as a folder with an expand arrow.
                holder.apply {
                    // Reset on every bind because the holder may be reused from a row that was
                    // showing the animated live icon.
                    iconPlaying.hide()
                    iconPlaying.stopJumping()
                    if (item.courseSub.isEmpty()) {
                        tvDuration.show()
                        // A non-empty video_id marks a recorded video, whose length text arrives
                        // ready in count_time_text; otherwise the item is handled as a live class.
                        if (!item.video_id.isNullOrEmpty()) {
                            tvDuration.text = item.count_time_text
                        } else {
                            // Round-trips room_base_data through JSON so its contents are read as
                            // a RoomBaseData; a null room_base_data stays null.
                            val roomBaseData = item.room_base_data?.let { GsonUtils.fromJson(GsonUtils.toJson(it), RoomBaseData::class.java) }
                            // Upcoming live: op_status is present and the start, in epoch seconds,
                            // is now or later, so a start equal to the current second still counts
                            // as not started.
                            if (!roomBaseData?.op_status.isNullOrEmpty() && (item.live_start ?: 0) >= System.currentTimeMillis() / 1000) {
                                // Seconds are multiplied by 1000 for SimpleDateFormat, for example
                                // 90 becomes 90000 ms; a null start or end becomes 0, the epoch
                                // origin, formatted in the device's default time zone.
                                tvDuration.text = "直播课：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                    ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                    ?: 0) * 1000)}"
                            } else if (!roomBaseData?.back_status.isEmpty() && roomBaseData?.back_status == 100) {
                                // Reached when back_status passes the project's isEmpty check as
                                // non-empty and equals 100; the row is then labeled as a replay of
                                // the original time range.
                                tvDuration.text = "回放：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                    ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                    ?: 0) * 1000)}"
                            } else if (roomBaseData?.op_status != "end" && roomBaseData?.op_status != "forbidden" && (roomBaseData?.back_status.isEmpty() || roomBaseData?.back_status == 100)) {
                                // Neither ended nor forbidden, with back_status empty or 100: the
                                // row is labeled live, and only an op_status of exactly start adds
                                // the jumping icon for a class running now.
                                tvDuration.text = "直播课：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                    ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                    ?: 0) * 1000)}"
                                if ("start" == roomBaseData?.op_status) {
                                    iconPlaying.show()
                                    iconPlaying.startJumping()
                                }
                            } else {
                                // Any remaining state still shows the live time range; the click
                                // handler turns the same state into a has-ended toast.
                                tvDuration.text = "直播课：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                    ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                    ?: 0) * 1000)}"
                            }
                        }

                        // Owned items need no access tag. For the others, is_price 1 shows the
                        // free tag, otherwise is_try 2 shows the preview tag; items with neither
                        // hide the tag and are refused on click.
                        if (item.isHad) {
                            tvIsPrice.hide()
                        } else {
                            tvIsPrice.show()
                            if (item.is_price == 1) {
                                tvIsPrice.text = "免费"
                            } else if (item.is_try == 2) {
                                tvIsPrice.text = "可试看"
                            } else {
                                tvIsPrice.hide()
                            }
                        }
                        // INVISIBLE rather than GONE keeps the arrow's space, so leaf names line
                        // up with folder names.
                        ivExpand.visibility = View.INVISIBLE
                    } else {
                        // Folder chapter: both labels are hidden and the arrow shows the expand
                        // state instead.
                        tvIsPrice.hide()
                        tvDuration.hide()
                        ivExpand.visibility = View.VISIBLE
                    }
                    ivExpand.setImageResource(if (item.isExpand) R.mipmap.ic_chapter_pack else R.mipmap.ic_chapter_expand)
                    tvName.text = item.name
                    tvName.setTextColor(ContextCompat.getColor(context, if (item.isSelect) R.color.color_3c7bfc else R.color.color_333333))
                    // Chapters use normal weight, unlike the bold top-level rows.
                    tvName.setTypeface(null, Typeface.NORMAL)
                    rvSub.visibility = if (item.isExpand && item.courseSub.isNotEmpty()) View.VISIBLE else View.GONE
                    rvSub.adapter = CatalogAdapter(context, item.courseSub, { url, name -> downClick?.invoke(url, name) }, { level, id, isLive -> itemClick?.invoke(level, id, isLive) })
                    rvSub.layoutManager = LinearLayoutManager(context)
                    // The item is read at click time, so later changes to its flags, for example
                    // from setIsHad, affect the next click even before a rebind.
                    holder.itemView.setOnClick {
                        val expand = item.courseSub.isNotEmpty()
                        if (expand) {
                            if (item.isExpand) {
                                item.isExpand = false
                                notifyItemChanged(position)
                            } else {
                                // Same accordion rule as the top level; this cast requires every
                                // element of the list to be a CourseChapter.
                                list.forEach {
                                    (it as ClassesDetailRsp.Child.CourseChapter).isExpand = false
                                }
                                item.isExpand = true
                                notifyDataSetChanged()
                            }
                        } else {
                            // Access rule for a leaf chapter: owned, free or previewable. Level 1
                            // in itemClick marks a chapter, and the last argument is false for
                            // video and true for live or replay.
                            if (item.isHad || item.is_price == 1 || item.is_try == 2) {
                                if (!item.video_id.isNullOrEmpty()) {
                                    itemClick?.invoke(1, item.id, false)
                                } else {
                                    val roomBaseData = item.room_base_data?.let { GsonUtils.fromJson(GsonUtils.toJson(it), RoomBaseData::class.java) }
                                    // These are the same state tests, in the same order, as the
                                    // label above, so the toast or callback matches the text the
                                    // row shows.
                                    if (!roomBaseData?.op_status.isNullOrEmpty() && (item.live_start ?: 0) >= System.currentTimeMillis() / 1000) {
                                        ToastUtil.showToast(context, "直播暂未开始")
                                    } else if (!roomBaseData?.back_status.isEmpty() && roomBaseData?.back_status == 100) {
                                        itemClick?.invoke(1, item.id, true)
                                    } else if (roomBaseData?.op_status != "end" && roomBaseData?.op_status != "forbidden" && (roomBaseData?.back_status.isEmpty() || roomBaseData?.back_status == 100)) {
                                        itemClick?.invoke(1, item.id, true)
                                    } else {
                                        ToastUtil.showToast(context, "直播已结束")
                                    }
                                }
                            } else {
                                // Items that are not owned, free or previewable end here with a
                                // not-owned toast and no callback.
                                ToastUtil.showToast(context, "您尚未拥有此课程")
                            }
                        }
                    }
                }

            }
            is ClassesDetailRsp.Child.CourseChapter.CourseSub -> {
                // Sub-sections are always leaves: no arrow and no inner list.
                holder.apply {
                    ivExpand.visibility = View.INVISIBLE
                    tvDuration.show()
                    iconPlaying.hide()
                    iconPlaying.stopJumping()
                    if (!item.video_id.isNullOrEmpty()) {
                        tvDuration.text = item.count_time_text
                    } else {
                        // Same JSON round-trip as for chapters; the branches below mirror the
                        // chapter label logic.
                        val roomBaseData = item.room_base_data?.let { GsonUtils.fromJson(GsonUtils.toJson(it), RoomBaseData::class.java) }
                        if (!roomBaseData?.op_status.isNullOrEmpty() && (item.live_start ?: 0) >= System.currentTimeMillis() / 1000) {
                            tvDuration.text = "直播课：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                ?: 0) * 1000)}"
                        } else if (!roomBaseData?.back_status.isEmpty() && roomBaseData?.back_status == 100) {
                            tvDuration.text = "回放：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                ?: 0) * 1000)}"
                        } else if (roomBaseData?.op_status != "end" && roomBaseData?.op_status != "forbidden" && (roomBaseData?.back_status.isEmpty() || roomBaseData?.back_status == 100)) {
                            tvDuration.text = "直播课：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                ?: 0) * 1000)}"
                            if ("start" == roomBaseData?.op_status) {
                                iconPlaying.show()
                                iconPlaying.startJumping()
                            }
                        } else {
                            tvDuration.text = "直播课：${SimpleDateFormat("yyyy-MM-dd HH:mm").format((item.live_start
                                ?: 0) * 1000)}-${SimpleDateFormat("HH:mm").format((item.live_end
                                ?: 0) * 1000)}"
                        }
                    }

                    // Same access tag rule as for leaf chapters.
                    if (item.isHad) {
                        tvIsPrice.hide()
                    } else {
                        tvIsPrice.show()
                        if (item.is_price == 1) {
                            tvIsPrice.text = "免费"
                        } else if (item.is_try == 2) {
                            tvIsPrice.text = "可试看"
                        } else {
                            tvIsPrice.hide()
                        }
                    }
                    tvName.text = item.name
                    // Sub-section names use a lighter default color than chapters and top-level
                    // rows; selection still uses the shared highlight color.
                    tvName.setTextColor(ContextCompat.getColor(context, if (item.isSelect) R.color.color_3c7bfc else R.color.color_666666))
                    tvName.setTypeface(null, Typeface.NORMAL)
                    // Forced to GONE because a recycled holder may have had its inner list shown
                    // by a chapter row; the old nested adapter stays attached but hidden.
                    rvSub.visibility = View.GONE
                    // Level 2 in itemClick marks a sub-section. Unowned items get through only if
                    // free or previewable; from there, they and owned items follow the same video,
                    // live and replay routing.
                    holder.itemView.setOnClick {
                        if (!item.isHad) {
                            if (item.is_price == 1 || item.is_try == 2) {
                                if (!item.video_id.isNullOrEmpty()) {
                                    itemClick?.invoke(2, item.id, false)
                                } else {
                                    val roomBaseData = item.room_base_data?.let { GsonUtils.fromJson(GsonUtils.toJson(it), RoomBaseData::class.java) }
                                    if (!roomBaseData?.op_status.isNullOrEmpty() && (item.live_start ?: 0) >= System.currentTimeMillis() / 1000) {
                                        ToastUtil.showToast(context, "直播暂未开始")
                                    } else if (!roomBaseData?.back_status.isEmpty() && roomBaseData?.back_status == 100) {
                                        itemClick?.invoke(2, item.id, true)
                                    } else if (roomBaseData?.op_status != "end" && roomBaseData?.op_status != "forbidden" && (roomBaseData?.back_status.isEmpty() || roomBaseData?.back_status == 100)) {
                                        itemClick?.invoke(2, item.id, true)
                                    } else {
                                        ToastUtil.showToast(context, "直播已结束")
                                    }
                                }
                            } else {
                                ToastUtil.showToast(context, "您尚未拥有此课程")
                            }
                        } else {
                            if (!item.video_id.isNullOrEmpty()) {
                                itemClick?.invoke(2, item.id, false)
                            } else {
                                val roomBaseData = item.room_base_data?.let { GsonUtils.fromJson(GsonUtils.toJson(it), RoomBaseData::class.java) }
                                // A live class that has not started gives a toast instead of a
                                // callback, even when the item is owned.
                                if (!roomBaseData?.op_status.isNullOrEmpty() && (item.live_start ?: 0) >= System.currentTimeMillis() / 1000) {
                                    ToastUtil.showToast(context, "直播暂未开始")
                                } else if (!roomBaseData?.back_status.isEmpty() && roomBaseData?.back_status == 100) {
                                    itemClick?.invoke(2, item.id, true)
                                } else if (roomBaseData?.op_status != "end" && roomBaseData?.op_status != "forbidden" && (roomBaseData?.back_status.isEmpty() || roomBaseData?.back_status == 100)) {
                                    itemClick?.invoke(2, item.id, true)
                                } else {
                                    ToastUtil.showToast(context, "直播已结束")
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 设置所有章节及小节的拥有与播放状态
     */
    fun setIsHad(had: Boolean, isPlaying: Boolean = false) {
        // Walks only top-level Child items; on a nested adapter, whose list holds chapters or
        // sub-sections, this call changes nothing. It only changes data and does not notify, so
        // the caller must refresh the adapter before labels change.
        list.forEach {
            val item = it
            if (item is ClassesDetailRsp.Child) {
                item.courseChapter.forEach {
                    // Both chapters and their sub-sections get the same flags, so access checks at
                    // either level agree.
                    it.isHad = had
                    it.isPlaying = isPlaying
                    if (!it.courseSub.isNullOrEmpty()) {
                        it.courseSub.forEach {
                            it.isHad = had
                            it.isPlaying = isPlaying
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieceHolder {
        // One layout serves all three levels; no view types are used, so levels differ only by
        // what onBindViewHolder sets.
        val view = LayoutInflater.from(context).inflate(R.layout.item_lesson_catalog, parent, false)
        return PieceHolder(view)
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the view tree again.
     */
    class PieceHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivExpand = view.findViewById<ImageView>(R.id.iv_expand_state)
        var tvName = view.findViewById<TextView>(R.id.tv_piece_name)
        var iconPlaying: PlayingIconView = view.findViewById(R.id.icon_playing)
        var tvIsPrice = view.findViewById<TextView>(R.id.tv_is_price)
        var tvDuration = view.findViewById<TextView>(R.id.tv_time)
        var rvSub = view.findViewById<RecyclerView>(R.id.rv_chapter)
    }
}
