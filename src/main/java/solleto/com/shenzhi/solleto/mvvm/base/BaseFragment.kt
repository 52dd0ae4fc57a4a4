/*
 * Base fragment that shows and hides a lazily built LoadingDialog and calls loadData once, on the
 * first onResume. Further resumes skip it while hasLoad stays true.
 */
package solleto.com.shenzhi.solleto.mvvm.base

import androidx.fragment.app.Fragment
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.widget.LoadingDialog

abstract class BaseFragment : Fragment(),
    IMvvmFragment {
    //加载提示框
    private val loadingDialog by lazy {
        // requireContext throws if the fragment is not attached, so the first showLoading or
        // hideLoading must come while it is attached.
        LoadingDialog.getInstance(requireContext())
    }
    var hasLoad = false


    //视图------------------------------------------------------------------
    //显示调用提示框
    override fun showLoading() {
        loadingDialog.show()
    }

    //隐藏调用提示框
    override fun hideLoading() {
        loadingDialog.dismiss()
    }

    /** The same as quickObserveSuccess(liveData, block), called on the live data. */
    @JvmName("quickObserveSuccessOf")
    fun <R> CommonLiveData<R>.quickObserveSuccess(successBlock: ((R?) -> Unit)) =
        quickObserveSuccess(this, successBlock)

    open fun loadData() {
        hasLoad = true
    }

    override fun onResume() {
        super.onResume()
        // Setting hasLoad back to false makes the next onResume reload. The flag is set again here
        // even if an override skips super.loadData.
        if (!hasLoad) {
            loadData()
            hasLoad = true
        }
    }


}
