/*
 * Shows a paged list of items for one `type`, read from the fragment arguments, and lets the user
 * download an item's file by tapping it. Pull-to-refresh resets `page` to 1 and load-more
 * increments it; both then ask `FaceExamViewModel` for that page. The `highScoreData` observer
 * reads `page` to decide whether to replace or append rows, and switches load-more on or off. A
 * shared `isLoading` flag allows only one download at a time, with progress reported to the
 * adapter for the tapped row.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.EloquenceAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.vm.FaceExamViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class HighScoreShowFragment : BaseFragment() {

    companion object {
        /**
         * Stores `type` under the key "type"; `initView` reads it back from the same key.
         */
        fun newInstance(type: Int): HighScoreShowFragment {
            val fragment = HighScoreShowFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * This same list instance is handed to `EloquenceAdapter`, so it is changed in place and
     * followed by `notifyDataSetChanged`; assigning a new list would leave the adapter showing the
     * old one.
     */
    private var dataList: ArrayList<EloquenceRsp.EloquenceSub> = arrayListOf()
    private var type = 1
    /**
     * Changed before each request, so when a result arrives the observer treats it as the answer
     * for the current value.
     */
    private var page = 1
    private var adapter: EloquenceAdapter? = null
    /**
     * Set by the download start callback and cleared by the finish callback; while true, further
     * taps only show a toast.
     */
    private var isLoading = false

    @BindViewModel
    lateinit var vModel: FaceExamViewModel


    override fun dataObserver() {
        quickObserveSuccess(vModel.highScoreData) {
            hideLoading()
            requireView().findViewById<TextView>(R.id.tv_show_all).gone()
            requireView().findViewById<LinearLayout>(R.id.ll_data_empty).gone()
            // A first-page result replaces the list: it is cleared here and refilled by the
            // `addAll` below.
            if (page == 1) {
                dataList.clear()
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).isRefreshing()) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).finishRefresh()
                }
                // With no first-page rows, the empty placeholder is shown and load-more is
                // disabled, so no second page is requested.
                if (it?.data.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(false)
                } else {
                    // Fewer than a full page of 15 means there is nothing more to load
                    if (it!!.data.size < 15) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(false)
                        requireView().findViewById<TextView>(R.id.tv_show_all).visible()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(true)
                    }
                }
            } else {
                // For example, if page 3 returns 7 items, 7 < 15, so load-more is disabled and the
                // "show all" text appears.
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).finishLoadMore()
                // The `||` stops on null or empty data, so `it!!` is only reached when data
                // exists.
                if (it?.data.isNullOrEmpty() || it!!.data.size < 15) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(false)
                    requireView().findViewById<TextView>(R.id.tv_show_all).visible()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableLoadMore(true)
                }
            }
            // A null response or null data adds nothing, but the adapter is still notified.
            dataList.addAll(it?.data ?: emptyList())
            adapter?.notifyDataSetChanged()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.simple_recyclerview
    }


    override fun initView() {
        // The default of 1 applies only when `arguments` is null. `Bundle.getInt` returns 0 for a
        // missing key.
        type = arguments?.getInt("type") ?: 1

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple)
            .setRefreshHeader(CommonHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple)
            .setRefreshFooter(ClassicsFooter(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple).setEnableRefresh(true)

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_simple)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    vModel.getHighScoreShowList(type, page)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page += 1
                    vModel.getHighScoreShowList(type, page)
                }
            })

        // The lambda receives the tapped row position `it`. The same position is used for the
        // file, the title and the progress updates.
        adapter = EloquenceAdapter(requireContext(), dataList) {
            if (isLoading) {
                ToastUtil.showToast(this, "\u5f53\u524d\u5df2\u6709\u4e0b\u8f7d\u4efb\u52a1\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5~")
                return@EloquenceAdapter
            }
            // The extension is the text after the last dot, lowercased. For example, a file
            // "a/b.MP3" with the title "Talk" gives "Talk.mp3". A file with no dot uses the whole
            // string as the extension.
            val stringList = dataList[it].file.split(".")
            val finalName = dataList[it].title
            val pName = stringList[stringList.size - 1].lowercase()
            val fileName = "$finalName.$pName"
            // The three lambdas run at download start, on each progress value, and at the end. The
            // last one clears the flag and passes -1 to the adapter for that row.
            checkAndLoadFile(requireActivity(), dataList[it].file,
                createFileName(fileName, dataList[it].file),
                {
                    isLoading = true
                },
                { pro ->
                    adapter?.updateProgress(it, pro)
                },
                {
                    isLoading = false
                    adapter?.updateProgress(it, -1)
                }
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rv_simple).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_simple).layoutManager =
            LinearLayoutManager(requireContext())
    }

    /**
     * Requests the current page and shows the loading view; `hideLoading` is called in the success
     * observer.
     */
    override fun loadData() {
        vModel.getHighScoreShowList(type, page)
        showLoading()
    }


}
