/*
 * Renders a practice tree of up to three levels (PieceRsp, then ChapterRsp, then ChapterRsp.Sub)
 * by nesting one instance of this adapter inside each expandable row's rvSub list, built from that
 * row's child list. Every row shows a name, a rating from getRating(user_num, exam_num) and a
 * "done/total" count. Tapping a row first checks login, then either hands its level and id to
 * resetBack, when the practice count has reached its total, or starts ExamActivity (examMode 0) or
 * ExerciseActivity with extras type 1, the level and exam_id. Each nested adapter forwards
 * resetBack unchanged, so a tap at any depth reaches the outermost caller. The expand buttons keep
 * at most one sibling expanded per list.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.newexam.ExamActivity
import solleto.com.shenzhi.solleto.content.newexam.ExerciseActivity
import solleto.com.shenzhi.solleto.content.person.LoginActivity
import solleto.com.shenzhi.solleto.response.ChapterRsp
import solleto.com.shenzhi.solleto.response.PieceRsp
import solleto.com.shenzhi.solleto.utils.getRating
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * T is unconstrained and rows of other types bind nothing. The expand handlers cast every item in
 * list to the tapped row's type, so each list must hold a single row type. resetBack receives
 * (level, id), where level is 1 for a piece, 2 for a chapter and 3 for a sub.
 */
