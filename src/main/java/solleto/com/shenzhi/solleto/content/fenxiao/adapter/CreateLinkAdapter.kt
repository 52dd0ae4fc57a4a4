package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import solleto.com.shenzhi.solleto.response.CreateLinkRsp

/** Search results for a new share link: a tap hands the book or course to the screen. */
class CreateLinkAdapter(context: Context, list: List<CreateLinkRsp>, val onClick: (CreateLinkRsp) -> Unit) :
    RowAdapter<CreateLinkRsp>(context, list) {
    override fun bind(holder: RowHolder, item: CreateLinkRsp, position: Int) {
        holder.showImage(item.icon)
        holder.name.text = item.name
        holder.info.text = ""
        holder.value.text = "￥${item.price}"
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
