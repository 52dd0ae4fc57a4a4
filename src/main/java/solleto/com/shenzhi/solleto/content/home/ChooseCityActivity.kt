package solleto.com.shenzhi.solleto.content.home

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_choose_city.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.MainActivity
import solleto.com.shenzhi.solleto.content.home.adapter.ChooseAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.vm.HomeViewModel

/**
 * Picks a city (province). With the extra "justChangeCity" the choice only goes back to the
 * caller as the "area" extra. Otherwise it is kept as UserCache.lastCity and, for a caller that
 * waits for a result, returned too; on first start (no caller) the exam category comes next, or
 * the main screen when one is chosen already.
 */
class ChooseCityActivity : BaseActivity() {

    @BindViewModel
    lateinit var viewModel: HomeViewModel

    override fun getLayoutId() = R.layout.activity_choose_city

    override fun initView() {
        iv_back_city.setOnClickListener { onBackPressed() }
        tv_cur_city.text = "当前城市：" + (UserCache.lastCity?.shortname ?: "未选择")
    }

    override fun initData() {
        showLoading()
        viewModel.getCityList()
    }

    override fun dataObserver() {
        quickObserveSuccess(viewModel.cities) { rsp ->
            hideLoading()
            rsp ?: return@quickObserveSuccess
            fill(rv_city_a_g, rsp.a_G)
            fill(rv_city_h_j, rsp.h_J)
            fill(rv_city_k_s, rsp.k_S)
            fill(rv_city_t_z, rsp.t_Z)
        }
    }

    private fun fill(rv: RecyclerView, areas: List<CityRsp.Area>) {
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = ChooseAdapter(this, areas) { choose(areas[it]) }
    }

    private fun choose(area: CityRsp.Area) {
        val result = Intent().putExtra("area", area)
        if (intent.getBooleanExtra("justChangeCity", false)) {
            setResult(Activity.RESULT_OK, result)
        } else {
            UserCache.lastCity = area
            if (callingActivity != null) {
                setResult(Activity.RESULT_OK, result)
            } else if (UserCache.lastCate == null) {
                startActivity(Intent(this, ChooseExamActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
        finish()
    }
}
