/*
 * Shows a generic list as expandable rows, checking each element's type only at bind time. Each of
 * five response types gets a title, two expand/collapse icons and a nested vertical RecyclerView
 * of children. Expand state lives on the data items as isExpand, so a click changes the item and
 * then asks the adapter to rebind. Expanding a row first clears isExpand on every element, so at
 * most one row is open, while collapsing changes only the clicked row. RecordItemRsp rows without
 * children pass the click to itemClick instead of toggling.
 */
package solleto.com.shenzhi.solleto.content.person.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.mynote.QuestionNoteSubAdapter
import solleto.com.shenzhi.solleto.response.AffairsRecordItemRsp
import solleto.com.shenzhi.solleto.response.CollectQuesItemRsp
import solleto.com.shenzhi.solleto.response.MyNoteRsp
import solleto.com.shenzhi.solleto.response.RecordItemRsp
import solleto.com.shenzhi.solleto.response.SpecialRecordItemRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * itemClick receives the adapter position and a type. For RecordItemRsp rows the type is
 * item.type, and the nested adapter built below ignores that second argument.
 */
class ExamRecordAdapter<T>(val context: Context, var list: List<T>, val itemClick: (position: Int, type: Int) -> Unit) : RecyclerView.Adapter<ExamRecordAdapter.ExamRecordHolder>() {
    override fun onBindViewHolder(holder: ExamRecordHolder, position: Int) {
        // An element that matches none of the five checked types binds nothing, so a recycled
        // holder keeps whatever it last showed.
        val item = list[position]
        if (item is RecordItemRsp) {
            holder.typeName.text = item.name
            if (item.isExpand) {
                holder.ivState1.setImageResource(R.mipmap.ic_piece_pack)
                holder.ivState2.setImageResource(R.mipmap.ic_small_down)
            } else {
                holder.ivState1.setImageResource(R.mipmap.ic_piece_expand)
                holder.ivState2.setImageResource(R.mipmap.ic_small_right)
            }

            // 类型 1 和 9 的子项用本适配器嵌套展示
            if (item.type == 1 || item.type == 9) {

                // A null subs list marks a leaf row: the nested list is hidden and a click goes up
                // through itemClick rather than toggling expansion.
                if (item.subs == null) {
                    holder.rvSub.gone()
                    holder.itemView.setOnClick { itemClick(position, item.type) }
                } else {
                    holder.rvSub.visibility = if (!item.isExpand) View.GONE else View.VISIBLE
                    // Children of type 1 and 9 rows are drawn by this same adapter, so each child
                    // goes through the SpecialRecordItemRsp branch below. There its own row click
                    // applies the same one-open-at-a-time rule among the siblings.
                    holder.rvSub.adapter = ExamRecordAdapter(context, item.subs!!) { pos, _ ->
                        val sub = item.subs!![pos] as SpecialRecordItemRsp
                        sub.isExpand = !sub.isExpand
                        holder.rvSub.adapter?.notifyItemChanged(pos)
                    }
                    holder.itemView.setOnClick {
                        // With rows A (open) and B, tapping B clears A's flag, sets B's and
                        // rebinds everything, so both rows are redrawn. Tapping the open row A
                        // only clears its flag and rebinds that single row.
                        if (item.isExpand) {
                            // 收起
                            item.isExpand = false
                            notifyItemChanged(position)
                        } else {
                            // 展开
                            list.forEach {
                                // Every element of list must be a RecordItemRsp, or this cast
                                // throws ClassCastException.
                                it as RecordItemRsp
                                it.isExpand = false
                            }
                            item.isExpand = true
                            notifyDataSetChanged()
                        }
                    }
                }
            } else {
                if (item.subs == null) {
                    holder.rvSub.gone()
                    holder.itemView.setOnClick { itemClick(position, item.type) }
                } else {
                    holder.rvSub.visibility = if (!item.isExpand) View.GONE else View.VISIBLE
                    // Rows of other types list their children through ExamRecordSubAdapter instead
                    // of a nested copy of this adapter.
                    holder.rvSub.adapter = ExamRecordSubAdapter(context, item.subs!!)
                    holder.itemView.setOnClick {
                        if (item.isExpand) {
                            // 收起
                            item.isExpand = false
                            notifyItemChanged(position)
                        } else {
                            // 展开
                            list.forEach {
                                it as RecordItemRsp
                                it.isExpand = false
                            }
                            item.isExpand = true
                            notifyDataSetChanged()
                        }
                    }
                }
            }
            // Each bind creates a new vertical LinearLayoutManager for the nested list, after that
            // list's adapter has been set.
            holder.rvSub.layoutManager = LinearLayoutManager(context)
        } else if (item is SpecialRecordItemRsp) {
            // Unlike RecordItemRsp rows, which use the piece icons, this branch uses the chapter
            // icons. It has no leaf case, so a click always toggles.
            if (item.isExpand) {
                holder.ivState1.setImageResource(R.mipmap.ic_chapter_pack)
                holder.ivState2.setImageResource(R.mipmap.ic_small_down)
                holder.rvSub.visible()
            } else {
                holder.ivState1.setImageResource(R.mipmap.ic_chapter_expand)
                holder.ivState2.setImageResource(R.mipmap.ic_small_right)
                holder.rvSub.gone()
            }
            holder.typeName.text = item.name
            holder.rvSub.adapter = ExamRecordSubAdapter(context, item.sub)
            holder.rvSub.layoutManager = LinearLayoutManager(context)
            holder.itemView.setOnClick {
                if (item.isExpand) {
                    // 收起
                    item.isExpand = false
                    notifyItemChanged(position)
                } else {
                    // 展开
                    list.forEach {
                        // The one-open rule assumes a homogeneous list, and here every sibling
                        // must be a SpecialRecordItemRsp.
                        it as SpecialRecordItemRsp
                        it.isExpand = false
                    }
                    item.isExpand = true
                    notifyDataSetChanged()
                }
            }
        } else if (item is AffairsRecordItemRsp) {
            if (item.isExpand) {
                holder.ivState1.setImageResource(R.mipmap.ic_chapter_pack)
                holder.ivState2.setImageResource(R.mipmap.ic_small_down)
                holder.rvSub.visible()
            } else {
                holder.ivState1.setImageResource(R.mipmap.ic_chapter_expand)
                holder.ivState2.setImageResource(R.mipmap.ic_small_right)
                holder.rvSub.gone()
            }
            holder.typeName.text = item.name
            // Children here come from item.ques, while the SpecialRecordItemRsp branch uses
            // item.sub.
            holder.rvSub.adapter = ExamRecordSubAdapter(context, item.ques)
            holder.rvSub.layoutManager = LinearLayoutManager(context)
            holder.itemView.setOnClick {
                if (item.isExpand) {
                    // 收起
                    item.isExpand = false
                    notifyItemChanged(position)
                } else {
                    // 展开
                    list.forEach {
                        it as AffairsRecordItemRsp
                        it.isExpand = false
                    }
                    item.isExpand = true
                    notifyDataSetChanged()
                }
            }
        } else if (item is MyNoteRsp.Answer) {   // 我的笔记
            holder.typeName.text = item.name
            if (item.isExpand) {
                holder.ivState1.setImageResource(R.mipmap.ic_piece_pack)
                holder.ivState2.setImageResource(R.mipmap.ic_small_down)
            } else {
                holder.ivState1.setImageResource(R.mipmap.ic_piece_expand)
                holder.ivState2.setImageResource(R.mipmap.ic_small_right)
            }

            holder.rvSub.visibility = if (!item.isExpand) View.GONE else View.VISIBLE
            // Note rows and the collected-question rows below both render their children with
            // QuestionNoteSubAdapter from item.data.
            holder.rvSub.adapter = QuestionNoteSubAdapter(context, item.data)
            holder.rvSub.layoutManager = LinearLayoutManager(context)

            holder.itemView.setOnClick {
                if (item.isExpand) {
                    // 收起
                    item.isExpand = false
                    notifyItemChanged(position)
                } else {
                    // 展开
                    list.forEach {
                        // Every element must be a MyNoteRsp.Answer for this cast to succeed.
                        it as MyNoteRsp.Answer
                        it.isExpand = false
                    }
                    item.isExpand = true
                    notifyDataSetChanged()
                }
            }
        } else if (item is CollectQuesItemRsp) {
            holder.typeName.text = item.name
            if (item.isExpand) {
                holder.ivState1.setImageResource(R.mipmap.ic_piece_pack)
                holder.ivState2.setImageResource(R.mipmap.ic_small_down)
            } else {
                holder.ivState1.setImageResource(R.mipmap.ic_piece_expand)
                holder.ivState2.setImageResource(R.mipmap.ic_small_right)
            }

            // This branch follows the note branch step for step, and only the item type it checks
            // and casts to differs.
            holder.rvSub.visibility = if (!item.isExpand) View.GONE else View.VISIBLE
            holder.rvSub.adapter = QuestionNoteSubAdapter(context, item.data)
            holder.rvSub.layoutManager = LinearLayoutManager(context)

            holder.itemView.setOnClick {
                if (item.isExpand) {
                    // 收起
                    item.isExpand = false
                    notifyItemChanged(position)
                } else {
                    // 展开
                    list.forEach {
                        // Every element must be a CollectQuesItemRsp for this cast to succeed.
                        it as CollectQuesItemRsp
                        it.isExpand = false
                    }
                    item.isExpand = true
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExamRecordHolder {
        // The view is inflated with attachToRoot false because RecyclerView attaches rows itself.
        // The parent is passed only so the layout params resolve.
        val view = LayoutInflater.from(context).inflate(R.layout.item_exam_record, parent, false)
        return ExamRecordHolder(view)
    }

    override fun getItemCount(): Int {
        // A list of zero items shows no rows and needs no other special handling.
        return list.size
    }

    /**
     * The reference is swapped, not the contents copied, and every row is rebound. Rows show as
     * open only if the new item objects already have isExpand set.
     */
    fun setNewData(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * All five row types share the item_exam_record layout, so the four views are looked up once
     * per holder and reused by every branch.
     */
    class ExamRecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivState1: ImageView = view.findViewById(R.id.iv_expand_state1)
        var typeName: TextView = view.findViewById(R.id.tv_type_name)
        var ivState2: ImageView = view.findViewById(R.id.iv_expand_state2)
        var rvSub: RecyclerView = view.findViewById(R.id.rv_sub)
    }
}
