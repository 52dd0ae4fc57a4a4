/*
 * Fills the shared row with a share link's name and url and leaves the value blank. Its image
 * stays hidden, and a tap starts ShareLinkDetailAty.
 */
package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import android.content.Intent
import solleto.com.shenzhi.solleto.content.fenxiao.ShareLinkDetailAty
import solleto.com.shenzhi.solleto.response.ShareUrlRsp

/** The user's share links; a tap opens the link's detail (`id`). */
class ShareLinkAdapter(context: Context, list: List<ShareUrlRsp>) : RowAdapter<ShareUrlRsp>(context, list) {
    override fun bind(holder: RowHolder, item: ShareUrlRsp, position: Int) {
        holder.name.text = item.name
        holder.info.text = item.url
        holder.value.text = ""
        holder.itemView.setOnClickListener {
            // The link id is sent as a String extra under "id".
            context.startActivity(Intent(context, ShareLinkDetailAty::class.java).putExtra("id", "${item.id}"))
        }
    }
}
