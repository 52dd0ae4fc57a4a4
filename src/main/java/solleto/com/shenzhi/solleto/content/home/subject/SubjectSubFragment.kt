/*
 * Shows one part of a subject detail response as a vertical list: courses, books or question
 * resources, picked by the "type" argument. initView reads that type, builds the matching adapter
 * over a list this fragment owns and sizes the empty-state view. dataObserver then passes each
 * successful subjectDetailResult to setData. The view model is scoped to the activity, so
 * fragments of different types can share one response and each takes its own part.
 */
package solleto.com.shenzhi.solleto.content.home.subject

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.simple_recyclerview.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.book.BookAdapter
import solleto.com.shenzhi.solleto.content.person.myresource.ResourceAdapter
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.ElectronRsp
import solleto.com.shenzhi.solleto.response.SubjectDetailRsp
import solleto.com.shenzhi.solleto.vm.HomeViewModel

class SubjectSubFragment : BaseFragment() {
    companion object {
        /**
         * Putting the type in the arguments bundle lets it survive when the fragment is
         * re-created. Values 1 to 3 select lessons, books and resources; any other value leaves
         * the list without an adapter.
         */
        fun newInstance(type: Int): SubjectSubFragment {
            val bundle = Bundle().apply {
                putInt("type", type)
            }
            return SubjectSubFragment().apply { arguments = bundle }
        }
    }

    private val vModel: HomeViewModel by activityViewModels()
    private val lessonList = arrayListOf<SubjectDetailRsp.CourseInfo>()
    private val bookList = arrayListOf<BookListRsp.Item>()
    private val resourceList = arrayListOf<ElectronRsp.ElectronBean>()
    private var lessonAdapter: SimpleLessonAdapter? = null
    private var bookAdapter: BookAdapter<BookListRsp.Item>? = null
    private var resourceAdapter: ResourceAdapter?=null
    /**
     * Stays 1 (lessons) until initView reads the arguments.
     */
    private var type = 1
    override fun getLayoutId(): Int {
        return R.layout.simple_recyclerview
    }

    override fun dataObserver() {
        vModel.subjectDetailResult.quickObserveSuccess {
            // A null success payload is replaced by a default-constructed response instead of
            // being passed on as null.
            setData(it ?: SubjectDetailRsp())
        }
    }


    override fun initView() {
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
        // arguments is null.
        type = arguments?.getInt("type") ?: 1
        // height of a 101:40 area spanning the screen width minus 40dp
        val h = ((ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40f)) * 40 / 101.0).toInt()
        (rv_simple.layoutParams as LinearLayout.LayoutParams).apply {
            when (type) {
                1 -> {
                    topMargin = SizeUtils.dp2px(1f)
                    lessonAdapter = SimpleLessonAdapter(requireContext(), lessonList)
                    rv_simple.adapter = lessonAdapter
                }
                2 -> {
                    topMargin = SizeUtils.dp2px(1f)
                    bookAdapter = BookAdapter(bookList)
                    rv_simple.adapter = bookAdapter
                }
                3 -> {
                    topMargin = SizeUtils.dp2px(10f)
                    resourceAdapter = ResourceAdapter(false, resourceList)
                    rv_simple.adapter = resourceAdapter
                }

            }
            // The params are assigned back so the RecyclerView applies the new top margin.
            rv_simple.layoutParams = this
        }
        rv_simple.layoutManager = LinearLayoutManager(requireContext())
        val emptyLL = requireView().findViewById<LinearLayout>(R.id.ll_data_empty)
        emptyLL.layoutParams = emptyLL.layoutParams.apply {
            // The empty view fills the height left after the fixed areas. For example, a 1080x2340
            // px screen at density 3 gives h = (1080-120)*40/101.0 = 380. With a 72 px status bar
            // and a 126 px nav bar, the height is 2340-420-380-72-126 = 1342.
            height =
                ScreenUtils.getScreenHeight() - SizeUtils.dp2px(140f) - h - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
        }
    }


    /**
     * Copies the list that matches type out of the response and refreshes only that adapter. It
     * then shows either the list or the empty view.
     */
    fun setData(rsp: SubjectDetailRsp) {
        when (type) {
            1 -> {
                // Clearing before adding makes each result replace the previous contents instead
                // of appending to them.
                lessonList.clear()
                lessonList.addAll(rsp.course_info)
                lessonAdapter?.notifyDataSetChanged()
                if (lessonList.isEmpty()) {
                    ll_data_empty.visible()
                    rv_simple.gone()
                } else {
                    ll_data_empty.gone()
                    rv_simple.visible()
                }
            }
            2 -> {
                bookList.clear()
                bookList.addAll(rsp.book_info)
                bookAdapter?.notifyDataSetChanged()
                if (bookList.isEmpty()) {
                    ll_data_empty.visible()
                    rv_simple.gone()
                } else {
                    ll_data_empty.gone()
                    rv_simple.visible()
                }
            }
            3 -> {
                resourceList.clear()
                resourceList.addAll(rsp.ques_info)
                resourceAdapter?.notifyDataSetChanged()
                if (resourceList.isEmpty()) {
                    ll_data_empty.visible()
                    rv_simple.gone()
                } else {
                    ll_data_empty.gone()
                    rv_simple.visible()
                }
            }

        }
    }
}
