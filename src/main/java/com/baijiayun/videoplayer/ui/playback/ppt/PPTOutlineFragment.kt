/*
 * Shows PPT outline entries in a RecyclerView, fed by the activity-scoped VideoPlayViewModel.
 * Tripartite screen data fills the adapter, and playing-time updates mark the checked entry.
 * Tapping an entry seeks playback to that entry's position. The boolean passed to newInstance sets
 * the adapter's mode.
 */
package com.baijiayun.videoplayer.ui.playback.ppt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.livebase.base.BaseViewModelFactory
import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbFragmentPptOutlineBinding
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager
import com.baijiayun.videoplayer.ui.viewmodel.VideoPlayViewModel

class PPTOutlineFragment : Fragment() {

    private var _binding: BjyPbFragmentPptOutlineBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, since _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!
    // Shared with the hosting activity
    private val viewModel: VideoPlayViewModel by lazy {
        // Needs the fragment to be attached on first access, because activity!! throws otherwise.
        ViewModelProvider(activity!!, BaseViewModelFactory { VideoPlayViewModel() }).get(VideoPlayViewModel::class.java)
    }
    private var adapter: PPTOutlineAdapter? = null

    companion object {
        const val IS_OUTLINE = "is_outline"

        fun newInstance(isOutline: Boolean): PPTOutlineFragment {
            val args = Bundle()
            args.putBoolean(IS_OUTLINE, isOutline)
            val fragment = PPTOutlineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.bjy_pb_fragment_ppt_outline, container, false)
        _binding = BjyPbFragmentPptOutlineBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the binding does not outlive the destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets the negation of IS_OUTLINE. If the argument is missing or false, the
        // adapter gets true; if it is true, the adapter gets false.
        adapter = PPTOutlineAdapter(arguments?.getBoolean(IS_OUTLINE) != true).apply {
            setListener { position -> viewModel.seek(position) }
        }
        binding.recyclerView.layoutManager = LinearLayoutWrapManager(view.context)
        binding.recyclerView.addItemDecoration(ListSpacingDecoration(12.getDp()))
        binding.recyclerView.adapter = adapter
        // Both observers are bound to viewLifecycleOwner, so they stop at onDestroyView. Null
        // emissions are ignored.
        viewModel.tripartiteScreenLiveData.observe(viewLifecycleOwner, Observer { tripartiteScreen ->
            tripartiteScreen?.let { adapter?.setData(it) }
        })
        viewModel.playingTimeLiveData.observe(viewLifecycleOwner, Observer { position ->
            position?.let { adapter?.setChecked(it) }
        })
    }
}
