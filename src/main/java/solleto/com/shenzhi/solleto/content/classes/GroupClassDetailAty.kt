/*
 * Shows a group class's detail screen: it asks the view model for the class by id, and when the
 * result arrives it fills in the name, brief, keywords and price and three tabbed sections
 * (sub-lessons, description, handouts). initView binds each adapter to a backing list once.
 * dataObserver then refills those same lists in place and notifies the adapters, so the list
 * objects must never be replaced. showContentPart picks which section is visible for the current
 * tab index, or shows the shared empty view. Handout taps start a file download, and the isLoading
 * flag keeps it to one download at a time.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.adapter.GroupChooseLessonAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.KeywordAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.LessonResourceAdapter
import solleto.com.shenzhi.solleto.content.exam.adapter.ImgAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.response.Handout
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.getImgFromHtml
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.widget.MyWebView

class GroupClassDetailAty : BaseActivity() {

    @BindViewModel
    lateinit var vModel: ClassesViewModel
    /**
     * Last shown tab index. It is reapplied after every detail load, so a reload keeps the user on
     * the same tab.
     */
    private var tabSelect = 0
    private var classId: Int = 0
    private var desImgAdapter: ImgAdapter? = null
    private var resAdapter: LessonResourceAdapter? = null
    private var subLessonAdapter: GroupChooseLessonAdapter? = null

    /**
     * Set true by the download start callback and false by the finish callback. While it is true,
     * further handout taps are refused.
     */
    private var isLoading = false

    override fun getLayoutId(): Int {
        return R.layout.activity_group_classes_detail
    }

    /**
     * Image URLs pulled out of the content HTML. When this list is empty, the description is shown
     * in rl_des instead of rv_des_imgs.
     */
    private var desImgs: ArrayList<String> = arrayListOf()
    private var resList: ArrayList<Handout> = arrayListOf()

    private var subLessonList: ArrayList<ClassesRsp.CoursesData> = arrayListOf()

    private val strList = arrayListOf("选课","课程介绍","课程资料")
    private val keyWordList = arrayListOf<String>()

    /**
     * Hides all five containers first and then shows exactly one. For example, part 2 with zero
     * handouts shows ll_data_empty.
     */
    private fun showContentPart(part: Int) {
        tabSelect = part
        findViewById<RecyclerView>(R.id.rv_sub_lesson).gone()
        findViewById<RelativeLayout>(R.id.rl_des).gone()
        findViewById<RecyclerView>(R.id.rv_des_imgs).gone()
        findViewById<RecyclerView>(R.id.rv_resource).gone()
        findViewById<LinearLayout>(R.id.ll_data_empty).gone()
        when(part){
            0 -> {
                // Parsed as (itemCount ?: 0) > 0, so a missing adapter counts as empty.
                if (findViewById<RecyclerView>(R.id.rv_sub_lesson).adapter?.itemCount ?: 0 > 0){
                    findViewById<RecyclerView>(R.id.rv_sub_lesson).visible()
                }else{
                    findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                }
            }
            1 -> {
                if (desImgs.isEmpty()){
                    findViewById<RelativeLayout>(R.id.rl_des).visible()
                }else{
                    findViewById<RecyclerView>(R.id.rv_des_imgs).visible()
                }
            }
            2 -> {
                if (findViewById<RecyclerView>(R.id.rv_resource).adapter?.itemCount ?: 0 > 0){
                    findViewById<RecyclerView>(R.id.rv_resource).visible()
                }else{
                    findViewById<LinearLayout>(R.id.ll_data_empty).visible()
                }
            }
        }
    }

    override fun initData() {
        // A missing extra becomes "0". A non-numeric extra makes parseInt throw
        // NumberFormatException.
        classId = Integer.parseInt(intent.getStringExtra("classId") ?: "0")
        vModel.getClassesDetail(classId)
        showLoading()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_title_back).setOnClick {
            onBackPressed()
        }
        // The adapter holds keyWordList itself, which dataObserver refills in place.
        findViewById<RecyclerView>(R.id.rv_class_keywords).setAdapter(KeywordAdapter(keyWordList))
        findViewById<RecyclerView>(R.id.rv_class_keywords).setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        strList.forEach {
            findViewById<TabLayout>(R.id.tabs_classes_detail).addTab(findViewById<TabLayout>(R.id.tabs_classes_detail).newTab().setText(it))
        }
        findViewById<TabLayout>(R.id.tabs_classes_detail).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(p0: TabLayout.Tab?) {}
            override fun onTabSelected(p0: TabLayout.Tab?) {
                showContentPart(p0?.position ?: 0)
            }
            // Reselecting a tab also recomputes visibility, which is how the selectTab call after
            // loading refreshes the current tab.
            override fun onTabReselected(p0: TabLayout.Tab?) {
                showContentPart(p0?.position ?: 0)
            }
        })
        //选课
        subLessonAdapter = GroupChooseLessonAdapter(this, subLessonList)
        findViewById<RecyclerView>(R.id.rv_sub_lesson).setAdapter(subLessonAdapter)
        findViewById<RecyclerView>(R.id.rv_sub_lesson).setLayoutManager(LinearLayoutManager(this))
        //介绍
        desImgAdapter = ImgAdapter(desImgs,true)
        findViewById<RecyclerView>(R.id.rv_des_imgs).setAdapter(desImgAdapter)
        findViewById<RecyclerView>(R.id.rv_des_imgs).setLayoutManager(LinearLayoutManager(this))
        //资料
        resAdapter = LessonResourceAdapter(this, resList, {pos ->
            if (resList[pos].url.isNullOrEmpty()){
                ToastUtil.showToast(this,"请先购买该资料~")
                return@LessonResourceAdapter
            }
            // Only reached when the handout has a URL. A tap during an active download is refused
            // with a toast.
            if (isLoading){
                ToastUtil.showToast(this, "当前已有下载任务，请稍后再试~")
                return@LessonResourceAdapter
            }
            val fileName = createFileName(resList[pos].name, resList[pos].url)
            // Takes three callbacks in order: download start, progress value, and finish.
            checkAndLoadFile(
                this,
                resList[pos].url,
                fileName,
                {
                    isLoading = true
                },
                {
                    // Updates only row pos, not the whole list.
                    resAdapter?.updateProgress(pos, it)
                },
                {
                    isLoading = false
                    // Passing -1 clears that row's progress after the download finishes.
                    resAdapter?.updateProgress(pos, -1)
                }
            )
        })
        findViewById<RecyclerView>(R.id.rv_resource).setAdapter(resAdapter)
        findViewById<RecyclerView>(R.id.rv_resource).setLayoutManager(LinearLayoutManager(this))
    }

    override fun dataObserver() {
        // If rsp is null, apply skips every fill, but the tab is still reselected and loading is
        // still hidden.
        quickObserveSuccess(vModel.classesDetailData) { rsp ->
            rsp?.apply {
                findViewById<TextView>(R.id.tv_class_name).text = name
                findViewById<TextView>(R.id.tv_class_description).text = brief
                // Clears and refills rather than reassigning, because KeywordAdapter holds this
                // exact list instance.
                keyWordList.clear()
                keyWordList.addAll(seo_keyword_text)
                if (keyWordList.isEmpty()){
                    findViewById<RecyclerView>(R.id.rv_class_keywords).gone()
                }else{
                    findViewById<RecyclerView>(R.id.rv_class_keywords).visible()
                    findViewById<RecyclerView>(R.id.rv_class_keywords).adapter?.notifyDataSetChanged()
                }
                findViewById<TextView>(R.id.tv_price).text = "￥${price}"

                // Same in-place refill for the adapter that initView created over subLessonList.
                subLessonList.clear()
                subLessonList.addAll(courses_data)
                subLessonAdapter?.notifyDataSetChanged()

                // Empty or null content hides both description views.
                if (content.isNullOrEmpty()){
                    findViewById<RelativeLayout>(R.id.rl_des).gone()
                    findViewById<RecyclerView>(R.id.rv_des_imgs).gone()
                }else{
                    desImgs.clear()
                    desImgs.addAll(getImgFromHtml(content))
                    if (desImgs.isEmpty()){
                        // no images in the html: show it in a web view instead
                        findViewById<RelativeLayout>(R.id.rl_des).removeAllViews()
                        MyWebView(this@GroupClassDetailAty).apply {
                            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                            this@GroupClassDetailAty.findViewById<RelativeLayout>(R.id.rl_des).addView(this, RelativeLayout.LayoutParams(-1, -2))
                            loadHtmlData(content)
                        }
                    }else{
                        desImgAdapter?.notifyDataSetChanged()
                    }
                }

                // Handouts are replaced wholesale. A row's pos index is only valid for the current
                // contents.
                resList.clear()
                resList.addAll(handout)
                resAdapter?.notifyDataSetChanged()
            }
            // Selecting the tab that is already selected fires onTabReselected, so showContentPart
            // runs against the freshly filled lists.
            findViewById<TabLayout>(R.id.tabs_classes_detail).selectTab(findViewById<TabLayout>(R.id.tabs_classes_detail).getTabAt(tabSelect))
            hideLoading()
        }
        // After a successful free add, the same classId is requested again, so this screen
        // refreshes through the classesDetailData observer above.
        quickObserveSuccess(vModel.freeAddData) {
            hideLoading()
            ToastUtil.showToast(this, "添加成功~")
            // 刷新页面
            vModel.getClassesDetail(classId)
        }
    }
}
