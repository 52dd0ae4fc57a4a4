/*
 * Loads the current user's promotion summary through DistributionViewModel and shows it in one of
 * two layouts, chosen by the is_share field of the result. initData sends the request and shows a
 * loading indicator. The observer in dataObserver hides that indicator when a result arrives and
 * fills in the views. A "withdraw_success" event on LiveEventBus repeats the same request and
 * loading step, so the figures refresh after a withdrawal. initView wires every navigation click
 * once, whichever layout is later shown.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import android.content.Intent
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_distribution_center.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.DistributionViewModel

class DistributionCenterAty : BaseActivity() {

    /**
     * vModel is lateinit, so it must be assigned before dataObserver or initData read it; reading
     * it earlier throws UninitializedPropertyAccessException.
     */
    @BindViewModel
    lateinit var vModel: DistributionViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_distribution_center
    }

    override fun dataObserver() {
        /**
         * 提现成功后重新加载数据
         */
        LiveEventBus.get<String>("withdraw_success").observe(this) {
            // This repeats initData's request and loading step, and the shareInfoData observer
            // below hides the indicator again.
            vModel.getShareInfo()
            showLoading()
        }

        quickObserveSuccess(vModel.shareInfoData) {
            // hideLoading runs before the null check, so the indicator clears even when the result
            // is null and the views keep their previous values.
            hideLoading()
            if (it != null) {
                // The avatar comes from UserCache, not from the response, while the nickname below
                // comes from the response.
                iv_user_head.load(UserCache.getHeadImg(), 25)

                tv_user_nick.text = it.nickname
                // 普通
                when (it.is_share) {
                    // When is_share is neither 1 nor 2, neither branch runs, so the type label,
                    // visibility and figures stay as they were.
                    1 -> {
                        tv_type.apply {
                            text = "普通推广人"
                            setTextColor(ContextCompat.getColor(this@DistributionCenterAty, R.color.color_595959))
                        }

                        // Both branches call visible() and gone() on the same views in opposite ways, so a
                        // later reload with a different is_share switches each group over.
                        tv_go_tixian.visible()
                        ll_common_player.visible()
                        ll_gm_player1.gone()
                        ll_gm_player2.gone()


                        // money and unsettled are shown as received, while the totals below get a
                        // 元 or 个 suffix appended.
                        tv_dealed_count.text = it.money
                        tv_no_deal_count.text = it.unsettled

                        ll_for_common.visible()
                        ll_for_gm.gone()

                        tv_sum_commission.text = "${it.sum_money}元"
                        tv_link_count.text = "${it.links}个"
                        tv_person_count.text = "${it.members}个"
                        tv_order_money.text = "${it.sum_sell}元"
                    }

                    2 -> {
                        tv_type.apply {
                            text = "内部员工"
                            setTextColor(ContextCompat.getColor(this@DistributionCenterAty, R.color.color_3c7bfc))
                        }


                        // Hiding tv_go_tixian here makes WithdrawAty reachable only from the
                        // is_share 1 layout.
                        tv_go_tixian.gone()
                        ll_common_player.gone()
                        ll_gm_player1.visible()
                        ll_gm_player2.visible()

                        tv_lesson_all.text = it.course_sell
                        tv_book_all.text = it.book_sell

                        tv_lesson_month.text = it.month_course_sell
                        tv_book_month.text = it.month_book_sell

                        ll_for_common.gone()
                        ll_for_gm.visible()

                        tv_link_count_gm.text = "${it.links}个"
                        tv_person_count_gm.text = "${it.members}个"
                        tv_order_money_gm.text = "${it.sum_sell}元"
                    }
                }
            }
        }
    }

    override fun initData() {
        // This is the first load, and the shareInfoData observer in dataObserver ends the loading
        // state when the result arrives.
        vModel.getShareInfo()
        showLoading()
    }

    override fun initView() {
        // The title bar's settings action opens OnlineServiceAty.
        base_title.settingClick {
            startActivity(Intent(this, OnlineServiceAty::class.java))
        }

        // 通用功能
        ll_commission.setOnClick {
            startActivity(Intent(this, CommissionRecordAty::class.java))
        }

        ll_links.setOnClick {
            startActivity(Intent(this, ShareLinkListAty::class.java))
        }

        ll_extend.setOnClick {
            startActivity(Intent(this, ShareUserListAty::class.java))
        }

        ll_order.setOnClick {
            startActivity(Intent(this, DistributionOrderAty::class.java))
        }

        ll_rank.setOnClick {
            startActivity(Intent(this, RankAty::class.java))
        }

        ll_create_link.setOnClick {
            startActivity(Intent(this, CreateLinkAty::class.java))
        }

        // This handler is attached in every mode, but dataObserver hides the view when is_share is
        // 2.
        tv_go_tixian.setOnClick {
            startActivity(Intent(this, WithdrawAty::class.java))
        }

        // 内部员工
        ll_order_gm.setOnClick {
            // These handlers reuse the common group's targets apart from commission records, which
            // has no counterpart here, and they are attached whichever layout dataObserver later
            // shows.
            startActivity(Intent(this, DistributionOrderAty::class.java))
        }

        ll_links_gm.setOnClick {
            startActivity(Intent(this, ShareLinkListAty::class.java))
        }

        ll_extend_gm.setOnClick {
            startActivity(Intent(this, ShareUserListAty::class.java))
        }

        ll_rank_gm.setOnClick {
            startActivity(Intent(this, RankAty::class.java))
        }

        ll_create_link_gm.setOnClick {
            startActivity(Intent(this, CreateLinkAty::class.java))
        }
    }
}
