/*
 * Shows each guide image with its title. A tap hands the full list of image files and the tapped
 * index to showBigImages, so the viewer can start at that picture.
 */
package solleto.com.shenzhi.solleto.content.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.ThinkGuideImgRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.utils.showBigImages

/** The guide images with their titles; a tap shows them full size, from the tapped one on. */
class ThinkGuideImgAdapter(
    val context: Context,
    val list: List<ThinkGuideImgRsp.ThinkGuideImgSub>
) : RecyclerView.Adapter<ThinkGuideImgAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val ivGuide: ImageView = v.findViewById(R.id.iv_guide)
        val tvTitle: TextView = v.findViewById(R.id.tv_guide_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_think_guide_img, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.ivGuide.load(list[position].file)
        holder.tvTitle.text = list[position].title
        // The file list is rebuilt from list on every tap, in list order, so the index matches the
        // tapped card. For example, tapping the third card passes all files with index 2.
        holder.itemView.setOnClick { context.showBigImages(list.map { it.file }, position) }
    }
}
