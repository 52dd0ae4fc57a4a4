/*
 * Shows a paged list of preparation materials for one vice_id, fetched through FaceExamViewModel,
 * with pull-to-refresh and load-more. initView wires the radio group, the refresh layout and the
 * adapter, loadData requests the first page, and dataObserver takes each returned page. The page
 * and type fields are shared by the listeners and the observer, so whether the observer replaces
 * or appends depends on page when the result arrives. For vice_id 3 and up a type radio group and
 * XiyanXiyuAdapter are used; otherwise EloquenceAdapter, whose item clicks start file downloads
 * one at a time.
 */
package solleto.com.shenzhi.solleto.content.home.faceexam

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.home.adapter.EloquenceAdapter
import solleto.com.shenzhi.solleto.content.home.adapter.XiyanXiyuAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.vm.FaceExamViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class PrepareMaterialFragment : BaseFragment() {

    @BindViewModel
    lateinit var vModel: FaceExamViewModel

    private var adapter: RecyclerView.Adapter<*>? = null

    /**
     * Read from the arguments in initView; 0 when absent.
     */
    private var viceId: Int = 0
    /**
     * The same list instance is handed to the adapter, so clearing or appending here followed by
     * notifyDataSetChanged updates the rows shown.
     */
    private var dataList = ArrayList<EloquenceRsp.EloquenceSub>()
    /**
     * Page 1 tells the observer to replace the list; higher pages are appended.
     */
    private var page = 1
    private var type = 1

    /**
     * Set true by the start callback of a download and false by its last callback, so a second
     * click meanwhile only shows a toast.
     */
    private var isLoading = false

    companion object{
        /**
         * Stores vice_id in the arguments bundle under the key initView reads back.
         */
        fun newInstance(vice_id: Int): PrepareMaterialFragment{
            val bundle = Bundle()
            bundle.putInt("vice_id", vice_id)
            val fragment = PrepareMaterialFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun dataObserver() {
        quickObserveSuccess(vModel.prepareMaterialData){
            hideLoading()
            requireView().findViewById<TextView>(R.id.tv_show_all).hide()
            requireView().findViewById<LinearLayout>(R.id.ll_data_empty).hide()
            // A refresh, a type change or the first load all reset page to 1, so the old rows are
            // dropped before the new ones are added below.
            if (page == 1){
                dataList.clear()
                if (requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).isRefreshing()) requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).finishRefresh()
                if (it?.data.isNullOrEmpty()){
                    requireView().findViewById<LinearLayout>(R.id.ll_data_empty).show()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setEnableLoadMore(false)
                }else{
                    // fewer than 15 items: nothing more to load
                    if (it?.data!!.size < 15){
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setEnableLoadMore(false)
                        requireView().findViewById<TextView>(R.id.tv_show_all).show()
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setEnableLoadMore(true)
                    }
                }
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).finishLoadMore()
                // A later page with fewer than 15 items, say 10, disables load-more and shows
                // tv_show_all; exactly 15 keeps load-more enabled.
                if (it?.data.isNullOrEmpty() || it?.data!!.size < 15){
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setEnableLoadMore(false)
                    requireView().findViewById<TextView>(R.id.tv_show_all).show()
                }else{
                    requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setEnableLoadMore(true)
                }
            }

            // Runs for both branches; after the clear on page 1 this fills the list, otherwise it
            // appends.
            dataList.addAll(it?.data ?: emptyList())
            adapter?.notifyDataSetChanged()
        }
    }

    override fun initView() {
        viceId = arguments?.getInt("vice_id") ?: 0
        // The same threshold as the adapter choice below: for integers, viceId < 3 hiding the
        // group matches viceId > 2 picking XiyanXiyuAdapter.
        requireView().findViewById<RadioGroup>(R.id.rg_prepare).visibility = if (viceId < 3){
            View.GONE
        }else{
            View.VISIBLE
        }
        requireView().findViewById<RadioGroup>(R.id.rg_prepare).setOnCheckedChangeListener { group, i ->
            type = 1 + group.indexOfChild(group.findViewById(i))
            page = 1
            vModel.getPrepareMaterialList(page, viceId, type)
            showLoading()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setRefreshHeader(CommonHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setRefreshFooter(ClassicsFooter(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_xiyan_xiyu).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                vModel.getPrepareMaterialList(page, viceId, type)
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request, so the observer sees page above 1 and appends.
                page++
                vModel.getPrepareMaterialList(page, viceId, type)
            }
        })

        adapter = if (viceId > 2){
            XiyanXiyuAdapter(dataList)
        }else{
            // The click lambda receives the row position as it.
            EloquenceAdapter(requireContext(), dataList){
                if (isLoading){
                    ToastUtil.toast(this, "当前已有下载任务，请稍后再试~")
                }else{

                    // The extension is the text after the last dot, lowercased; a file "a/b.PDF"
                    // with title "Notes" gives "Notes.pdf".
                    val exp = dataList[it].file.split(".")
                    val fName = dataList[it].title+"."+exp[exp.size - 1].toLowerCase()
                    requireActivity().apply {
                        // Of the three lambdas passed here, the first sets isLoading, the second
                        // forwards progress p for row it to the adapter, and the third clears
                        // isLoading and passes -1 for that row.
                        checkAndLoadFile(this, dataList[it].file, createFileName(fName, dataList[it].file), {
                            isLoading = true
                        },{p->
                            (adapter as EloquenceAdapter?)?.updateProgress(it, p)
                        },{
                            isLoading = false
                            (adapter as EloquenceAdapter?)?.updateProgress(it, -1)
                        })
                    }
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_material).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_material).layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * Issues the first request with the current page and type, which start at 1.
     */
    override fun loadData() {
        vModel.getPrepareMaterialList(page, viceId, type)
        showLoading()
    }

    /**
     * Supplies the views that the other methods look up by id.
     */
    override fun getLayoutId(): Int = R.layout.fragment_prepare_material
}
