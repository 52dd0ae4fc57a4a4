/*
 * Fills the shared row with a brought-in user's image, nickname and create_time, with an empty
 * value. These rows set no tap action.
 */
package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import solleto.com.shenzhi.solleto.response.ShareUserListItem

/** The users brought in through the user's links. */
class ShareUserAdapter(context: Context, list: List<ShareUserListItem>) : RowAdapter<ShareUserListItem>(context, list) {
    override fun bind(holder: RowHolder, item: ShareUserListItem, position: Int) {
        holder.showImage(item.image)
        holder.name.text = item.nickname
        holder.info.text = item.create_time
        holder.value.text = ""
    }
}
