package solleto.com.shenzhi.solleto.content.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.showBigImages

/**
 * Images by URL, one a row, at the row's width. matchWidth: long description images, shown as they
 * are; otherwise a tap opens the images large.
 */
class ImgAdapter(val list: List<String>, val matchWidth: Boolean = false) : RecyclerView.Adapter<ImgAdapter.ImgHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ImgHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_img, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ImgHolder, position: Int) {
        holder.ivImg.load(list[position])
        if (!matchWidth) holder.ivImg.setOnClickListener { it.context.showBigImages(list, position) }
    }

    class ImgHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImg: ImageView = view.findViewById(R.id.iv_img)
    }
}
