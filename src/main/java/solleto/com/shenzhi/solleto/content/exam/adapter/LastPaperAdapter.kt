/*
 * Binds a list of past exam papers into RecyclerView rows, each showing a name, a question count,
 * a download/open button, a progress bar and links to records and the exam. onCreateViewHolder
 * inflates each row, LastPaperHolder caches its views, and onBindViewHolder styles them from the
 * LastPaper fields and UserCache. The download click only calls loadClick, so the owner does the
 * download and reports progress through setLoading, which edits the shared list entry and rebinds
 * that row.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.lastpaper.PaperExamActivity
import solleto.com.shenzhi.solleto.content.exam.lastpaper.RecordListActivity
import solleto.com.shenzhi.solleto.response.LastPaperRsp
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * list is held by reference, so setLoading writes straight into the caller's objects; cateId is
 * only passed on to PaperExamActivity.
 */
class LastPaperAdapter(val context: Context, val cateId: Int, val list: MutableList<LastPaperRsp.LastPaper>, val loadClick: (position: Int) -> Unit) :
    RecyclerView.Adapter<LastPaperAdapter.LastPaperHolder>() {

    override fun onBindViewHolder(holder: LastPaperHolder, position: Int) {
        val lastPaper = list[position]
        holder.tvName.text = lastPaper.name
        holder.tvCount.text = "共${lastPaper.number}题"

        //下载Txt
        if (null != lastPaper.text_url && lastPaper.text_url!!.isNotEmpty()) {
            // Only the first text_url entry is used; the button takes the "open" style when the
            // name built from it is already in UserCache.loadFileNames, else the "download" style.
            val fileName = createFileName(
                lastPaper.text_url!![0].name, lastPaper.text_url!![0].url
            )
            if (UserCache.loadFileNames.contains(fileName)) {
                holder.tvDownload.text = "打开"
                holder.tvDownload.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                holder.tvDownload.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            } else {
                holder.tvDownload.text = "下载"
                holder.tvDownload.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.color_3c7bfc
                    )
                )
                holder.tvDownload.setBackgroundResource(R.drawable.bg_f5f9ff_r25)
            }
            holder.tvDownload.visibility = View.VISIBLE
            // Non-VIP users only get a toast; for VIPs the bound position is handed to loadClick
            // whichever label the button shows.
            holder.tvDownload.setOnClick {
                if (!UserCache.isVip()) {
                    ToastUtil.toast(context, "您还不是会员，请充值会员后使用该功能")
                } else {
                    loadClick(position)
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the row when a paper has no
            // text file.
            holder.tvDownload.visibility = View.INVISIBLE
        }

        //加载进度
        if (lastPaper.isLoading) {
            holder.vDivider.visibility = View.GONE
            holder.pbDownLoad.visibility = View.VISIBLE
            holder.pbDownLoad.progress = lastPaper.loadProgress
        } else {
            holder.vDivider.visibility = View.VISIBLE
            holder.pbDownLoad.visibility = View.GONE
        }

        //考试记录
        holder.tvRecord.setOnClick {
            val intent = Intent(context, RecordListActivity::class.java)
            IntentHelper.fillIntentArguments(intent, arrayOf("paper_id" to lastPaper.id, "type" to 3))
            context.startActivity(intent)
        }

        //开始考试
        holder.itemView.setOnClick {
            if (!UserCache.isVip()) {
                ToastUtil.toast(context, "您还不是会员，请充值会员后使用该功能")
            } else {
                val intent = Intent(context, PaperExamActivity::class.java)
                IntentHelper.fillIntentArguments(intent, arrayOf("cate_id" to cateId, "paper_id" to lastPaper.id, "type" to 3))
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LastPaperHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_for_last_paper, parent, false)
        return LastPaperHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class LastPaperHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName = view.findViewById<TextView>(R.id.tv_paper_name)
        var tvCount = view.findViewById<TextView>(R.id.tv_paper_question_count)
        var vDivider = view.findViewById<View>(R.id.view_divider)
        var pbDownLoad = view.findViewById<ProgressBar>(R.id.pb_download)
        var tvDownload = view.findViewById<TextView>(R.id.tv_paper_download)
        var tvRecord = view.findViewById<TextView>(R.id.tv_exam_record)
    }

    /**
     * A progress of -1 ends loading and resets progress to 0; any other value, e.g. 40, marks the
     * row loading at 40. notifyItemChanged then rebinds just this row, redrawing its bar; position
     * must be a valid index into list.
     */
    fun setLoading(position: Int, progress: Int) {
        if (progress != -1) {
            list[position].isLoading = true
            list[position].loadProgress = progress
        } else {
            list[position].isLoading = false
            list[position].loadProgress = 0
        }
        notifyItemChanged(position)
    }
}
