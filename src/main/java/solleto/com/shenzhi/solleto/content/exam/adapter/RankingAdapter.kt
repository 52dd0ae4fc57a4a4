/*
 * Shows ranking rows from a fixed RankingRsp list. Each bind reads the row's user_data and fills
 * the three text views of a RankHolder, falling back to defaults when the user data or its fields
 * are missing.
 */
package solleto.com.shenzhi.solleto.content.exam.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.RankingRsp

/** Ranking rows: place, nickname and score. */
class RankingAdapter(val list: List<RankingRsp>) : RecyclerView.Adapter<RankingAdapter.RankHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RankHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ranking, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RankHolder, position: Int) {
        val user = list[position].user_data
        // With no user_data or no rank, the place comes from the row's position, so the third row
        // shows "3".
        holder.tvRank.text = "${user?.rank ?: position + 1}"
        holder.tvName.text = user?.nickname
        // A missing score leaves just "分" on screen.
        holder.tvScore.text = "${user?.score ?: ""}分"
    }

    class RankHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRank: TextView = view.findViewById(R.id.tv_rank)
        val tvName: TextView = view.findViewById(R.id.tv_nickname)
        val tvScore: TextView = view.findViewById(R.id.tv_rank_score)
    }
}
