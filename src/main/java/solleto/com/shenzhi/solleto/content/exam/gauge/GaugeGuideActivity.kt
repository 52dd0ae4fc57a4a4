/*
 * Loads one gauge's detail for the id passed in the intent, lets the user pick an area, then a
 * company, then a position, and opens the mock exam for that position. The request starts in
 * initData, and dataObserver fills cityList from the result. It then calls updateCity, which picks
 * the first company and that company's first position, setting positionId and paperId. The three
 * pickers share the lists held here, are built the first time they are opened, and only one is
 * open at a time. Starting needs a non-empty paperId.
 */
package solleto.com.shenzhi.solleto.content.exam.gauge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.Gravity
import com.umeng.socialize.bean.SHARE_MEDIA
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.helper.IntentHelper
import kotlinx.android.synthetic.main.activity_gauge_guide.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.exam.lastpaper.GaugeMockExamActivity
import solleto.com.shenzhi.solleto.dialog.ShareFriendDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.ListPopupWindow
import solleto.com.shenzhi.solleto.response.GaugeDetailRsp
import solleto.com.shenzhi.solleto.utils.ShareUtils
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.MockViewModel

class GaugeGuideActivity : BaseActivity() {
    @BindViewModel
    lateinit var vModel: MockViewModel

    /**
     * Taken from the loaded detail; it is used in the share link and passed to the exam. It stays
     * 0 until the detail arrives.
     */
    private var gaugeId: Int = 0
    /**
     * positionId and paperId always follow the position label shown on screen. When there is no
     * position they reset to 0 and an empty string, and the empty paperId stops the exam from
     * starting.
     */
    private var positionId: Int = 0
    private var gaugeName: String = ""
    private var paperId: String = ""

    private var areaWindow: ListPopupWindow<GaugeDetailRsp.CityArea>? = null
    /**
     * The three lists are cleared and refilled in place, never reassigned, so the list handed to a
     * picker when it is built stays the same object afterwards.
     */
    private val cityList = arrayListOf<GaugeDetailRsp.CityArea>()

    private var companyWindow: ListPopupWindow<GaugeDetailRsp.Company>? = null
    private val companyList = arrayListOf<GaugeDetailRsp.Company>()

    private var positionWindow: ListPopupWindow<GaugeDetailRsp.Position>? = null
    private val positionList = arrayListOf<GaugeDetailRsp.Position>()

    override fun getLayoutId(): Int = R.layout.activity_gauge_guide

    override var barColor: Int = R.color.color_f6f7f9

    override fun initData() {
        // A missing extra requests id 0.
        vModel.getGaugeDetail(intent.getIntExtra("gauge_id", 0))
        showLoading()
    }

    /**
     * Choosing the area already shown returns early, so the current company and position stay as
     * they are. Otherwise it falls through to defaults. For example, if the first company has no
     * positions, the position label shows the empty message, positionId becomes 0 and paperId
     * becomes an empty string.
     */
    private fun updateCity(item: GaugeDetailRsp.CityArea) {
        if (tv_area.text.toString() == item.text) return
        tv_area.text = item.text
        companyList.clear()
        companyList.addAll(item.list)
        if (companyList.isEmpty()) {
            tv_company.text = "暂无招录单位"
            positionList.clear()
            tv_position.text = "暂无报考职位"
            positionId = 0
            paperId = ""
        } else {
            tv_company.text = companyList[0].text
            positionList.clear()
            positionList.addAll(companyList[0].list)
            if (positionList.isEmpty()) {
                tv_position.text = "暂无报考职位"
                positionId = 0
                paperId = ""
            } else {
                tv_position.text = positionList[0].text
                positionId = positionList[0].id
                paperId = positionList[0].ques_id
            }
        }
    }

    /**
     * This does the same as updateCity one level down: the first position of the chosen company
     * becomes the current selection.
     */
    private fun updateCompany(item: GaugeDetailRsp.Company) {
        if (tv_company.text.toString() == item.text) return
        tv_company.text = item.text
        positionList.clear()
        positionList.addAll(item.list)
        if (positionList.isEmpty()) {
            tv_position.text = "暂无报考职位"
            positionId = 0
            paperId = ""
        } else {
            tv_position.text = positionList[0].text
            positionId = positionList[0].id
            paperId = positionList[0].ques_id
        }
    }

