/*
 * Shows the user's agreement list. UserViewModel's agreement list is requested while a loading
 * indicator shows, and the success observer refills a shared list. It then switches between the
 * empty view and the list with its show-all label, and notifies the adapter built over that list.
 * Any activity result of RESULT_OK repeats the request.
 */
package solleto.com.shenzhi.solleto.content.person.signagreement

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.AgreementListRsp
import solleto.com.shenzhi.solleto.vm.UserViewModel

class AgreementListActivity : BaseActivity() {
    private var adapter: AgreementAdapter? = null
    /**
     * Backing list passed to the adapter in initView; it is cleared and refilled in place rather
     * than replaced.
     */
    private val dataList = ArrayList<AgreementListRsp>()

    @BindViewModel
    lateinit var vModel: UserViewModel

    override fun getLayoutId() = R.layout.activity_sign_agreement_list

    override fun dataObserver() {
        vModel.agreementListData()
            .quickObserveSuccess { data ->
                hideLoading()
                // Clearing first means a null or empty reply leaves no stale rows from an earlier
                // load.
                dataList.clear()
                if (data.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_data_empty).show()
                    findViewById<TextView>(R.id.tv_show_all).hide()
                    findViewById<RecyclerView>(R.id.rv_agreement).hide()
                } else {
                    findViewById<LinearLayout>(R.id.ll_data_empty).hide()
                    findViewById<RecyclerView>(R.id.rv_agreement).show()
                    findViewById<TextView>(R.id.tv_show_all).show()
                    dataList.addAll(data)
                }
                // If adapter is still null, the list changes but nothing is redrawn here.
                adapter?.notifyDataSetChanged()
            }
    }

    override fun initData() {
        vModel.requestAgreementList()
        showLoading()
    }

    override fun initView() {
        adapter = AgreementAdapter(this, dataList)
        findViewById<RecyclerView>(R.id.rv_agreement).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_agreement).layoutManager = LinearLayoutManager(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any child returning RESULT_OK triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            vModel.requestAgreementList()
            showLoading()
        }
    }
}
