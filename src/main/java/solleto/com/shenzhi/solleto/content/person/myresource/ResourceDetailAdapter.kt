/*
 * Binds items that are either ResourceDetailRsp.ResDetailItem or TextUrl to rows with a name, a
 * progress bar and a download/open button. Download state lives on the items themselves
 * (isLoading, loadProgress), so it survives view recycling. setLoading writes progress into an
 * item and rebinds its row, which lets a caller report download progress. onBindViewHolder then
 * redraws the bar from that state. Taps on the button or anywhere on the row both go to
 * downLoadClick with the row position, leaving the download-or-open choice to the caller.
 */
package solleto.com.shenzhi.solleto.content.person.myresource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.response.ResourceDetailRsp
import solleto.com.shenzhi.solleto.response.TextUrl
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * T is unconstrained. An element of any other type gets only the click listeners, so its name, bar
 * and button keep whatever a previous binding left on the recycled holder.
 */
class ResourceDetailAdapter<T>(val context: Context, val list: List<T>, val downLoadClick: (position: Int) -> Unit) :
    RecyclerView.Adapter<ResourceDetailAdapter.ResDetailHolder>() {


    class ResDetailHolder(view: View) : RecyclerView.ViewHolder(view) {

        var tvName = view.findViewById<TextView>(R.id.tv_name)
        var tvDownload = view.findViewById<TextView>(R.id.tv_download)
        var pbDownLoad = view.findViewById<ProgressBar>(R.id.pb_download)

    }

    override fun onBindViewHolder(holder: ResDetailHolder, position: Int) {
        val data = list[position]
        if (data is ResourceDetailRsp.ResDetailItem) {
            holder.tvName.text = data.name
            // Both branches set visibility because holders are reused. A row taken over from a
            // loading item would otherwise keep showing its bar.
            if (data.isLoading) {
                holder.pbDownLoad.visibility = View.VISIBLE
                holder.pbDownLoad.progress = data.loadProgress
            } else {
                holder.pbDownLoad.visibility = View.GONE
            }
            // The button reads 打开 (open) only when the url is non-empty and the name built by
            // createFileName is in UserCache.loadFileNames. An item with an empty url therefore
            // always shows 下载 (download).
            if (data.url.isNullOrEmpty().not() && UserCache.loadFileNames.contains(
                    (
                            createFileName(data.name, data.url)
                            )
                )
            ) {
                holder.tvDownload.text = "打开"
                holder.tvDownload.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                holder.tvDownload.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            } else {
                holder.tvDownload.text = "下载"
                holder.tvDownload.setTextColor(ContextCompat.getColor(context, R.color.color_3c7bfc))
                holder.tvDownload.setBackgroundResource(R.drawable.bg_f5f9ff_r25)
            }
        } else if (data is TextUrl) {
            holder.tvName.text = data.name
            if (data.isLoading) {
                holder.pbDownLoad.visibility = View.VISIBLE
                holder.pbDownLoad.progress = data.loadProgress
            } else {
                holder.pbDownLoad.visibility = View.GONE
            }
            if (data.url.isNullOrEmpty().not() && UserCache.loadFileNames.contains(
                    (
                            createFileName(data.name, data.url)
                            )
                )
            ) {
                holder.tvDownload.text = "打开"
                holder.tvDownload.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                holder.tvDownload.setBackgroundResource(R.drawable.bg_3c7bfc_r25)
            } else {
                holder.tvDownload.text = "下载"
                holder.tvDownload.setTextColor(ContextCompat.getColor(context, R.color.color_3c7bfc))
                holder.tvDownload.setBackgroundResource(R.drawable.bg_f5f9ff_r25)
            }
        }
        // The position is captured at bind time and passed unchanged to the callback.
        holder.tvDownload.setOnClick {
            downLoadClick(position)
        }
        holder.itemView.setOnClick {
            downLoadClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResDetailHolder {
        val view = LayoutInflater.from(context).
        inflate(R.layout.item_resource_detail, parent, false)
        return ResDetailHolder(view)
    }

    /**
     * A progress of -1 means not loading: it clears the flag and resets progress to 0. Any other
     * value, e.g. 40, sets isLoading and a loadProgress of 40, so the rebind shows the bar at 40.
     * The position must be inside the list, or list[position] throws.
     */
    fun setLoading(position: Int, progress: Int) {
        val data = list[position]
        if (data is ResourceDetailRsp.ResDetailItem) {
            if (progress != -1) {
                data.isLoading = true
                data.loadProgress = progress
            } else {
                data.isLoading = false
                data.loadProgress = 0
            }
        } else if (data is TextUrl) {
            if (progress != -1) {
                data.isLoading = true
                data.loadProgress = progress
            } else {
                data.isLoading = false
                data.loadProgress = 0
            }
        }
        // This triggers onBindViewHolder for just this row, which is what makes the new progress
        // visible.
        notifyItemChanged(position)
    }


    override fun getItemCount(): Int {
        return list.size
    }
}