    override fun dataObserver() {
        vModel.gaugeDetailData.quickObserveSuccess {
            hideLoading()
            // A null result or an empty area list shows a message and closes the screen, so the
            // `!!` below only runs on a non-null result.
            if (it?.post.isNullOrEmpty()) {
                ToastUtil.toast(this, "未获取到估分数据~")
                finish()
                return@quickObserveSuccess
            }
            cityList.clear()
            cityList.addAll(it!!.post)
            gaugeId = it.id
            gaugeName = it.name
            // The check above makes index 0 valid. The area label starts with the layout's text,
            // so the cascade runs unless that text matches the first area's name.
            updateCity(cityList[0])
        }
    }

    override fun initView() {
        base_title.settingClick {
            // The link is built on each click, so it uses the gaugeId that is loaded by then.
            val url = "https://m.gauge-share.example/app/gauge/id/$gaugeId"
            ShareFriendDialog(this, object : ShareFriendDialog.ShareClick {
                override fun copyLink(window: ShareFriendDialog) {
                    val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("label", url))
                    ToastUtil.toast(this@GaugeGuideActivity, "链接已复制~")
                }

                override fun share(window: ShareFriendDialog, type: SHARE_MEDIA) {
                    ShareUtils(this@GaugeGuideActivity).setShareContent(
                        url, title = gaugeName, description = "开始估分啦！快来参与估分看看你能得多少！"
                    ).shareTo(type)
                    window.dismiss()
                }
            }).show()
        }
        // Tapping the background closes whichever picker is open.
        ll_parent.setOnClick {
            areaWindow?.dismiss()
            companyWindow?.dismiss()
            positionWindow?.dismiss()
        }
        // Each picker closes the other two first, and a second tap on the same row closes it
        // again.
        rl_choose_area.setOnClick {
            companyWindow?.dismiss()
            positionWindow?.dismiss()
            if (areaWindow?.isShowing == true) {
                areaWindow?.dismiss()
                return@setOnClick
            }
            if (areaWindow == null) {
                areaWindow = ListPopupWindow<GaugeDetailRsp.CityArea>(this, cityList) {
                    updateCity(it)
                }
            }
            areaWindow?.showAtLocation(rl_choose_area, Gravity.NO_GRAVITY, 0, 0)
        }
        rl_choose_company.setOnClick {
            areaWindow?.dismiss()
            positionWindow?.dismiss()
            if (companyWindow?.isShowing == true) {
                companyWindow?.dismiss()
                return@setOnClick
            }
            if (companyWindow == null) {
                companyWindow = ListPopupWindow<GaugeDetailRsp.Company>(this, companyList) {
                    updateCompany(it)
                }
            }
            companyWindow?.showAtLocation(rl_choose_company, Gravity.NO_GRAVITY, 0, 0)
        }
        rl_choose_position.setOnClick {
            areaWindow?.dismiss()
            companyWindow?.dismiss()
            if (positionWindow?.isShowing == true) {
                positionWindow?.dismiss()
                return@setOnClick
            }
            if (positionWindow == null) {
                // Picking a position has no same-text check: it always overwrites the label, the
                // id and paperId.
                positionWindow = ListPopupWindow<GaugeDetailRsp.Position>(this, positionList) {
                    tv_position.text = it.text
                    positionId = it.id
                    paperId = it.ques_id
                }
            }
            positionWindow?.showAtLocation(rl_choose_position, Gravity.NO_GRAVITY, 0, 0)
        }
        tv_gauge_now.setOnClick {
            if (paperId.isEmpty()) {
                ToastUtil.toast(this, "暂无报考职位")
                return@setOnClick
            }
            val params = arrayOf<Pair<String, Any?>>(
                "gufen_id" to gaugeId,
                "position_id" to positionId,
                "paper_id" to paperId.toInt(),
                "type" to 6,
                "cate_id" to UserCache.curSubCate?.id
            )
            val intent = Intent(this, GaugeMockExamActivity::class.java)
            IntentHelper.fillIntentArguments(intent, params)
            startActivity(intent)
            // The guide screen is closed once the exam starts, so going back does not return to
            // it.
            finish()
        }
    }
}
