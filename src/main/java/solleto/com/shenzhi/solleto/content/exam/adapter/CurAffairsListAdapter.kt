/*
 * Binds a mixed list of category rows and paper rows into one row layout, branching on each
 * element's type when binding. A category row shows its paper count, progress and rating, and
 * nests another instance of this adapter for its papers. Tapping a category collapses it, or
 * expands it and collapses all others; if its papers are not loaded yet it hands off to
 * expandClick instead of refreshing. Tapping a paper first checks login, then VIP status, then
 * either calls resetClick for a finished paper or opens the exercise screen. Because holders are
 * recycled, each branch sets every view it touches.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import com.telnovel.ktwing.helper.IntentHelper.fillIntentArguments
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.response.CurAffairsCateRsp
import solleto.com.shenzhi.solleto.response.CurAffairsPaperRsp
import solleto.com.shenzhi.solleto.utils.getRating
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * 时政 - 列表展示
 */
class CurAffairsListAdapter<T>(val context: Context, val list: List<T>,
                               val resetClick: (CurAffairsPaperRsp) -> Unit, val expandClick: ((Int, T) -> Unit)? = null)
    : RecyclerView.Adapter<CurAffairsListAdapter.PieceHolder>() {

    override fun onBindViewHolder(holder: PieceHolder, position: Int) {
        // Elements that are neither type bind nothing, so the holder keeps whatever the previous
        // binding left.
        when (val entity = list[position]) {
            is CurAffairsCateRsp -> {
                holder.ivExpand.visibility = View.VISIBLE
                holder.ivExpand.setImageResource(if (entity.isExpand) R.mipmap.ic_piece_pack else R.mipmap.ic_piece_expand)
                holder.tvName.text = entity.name
                holder.tvName.setTypeface(null, Typeface.BOLD)
                holder.tvVipSign.hide()
                holder.tvContinue.text = "${entity.count}套"
                holder.tvContinue.setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                holder.rating.rating = getRating(entity.user_num, entity.number).toFloat()
                holder.tvProgress.text = "${entity.user_num}/${entity.number}"
                // The nested list shows only when the row is expanded and has papers; an expanded
                // category with an empty list stays collapsed on screen.
                holder.rvSub.visibility = if (entity.isExpand && entity.ques.isNotEmpty()) View.VISIBLE else View.GONE
                // A new nested adapter is built on every bind. It gets no expandClick, because its
                // items are papers, and it forwards resetClick so a finished paper reaches the
                // outer owner.
                holder.rvSub.adapter = CurAffairsListAdapter(context, entity.ques, resetClick = { resetClick(it) })
                holder.rvSub.layoutManager = LinearLayoutManager(context)
                holder.itemView.setOnClick {
                    if (entity.isExpand) {
                        entity.isExpand = false

                        // Only this row's expansion changed, so refreshing one item is enough. It
                        // uses the position captured at bind time.
                        notifyItemChanged(position)
                    } else if (entity.ques.isEmpty()) {
                        // Every element is cast to the category type, so this branch assumes the
                        // list holds only categories. Expansion is exclusive: at most one category
                        // is open after this.
                        list.forEach { (it as CurAffairsCateRsp).isExpand = false }
                        entity.isExpand = true
                        // No refresh happens here. The row is already marked expanded before the
                        // callback, so whoever loads the papers and notifies the adapter will show
                        // it open.
                        expandClick?.invoke(position, entity)
                    } else {
                        list.forEach { (it as CurAffairsCateRsp).isExpand = false }
                        entity.isExpand = true
                        // Collapsing the previously open row and expanding this one touches two
                        // rows, so the whole list is refreshed.
                        notifyDataSetChanged()
                    }
                }
            }
            is CurAffairsPaperRsp -> {
                // INVISIBLE keeps the icon's space, unlike GONE.
                holder.ivExpand.visibility = View.INVISIBLE
                holder.tvName.text = entity.name
                holder.tvName.setTypeface(null, Typeface.NORMAL)
                holder.rating.rating = getRating(entity.user_num, entity.number).toFloat()
                holder.tvProgress.text = "${entity.user_num}/${entity.number}"
                holder.tvVipSign.show()
                // Only the last cached paper gets the blue "continue practice" label. Any other
                // paper shows empty text, so its colour does not matter.
                holder.tvContinue.text = if (entity.isLastCache) {
                    holder.tvContinue.setTextColor(ContextCompat.getColor(context, R.color.color_3c7bfc))
                    "继续练习"
                } else ""
                // The nested list is hidden explicitly because this holder may last have shown an
                // expanded category.
                holder.rvSub.visibility = View.GONE
                holder.itemView.setOnClick {
                    if (UserCache.isLogin()){
                        if (UserCache.isVip()){
                            // A paper is finished when user_num reaches number. For example, 10/10
                            // triggers resetClick, while 7/10 opens the exercise.
                            if (entity.user_num >= entity.number) {
                                resetClick(entity)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                // The exercise screen receives type 9 and this paper's id as
                                // extras.
                                fillIntentArguments(intent, arrayOf(
                                    "type" to 9,
                                    "exam_id" to entity.id))
                                context.startActivity(intent)
                            }
                        }else{
                            ToastUtil.showToast(context, "您还不是会员，请充值会员后使用该功能")
                        }
                    }else{
                        ToastUtil.showToast(context, "请先登录")
                        // A logged-out user sees the toast and is also sent to the login screen. A
                        // logged-in user without VIP only gets a toast.
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById. rvSub is
     * the nested paper list used only by category rows.
     */
    class PieceHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivExpand = itemView.findViewById<ImageView>(R.id.iv_expand_state)//图标
        var tvName = itemView.findViewById<TextView>(R.id.tv_piece_name)//名称
        var rating = itemView.findViewById<RatingBar>(R.id.rating_piece)//星星评分
        var tvProgress = itemView.findViewById<TextView>(R.id.tv_piece_progress)//进度
        /**
         * This one view serves both types: a category's paper count, or a paper's continue label.
         */
        var tvContinue = itemView.findViewById<TextView>(R.id.tv_paper_count)
        var tvVipSign = itemView.findViewById<TextView>(R.id.tv_vip_sign)
        var rvSub = itemView.findViewById<RecyclerView>(R.id.rv_chapter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieceHolder {
        // Every element uses the same row layout, whatever its type.
        return PieceHolder(LayoutInflater.from(context).inflate(R.layout.item_current_affairs, parent, false))
    }

    override fun getItemCount() = list.size

}
