/*
 * Shows room outline entries in a list and reports a tapped entry's time offset to a listener.
 * newInstance stores the list as JSON in the arguments, and onViewCreated parses it back to build
 * the adapter. A tap passes the rounded-up second offset to the listener, then highlights that row
 * after 400 ms. A selection requested before the adapter exists is kept in currentPosition and
 * applied once the list is built.
 */
package com.baijiayun.videoplayer.ui.component.roomoutline

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean
import com.baijiayun.playback.util.PBJsonUtils
import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbFragmentPptPointBinding
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager
import com.google.gson.reflect.TypeToken
import kotlin.math.ceil

class PPTPointsFragment : Fragment() {

    private lateinit var binding: BjyPbFragmentPptPointBinding

    private var itemClickListener: ((View, Int) -> Unit)? = null

    private var adapter: PPTListAdapter? = null
    /**
     * Holds a selection requested before the adapter exists; -1 means none is pending.
     */
    private var currentPosition = -1

    companion object {

        /**
         * The JSON goes under "room_outline_data", the same key onViewCreated reads back.
         */
        fun newInstance(roomOutlineBeanList: List<RoomOutlineBean>): PPTPointsFragment {
            val args = Bundle()
            args.putString("room_outline_data", PBJsonUtils.toString(roomOutlineBeanList))
            val fragment = PPTPointsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bjy_pb_fragment_ppt_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = BjyPbFragmentPptPointBinding.bind(view)
        // Arguments must be set, as newInstance does; otherwise this throws.
        arguments!!.run {
            val data = getString("room_outline_data")
            // On missing or empty data no adapter is created, so later updateSelectedItem calls
            // only store the position.
            if (!TextUtils.isEmpty(data)) {
                val type = object : TypeToken<List<RoomOutlineBean>>() {}.type
                val roomOutlineData = PBJsonUtils.parseString(data, type) as List<RoomOutlineBean>

                adapter = PPTListAdapter(view.context, roomOutlineData)
                adapter?.setOnItemClickListener { v, position ->
                    // report the item's offset in whole seconds
                    val time = roomOutlineData[position].offsetTimeStampMs / 1000.0
                    // ceil rounds up, so 1500 ms gives 1.5 and reports 2, and 1001 ms also reports
                    // 2.
                    itemClickListener?.invoke(v, ceil(time).toInt())
                    view.postDelayed({
                        adapter?.updateSelectedItem(position)
                    }, 400)
                }
                binding.recyclerView.layoutManager = LinearLayoutWrapManager(context)
                binding.recyclerView.adapter = adapter
                // Applies a selection stored by updateSelectedItem before the view was created.
                if (currentPosition != -1) {
                    adapter?.updateSelectedItem(currentPosition)
                }
            }
        }
    }

    fun setOnItemClickListener(itemClickListener: ((View, Int) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * Negative positions are ignored; without an adapter the position is kept for onViewCreated to
     * apply.
     */
    fun updateSelectedItem(position: Int) {
        if (position < 0) return
        adapter?.run {
            updateSelectedItem(position)
        } ?: kotlin.run {
            currentPosition = position
        }
    }
}
