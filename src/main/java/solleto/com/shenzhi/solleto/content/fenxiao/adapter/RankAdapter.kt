/*
 * Fills the shared row with a ranked user's image and nickname and a place taken from the row
 * position.
 */
package solleto.com.shenzhi.solleto.content.fenxiao.adapter

import android.content.Context
import solleto.com.shenzhi.solleto.response.RankListRsp

/** A ranking: type 0 by the people brought in, 1 by money. */
class RankAdapter(context: Context, val type: Int, list: List<RankListRsp.RankItem>) :
    RowAdapter<RankListRsp.RankItem>(context, list) {
    override fun bind(holder: RowHolder, item: RankListRsp.RankItem, position: Int) {
        holder.showImage(item.image)
        holder.name.text = item.nickname
        // The place counts from one, so the first row reads "第1名".
        holder.info.text = "第${position + 1}名"
        // Type 0 shows num with "人"; any other type shows money after ￥.
        holder.value.text = if (type == 0) "${item.num}人" else "￥${item.money}"
    }
}
