/*
 * A RecyclerView adapter that lists attached files as an icon and a name. For
 * ArticleDetailRsp.Extra items it picks the icon from the suffix of the file name, shows the name
 * in blue and passes taps to an optional callback. Items of any other type are left unbound.
 */
package solleto.com.shenzhi.solleto.content.found.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.utils.setOnClick

class ExtraFileAdapter<T>(val list: List<T>, val click: ((T) -> Unit)? = null) :
    RecyclerView.Adapter<ExtraFileAdapter.ExtraFileHolder>() {
    override fun onBindViewHolder(holder: ExtraFileHolder, position: Int) {
        val target = list[position]
        if (target is ArticleDetailRsp.Extra) {
            // Suffixes are matched in order and case-sensitively: "a.pdf" gets the PDF icon,
            // "b.docx" the Word icon, and "C.PDF" falls through to the common icon.
            when {
                target.name.endsWith(".pdf") -> holder.ivType.setImageResource(R.mipmap.ic_pdf)
                target.name.endsWith(".xls") || target.name.endsWith(".xlsx") || target.name.endsWith(
                    ".excel"
                ) -> holder.ivType.setImageResource(R.mipmap.ic_excel)
                target.name.endsWith(".doc") || target.name.endsWith(".docx") || target.name.endsWith(
                    ".word"
                ) -> holder.ivType.setImageResource(R.mipmap.ic_word)
                else -> holder.ivType.setImageResource(R.mipmap.ic_common)
            }
            holder.tvName.run {
                text = target.name
                setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_3c7bfc))
            }
            // If no callback was given, the tap does nothing.
            holder.itemView.setOnClick {
                click?.invoke(target)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtraFileHolder {
        return ExtraFileHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_for_extra_file,
                parent,
                false
            )
        )
    }

    /**
     * The count includes items that are not Extra, which show only their inflated layout.
     */
    override fun getItemCount() = list.size

    class ExtraFileHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are found once per holder and reused across binds.
         */
        var ivType = view.findViewById<ImageView>(R.id.iv_type)
        var tvName = view.findViewById<TextView>(R.id.tv_file_name)
    }
}
