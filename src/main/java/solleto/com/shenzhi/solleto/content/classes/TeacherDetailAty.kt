/*
 * Shows one teacher's profile and course list. initData reads the teacher id from the launching
 * intent and asks the view model for page 1. When the result arrives, dataObserver fills the
 * header views, the HTML description and the lesson list. The lesson adapter is built in initView
 * over lessonList, so the observer refills that same list in place and then notifies the adapter.
 * Pull-to-refresh resets page to 1 and repeats the request, and the observer closes the refresh
 * indicator if the response arrives first.
 */
package solleto.com.shenzhi.solleto.content.classes

import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_teacher_detail.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.adapter.RatingAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.TeacherLessonAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.TeacherDetailRsp
import solleto.com.shenzhi.solleto.utils.loadForChoice
import solleto.com.shenzhi.solleto.utils.loadHtmlData
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

class TeacherDetailAty : BaseActivity() {
    
    @BindViewModel
    lateinit var vModel: ClassesViewModel
    private var teacherId = 0
    private var lesAdapter: TeacherLessonAdapter<TeacherDetailRsp.Info.Course>? = null
    private var page = 1
    /**
     * Shared with lesAdapter by reference, so the observer must clear and refill it in place;
     * assigning a new list here would leave the adapter showing the old items.
     */
    private var lessonList = arrayListOf<TeacherDetailRsp.Info.Course>()
    
    override fun getLayoutId(): Int = R.layout.activity_teacher_detail
    
    override fun initView() {
        srl_teacher_detail.setRefreshHeader(CommonHeader(this))
        srl_teacher_detail.setOnRefreshListener {
            refreshTeacher(it)
        }
        lesAdapter = TeacherLessonAdapter(this,lessonList)
        rv_teacher_lesson.adapter = lesAdapter
        rv_teacher_lesson.layoutManager = LinearLayoutManager(this)
    }
    
    override fun initData() {
        // A missing extra yields 0, which is still sent to the view model as the teacher id.
        teacherId = intent.getIntExtra("id",0)
        vModel.getTeacherDetail(teacherId,page)
        showLoading()
    }
    
    override fun dataObserver() {
        vModel.teacherDetailData.quickObserveSuccess {
            hideLoading()
            if (srl_teacher_detail.isRefreshing){
                srl_teacher_detail.finishRefresh()
            }
            if (it == null) return@quickObserveSuccess
            iv_teacher_photo.loadForChoice(it.info.icon)

            tv_teacher_name.text = it.info.tname
            rv_rating.adapter = RatingAdapter<Float>(it.info.praise.toFloat())
            rv_rating.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)

            tv_position.text = "职务：${it.info.position}"
            tv_experience.text = it.info.seniority

            web_teacher_detail.loadHtmlData(it.info.content)

            lessonList.clear()
            lessonList.addAll(it.info.course)
            lesAdapter?.notifyDataSetChanged()
        }
    }

    private fun refreshTeacher(it: RefreshLayout) {
        page = 1
        vModel.getTeacherDetail(teacherId,page)
        // Closes the indicator after 3000 ms even if no response arrives; a faster response closes
        // it earlier in dataObserver.
        srl_teacher_detail.finishRefresh(3000)
    }
}
