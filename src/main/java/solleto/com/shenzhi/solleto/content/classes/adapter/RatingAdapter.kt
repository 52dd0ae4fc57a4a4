/*
 * Shows a fixed row of five star images. A star is full when its index is below the score rounded
 * to the nearest integer. So 3.5 rounds to 4 and fills four stars, and 3.4 fills three. Scores
 * above 5 fill all five stars, and scores at or below 0 fill none.
 */
package solleto.com.shenzhi.solleto.content.classes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import kotlin.math.roundToInt

/** Five stars, as many of them full as the [score] (0-5) rounds to. */
class RatingAdapter<T>(val score: Float) : RecyclerView.Adapter<RatingAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivStar: ImageView = view.findViewById(R.id.iv_star)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_rating_star, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.ivStar.setImageResource(if (position < score.roundToInt()) R.drawable.ic_star_full else R.drawable.ic_star_empty)
    }

    override fun getItemCount() = 5
}
