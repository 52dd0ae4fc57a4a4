/*
 * Shows a caller-owned list of paths, in which an empty string marks the add cell and every other
 * entry is a picture path. Picking appends paths to the end of that same list and deleting removes
 * them from it, each followed by a full refresh. The caller reads the chosen pictures back from
 * the list.
 */
package solleto.com.shenzhi.solleto.content.order

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.PictureConfigHolder
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick

/**
 * Pictures to upload with an evaluation or after-sale request. The entry "" is the add cell: it
 * opens the gallery for up to [MAX] pictures in all, whose paths are appended to the list. A
 * picture's delete mark removes it.
 */
class PostImgAdapter(val activity: Activity, val list: ArrayList<String>) :
    RecyclerView.Adapter<PostImgAdapter.Holder>() {

    companion object {
        /**
         * The limit counts picture entries only; the add cell does not count toward it.
         */
        const val MAX = 5
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_post_img, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val path = list[position]
        // The empty entry gets the default image, no delete mark, and a tap that opens the picker.
        if (path.isEmpty()) {
            holder.ivImg.setImageResource(R.mipmap.img_default)
            holder.ivDelete.visibility = View.GONE
            holder.ivImg.setOnClick { pick() }
        } else {
            holder.ivImg.load(path)
            holder.ivDelete.visibility = View.VISIBLE
            // Removes the view's click listener, so tapping a picture itself does nothing.
            holder.ivImg.setOnClickListener(null)
            holder.ivDelete.setOnClick {
                // Removes the first entry equal to path, so if a path appears twice, the earlier
                // copy goes.
                list.remove(path)
                notifyDataSetChanged()
            }
        }
    }

    private fun pick() {
        // This is the room left; for example, MAX 5 with 3 pictures gives 2, which caps the
        // gallery selection.
        val left = MAX - list.count { it.isNotEmpty() }
        // At the limit the add cell stays visible, but tapping it does nothing.
        if (left <= 0) return
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(PictureConfigHolder.createImageEngine())
            .isDisplayCamera(false)
            .setMaxSelectNum(left)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    // realPath is preferred, and availablePath is used when realPath is null. A
                    // null result adds nothing but still triggers a refresh.
                    result?.forEach { list.add(it.realPath ?: it.availablePath) }
                    notifyDataSetChanged()
                }

                override fun onCancel() {}
            })
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImg: ImageView = view.findViewById(R.id.iv_post_img)
        val ivDelete: ImageView = view.findViewById(R.id.iv_delete_img)
    }
}