class PieceOrChapterAdapter<T>(val context: Context, val list: List<T>, val resetBack: (Int, Int) -> Unit) :
    RecyclerView.Adapter<PieceOrChapterAdapter.PieceHolder>() {
    /**
     * Holders are recycled across row types, so each branch sets the icon visibility, text colour,
     * size and typeface again, and a row never keeps the style of its previous content.
     */
    override fun onBindViewHolder(holder: PieceHolder, position: Int) {
        val data = list[position]
        when (data) {
            is PieceRsp -> {
                holder.ivExpand.visibility=View.VISIBLE
                // The icon shows the current state, using the pack image when expanded and the
                // expand image when collapsed.
                holder.ivExpand.setImageResource(if (data.isExpand) R.mipmap.ic_piece_pack else R.mipmap.ic_piece_expand)
                holder.tvName.text = data.name.toString()
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
                holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f)
                holder.tvName.setTypeface(null,Typeface.BOLD)
                holder.rating.rating= getRating(data.user_num,data.exam_num)
                // For example, user_num 3 and exam_num 10 show "3/10".
                holder.tvProgress.text="${data.user_num}/${data.exam_num}"
                // A piece keeps its nested list hidden when it has no chapters, even if it is
                // flagged expanded.
                holder.rvSub.visibility= if (data.isExpand&&data.chapter.isNotEmpty()) View.VISIBLE else  View.GONE
                // A fresh child adapter is built on every bind from the current chapter list. The
                // lambda only relays level and id upward.
                holder.rvSub.adapter=PieceOrChapterAdapter(context, data.chapter) { level, id ->
                   resetBack.invoke(level,id)
                }
                holder.rvSub.layoutManager= LinearLayoutManager(context)
                // Only the row flagged isLastCache gets an enabled resume label. Other rows get a
                // blank label of spaces and are disabled, so their click handler does not fire.
                if (data.isLastCache) {
                    holder.tvContinue.text = "继续练习"
                    holder.tvContinue.isEnabled = true
                }else{
                    holder.tvContinue.text = "      "
                    holder.tvContinue.isEnabled = false
                }
                holder.tvContinue.setOnClick {
                    // lastCacheLevel chooses which id to resume: 1 uses this piece's id, 2 uses
                    // lastCacheChapterId and 3 uses lastCacheSubId. Any other value does nothing.
                    when (data.lastCacheLevel){
                        1->{
                            // examMode 0 opens ExamActivity, and any other mode opens
                            // ExerciseActivity. The extras are identical in both cases.
                            if (UserCache.examMode==0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 1,"exam_id" to data.id))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 1,"exam_id" to data.id))
                                context.startActivity(intent)
                            }
                        }
                        2->{
                            if (UserCache.examMode==0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 2,"exam_id" to data.lastCacheChapterId))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 2,"exam_id" to data.lastCacheChapterId))
                                context.startActivity(intent)
                            }
                        }
                        3->{
                            if (UserCache.examMode==0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 3,"exam_id" to data.lastCacheSubId))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 3,"exam_id" to data.lastCacheSubId))
                                context.startActivity(intent)
                            }
                        }
                    }
                }
                holder.itemView.setOnClick {
                    if (UserCache.isLogin()) {
                        // For example, user_num 10 and exam_num 10 call resetBack(1, id) instead
                        // of opening a session. With user_num 9 a session opens at level 1.
                        if (data.user_num >= data.exam_num) //如果练习次数已经够了
                            resetBack.invoke(1,data.id)
                        else{
                            if (UserCache.examMode==0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 1,"exam_id" to data.id))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 1,"exam_id" to data.id))
                                context.startActivity(intent)
                            }
                        }
                    } else {
                        // Without a login, no session starts and no callback is sent. The user is
                        // sent to LoginActivity.
                        ToastUtil.show(context, "请先登录")
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }

                // Collapsing refreshes only this row, using the position captured when it was
                // bound. Expanding first clears the flag on every sibling and then refreshes the
                // whole list, because a previously expanded sibling must redraw as collapsed.
                holder.ivExpand.setOnClick {
                    if (data.isExpand){
                        data.isExpand=false
                        notifyItemChanged(position)
                    }else{
                        // The cast requires every item in this list to be a PieceRsp.
                        for (item in list) {
                            (item as PieceRsp).isExpand=false
                        }
                        data.isExpand=true
                        notifyDataSetChanged()
                    }
                }
            }
            is ChapterRsp -> {
                // Chapters mirror the piece logic one level down, drawn with a normal typeface and
                // chapter icons.
                holder.ivExpand.visibility=View.VISIBLE
                holder.ivExpand.setImageResource(if (data.isExpand) R.mipmap.ic_chapter_pack else R.mipmap.ic_chapter_expand)
                holder.tvName.text = data.name.toString()
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
                holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f)
                holder.tvName.setTypeface(null,Typeface.NORMAL)
                holder.rating.rating= getRating(data.user_num,data.exam_num)
                holder.tvProgress.text="${data.user_num}/${data.exam_num}"
                // Unlike pieces, an expanded chapter shows its nested list even when it has no
                // subs.
                holder.rvSub.visibility= if (data.isExpand) View.VISIBLE else  View.GONE
                // A null sub list becomes an empty list, so the nested adapter always has a list
                // to count.
                holder.rvSub.adapter= PieceOrChapterAdapter(context, data.sub ?: listOf()) { level, id ->
                    resetBack.invoke(level,id)
                }
                holder.rvSub.layoutManager= LinearLayoutManager(context)
                if (data.isLastCache) {
                    holder.tvContinue.text = "继续练习"
                    holder.tvContinue.isEnabled = true
                }else{
                    holder.tvContinue.text = "      "
                    holder.tvContinue.isEnabled = false
                }
                holder.tvContinue.setOnClick {
                    // A chapter resumes at level 2 with its own id, or at level 3 with
                    // lastCacheSubId. It has no level-1 case.
                    when (data.lastCacheLevel) {
                        2 -> {
                            if (UserCache.examMode == 0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1, "level" to 2, "exam_id" to data.id))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1, "level" to 2, "exam_id" to data.id))
                                context.startActivity(intent)
                            }
                        }
                        3 -> {
                            if (UserCache.examMode == 0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1, "level" to 3, "exam_id" to data.lastCacheSubId))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1, "level" to 3, "exam_id" to data.lastCacheSubId))
                                context.startActivity(intent)
                            }
                        }
                    }
                }

                holder.itemView.setOnClick {
                    if (UserCache.isLogin()) {
                        if (data.user_num >= data.exam_num) //如果练习次数已经够了
                            // A finished chapter reports level 2 with its own id.
                            resetBack.invoke(2,data.id)
                        else{
                            if (UserCache.examMode==0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 2,"exam_id" to data.id))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 2,"exam_id" to data.id))
                                context.startActivity(intent)
                            }
                        }
                    } else {
                        ToastUtil.show(context, "请先登录")
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }
                holder.ivExpand.setOnClick {
                    if (data.isExpand){
                        data.isExpand=false
                        notifyItemChanged(position)
                    }else{
                        // The cast requires every item in this list to be a ChapterRsp.
                        for (item in list) {
                            (item as ChapterRsp).isExpand=false
                        }
                        data.isExpand=true
                        notifyDataSetChanged()
                    }
                }

            }
            is ChapterRsp.Sub -> {
                // Subs are leaves. INVISIBLE rather than GONE keeps the icon's space in the
                // layout, while hiding the icon itself.
                holder.ivExpand.visibility=View.INVISIBLE
                holder.tvName.text = data.name.toString()
                // A grey colour and 14sp text mark the deepest level, compared with 15sp for
                // pieces and chapters.
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f)
                holder.tvName.setTypeface(null,Typeface.NORMAL)
                holder.rating.rating= getRating(data.user_num,data.exam_num)
                holder.tvProgress.text="${data.user_num}/${data.exam_num}"
                // Subs only change the label text here. They set no enabled state and no resume
                // handler.
                if (data.isLastCache) {
                    holder.tvContinue.text = "继续练习"
                }else{
                    holder.tvContinue.text = "      "
                }
                // Leaves never show a nested list, which also hides any list left over from a
                // recycled piece or chapter row.
                holder.rvSub.visibility=View.GONE

                holder.itemView.setOnClick {
                    if (UserCache.isLogin()) {
                        if (data.user_num >= data.exam_num) //如果练习次数已经够了
                            // A finished sub reports level 3 with its own id. Otherwise it opens a
                            // level-3 session for that id.
                            resetBack.invoke(3,data.id)
                        else{
                            if (UserCache.examMode==0) {
                                val intent = Intent(context, ExamActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 3,"exam_id" to data.id))
                                context.startActivity(intent)
                            } else {
                                val intent = Intent(context, ExerciseActivity::class.java)
                                IntentHelper.fillIntent(intent, arrayOf("type" to 1,"level" to 3,"exam_id" to data.id))
                                context.startActivity(intent)
                            }
                        }

                    } else {
                        ToastUtil.show(context, "请先登录")
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }
            }
        }

    }

    override fun getItemCount(): Int {
        // Counts only this level's items. Children are counted by their own nested adapters.
        return list.size
    }

    /**
     * Every level inflates the same layout, and viewType is ignored. Differences between levels
     * come only from what onBindViewHolder sets.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PieceHolder {
        return PieceHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_specail_practice, parent, false)
        )
    }

    /**
     * The holder looks up each view once at creation. rvSub is the nested list that hosts the next
     * level's adapter.
     */
    class PieceHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivExpand = view.findViewById<ImageView>(R.id.iv_expand_state)
        var tvName = view.findViewById<TextView>(R.id.tv_piece_name)
        var rating = view.findViewById<RatingBar>(R.id.rating_piece)
        var tvProgress = view.findViewById<TextView>(R.id.tv_piece_progress)
        var tvContinue = view.findViewById<TextView>(R.id.tv_continue_last)
        var rvSub = view.findViewById<RecyclerView>(R.id.rv_chapter)
    }
}
