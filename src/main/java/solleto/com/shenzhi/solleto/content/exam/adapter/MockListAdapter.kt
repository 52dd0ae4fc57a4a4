/*
 * Drives mock rows from two sources besides the mock itself. The cached set of downloaded file
 * names chooses between 下载 and 打开. A progress map keyed by position decides whether the row's
 * progress bar shows. Downloads and exam records go to callbacks the host registers with the
 * chainable setters. The row tap opens the detail screen directly with mock_id. A finished
 * download shows 打开 only if its file name is already cached when the row rebinds.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.helper.IntentHelper
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.mock.MockDetailActivity
import solleto.com.shenzhi.solleto.response.MockRsp
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Mocks: a tap opens the mock's detail; "下载" (or "打开" once downloaded) and "考试记录" hand the
 * row's position to the screen's callbacks. updateProgress(pos, p) shows a download's progress,
 * -1 ends it.
 */
class MockListAdapter(val context: Context, val list: List<MockRsp>) :
    RecyclerView.Adapter<MockListAdapter.MockHolder>() {
    private var downloadClick: ((Int) -> Unit)? = null
    private var recordClick: ((Int) -> Unit)? = null
    /**
     * The map is keyed by adapter position. Unlike LessonResourceAdapter, only exactly -1 clears
     * an entry here; other negative values are stored.
     */
    private val progress = mutableMapOf<Int, Int>()

    fun setOnDownloadClick(block: (Int) -> Unit): MockListAdapter {
        downloadClick = block
        return this
    }

    /**
     * Returns this adapter, so setOnRecordClick can be chained after setOnDownloadClick.
     */
    fun setOnRecordClick(block: (Int) -> Unit): MockListAdapter {
        recordClick = block
        return this
    }

    fun updateProgress(position: Int, percent: Int) {
        // notifyItemChanged rebinds only this row, which reads the map again to show or hide its
        // bar.
        if (percent == -1) progress.remove(position) else progress[position] = percent
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MockHolder(LayoutInflater.from(context).inflate(R.layout.item_mock_list, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MockHolder, position: Int) {
        val mock = list[position]
        holder.tvName.text = mock.name
        if (mock.mockfile.isNullOrEmpty()) {
            // A mock without a file makes the button INVISIBLE rather than GONE, so it still keeps
            // its space in the layout.
            holder.tvDownload.visibility = View.INVISIBLE
        } else {
            holder.tvDownload.visibility = View.VISIBLE
            // The label looks up the name that createFileName builds from the mock's name and
            // file. Downloads must be recorded under a name built the same way for 打开 to appear.
            holder.tvDownload.text =
                if (UserCache.loadFileNames.contains(createFileName(mock.name, mock.mockfile))) "打开" else "下载"
        }
        holder.pbDownload.visibility = if (progress.containsKey(position)) View.VISIBLE else View.GONE
        // A row with no entry resets the bar to 0, so a recycled view never shows another row's
        // progress.
        holder.pbDownload.progress = progress[position] ?: 0
        holder.tvDownload.setOnClick { downloadClick?.invoke(position) }
        holder.tvRecord.setOnClick { recordClick?.invoke(position) }
        holder.itemView.setOnClick {
            val intent = Intent(context, MockDetailActivity::class.java)
            IntentHelper.putExtras(intent, "mock_id" to mock.id)
            context.startActivity(intent)
        }
    }

    class MockHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_mock_name)
        val tvDownload: TextView = view.findViewById(R.id.tv_mock_download)
        val tvRecord: TextView = view.findViewById(R.id.tv_mock_record)
        val pbDownload: ProgressBar = view.findViewById(R.id.pb_download)
    }
}
