/*
 * Shows the cached sub-categories in a two-column grid. Any tap marks the selection as changed,
 * and the confirm button then reports RESULT_OK before closing. If nothing was tapped, confirming
 * just goes back with no result set.
 */
package solleto.com.shenzhi.solleto.content.home

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.activity_choose_sub_cate.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.home.adapter.ChooseAdapter
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmActivity
import solleto.com.shenzhi.solleto.utils.setOnClick

class ChooseSubCateActivity : BaseActivity(), IMvvmActivity {

    override fun getLayoutId(): Int = R.layout.activity_choose_sub_cate

    /**
     * Set by the adapter's click callback and read only when the confirm button is pressed.
     */
    private var isChanged = false

    override fun initView() {
        tv_sure.setOnClick {
            if (isChanged)
                setResult(Activity.RESULT_OK, Intent())
            onBackPressed()

        }

        // The adapter receives UserCache.lastSubCates itself, and the callback ignores which item
        // was tapped, so any tap, even on the same item again, counts as a change.
        rv_sub_cate.adapter = ChooseAdapter(this, UserCache.lastSubCates) {
            isChanged = true
        }
        rv_sub_cate.layoutManager = GridLayoutManager(this, 2)
    }


}
