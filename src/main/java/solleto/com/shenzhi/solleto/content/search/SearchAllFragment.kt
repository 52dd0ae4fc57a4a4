/*
 * Shows a combined search page with five categories: lessons, books, articles, questions and
 * positions. loadData and pull-to-refresh send a search through loadModel, using the keyword held
 * in the activity-scoped viewModel. dataObserver takes the result, keeps at most three items per
 * category in five lists, and then refreshes the RecyclerViews. initView builds the adapters over
 * those same list objects, so the lists are cleared and refilled in place, never replaced. The
 * adapter calls use safe calls, so a result that arrives before initView has run only fills the
 * lists.
 */
package solleto.com.shenzhi.solleto.content.search

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.adapter.LessonContentAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.PositionAdapter
import solleto.com.shenzhi.solleto.content.search.adapter.QuestionAdapter
import solleto.com.shenzhi.solleto.content.search.adapter.SearchArticleAdapter
import solleto.com.shenzhi.solleto.content.search.adapter.SearchBookAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.vm.SearchViewModel
import solleto.com.shenzhi.solleto.widget.header.CommonHeader

/**
 * @Description: 搜索所有类型的结果
 */
class SearchAllFragment : BaseFragment() {

    /**
     * Search requests and their results go through this instance; the keyword itself is read from
     * viewModel.
     */
    @BindViewModel
    lateinit var loadModel: SearchViewModel

    /**
     * Scoped to the activity, so the keyword is shared with other fragments of the same activity.
     */
    private val viewModel by activityViewModels<SearchViewModel>()

    /**
     * Each list is handed to its adapter in initView and changed only in place; after a result it
     * holds at most three items.
     */
    private val lessonList = mutableListOf<ClassesRsp.Item>()
    private val bookList = mutableListOf<SearchRsp.Book.BookItem>()
    private val infoList = mutableListOf<SearchRsp.Article.ArticleItem>()
    private val questionList = mutableListOf<SearchRsp.Answer.AnswerItem>()
    private val positionList = mutableListOf<SearchRsp.Station.StationItem>()

    /**
     * These stay null until initView assigns them, which is why every later use goes through a
     * safe call.
     */
    private var lessonAdapter: LessonContentAdapter? = null  //课程
    private var searchBookAdapter: SearchBookAdapter? = null  //图书
    private var infoAdapter: SearchArticleAdapter? = null  //资讯
    private var questionAdapter: QuestionAdapter<SearchRsp.Answer.AnswerItem>? = null  //问答
    private var positionAdapter: PositionAdapter<SearchRsp.Station.StationItem>? = null  //岗位
    override fun getLayoutId(): Int {
        return R.layout.fragment_search_show_all
    }

    override fun dataObserver() {
        quickObserveSuccess(
            loadModel.searchData
        ) {
            // This callback runs only on a successful result, and that result may be null.
            hideLoading()
            view!!.findViewById<TextView>(R.id.tv_show_all).visibility = View.VISIBLE
            // The lists are cleared before the null check, so a null result leaves all five empty.
            lessonList.clear()
            bookList.clear()
            infoList.clear()
            questionList.clear()
            positionList.clear()
            if (it != null) {
                // Shows at most three items. With 5 courses, subList(0, 3) adds indices 0 to 2;
                // with 2 courses, both are added.
                lessonList.addAll(if (it.course.list.size > 3) it.course.list.subList(0, 3) else it.course.list)
                bookList.addAll(if (it.book.list.size > 3) it.book.list.subList(0, 3) else it.book.list)
                infoList.addAll(if (it.article.list.size > 3) it.article.list.subList(0, 3) else it.article.list)
                questionList.addAll(if (it.answer.list.size > 3) it.answer.list.subList(0, 3) else it.answer.list)
                positionList.addAll(if (it.station.list.size > 3) it.station.list.subList(0, 3) else it.station.list)
                // An empty section is hidden. Otherwise the count shows the server total, not the
                // capped size: a total of 12 with 3 shown reads "共12个".
                view!!.findViewById<RelativeLayout>(R.id.rl_search_lesson).visibility = if (lessonList.isEmpty()) View.GONE else View.VISIBLE
                if (lessonList.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_lesson_count).text = "共${it.course.total}个"
                }
                view!!.findViewById<RelativeLayout>(R.id.rl_search_book).visibility = if (bookList.isEmpty()) View.GONE else View.VISIBLE
                if (bookList.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_book_count).text = "共${it.book.total}个"
                }
                view!!.findViewById<RelativeLayout>(R.id.rl_search_info).visibility = if (infoList.isEmpty()) View.GONE else View.VISIBLE
                if (infoList.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_info_count).text = "共${it.article.total}个"
                }
                view!!.findViewById<RelativeLayout>(R.id.rl_search_question).visibility = if (questionList.isEmpty()) View.GONE else View.VISIBLE
                if (questionList.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_question_count).text = "共${it.answer.total}个"
                }
                view!!.findViewById<RelativeLayout>(R.id.rl_search_position).visibility = if (positionList.isEmpty()) View.GONE else View.VISIBLE
                if (positionList.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tv_position_count).text = "共${it.station.total}个"
                }
            }
            // The keyword may have changed since the adapters were built, so it is pushed to them
            // again; lessonAdapter takes no keyword.
            searchBookAdapter?.keyWord = viewModel.keyWord
            questionAdapter?.keyWord = viewModel.keyWord
            infoAdapter?.keyWord = viewModel.keyWord
            positionAdapter?.keyWord = viewModel.keyWord

            // A full refresh is needed because the backing lists were changed directly, without
            // per-item notifications.
            lessonAdapter?.notifyDataSetChanged()
            searchBookAdapter?.notifyDataSetChanged()
            infoAdapter?.notifyDataSetChanged()
            questionAdapter?.notifyDataSetChanged()
            positionAdapter?.notifyDataSetChanged()
            // The empty view appears only when all five lists are empty, which includes a null
            // result. In that branch the show-all label is hidden again before VISIBLE is
            // returned.
            view!!.findViewById<LinearLayout>(R.id.ll_data_empty).visibility = if (lessonList.isEmpty() && bookList.isEmpty() && infoList.isEmpty() && questionList.isEmpty() && positionList.isEmpty()) {
                view!!.findViewById<TextView>(R.id.tv_show_all).visibility = View.GONE
                View.VISIBLE
            } else View.GONE
        }
    }

    override fun initView() {
        //绑定适配器
        lessonAdapter = LessonContentAdapter(this, lessonList)
        // Each results list scrolls vertically with its own LinearLayoutManager.
        view!!.findViewById<RecyclerView>(R.id.rv_search_lesson).apply {
            adapter = lessonAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        // The keyword is only the initial value here; dataObserver overwrites it on every result.
        searchBookAdapter = SearchBookAdapter(bookList, viewModel.keyWord)
        view!!.findViewById<RecyclerView>(R.id.rv_search_book).apply {
            adapter = searchBookAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        infoAdapter = SearchArticleAdapter(infoList, viewModel.keyWord)
        view!!.findViewById<RecyclerView>(R.id.rv_search_info).apply {
            adapter = infoAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        questionAdapter = QuestionAdapter(requireContext(), viewModel.keyWord, questionList)
        view!!.findViewById<RecyclerView>(R.id.rv_search_question).apply {
            adapter = questionAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        positionAdapter = PositionAdapter<SearchRsp.Station.StationItem>(requireContext(), positionList)
        view!!.findViewById<RecyclerView>(R.id.rv_search_position).apply {
            adapter = positionAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.srl_search_all).apply {
            setRefreshHeader(CommonHeader(requireContext()))
            setOnRefreshListener {
                // This repeats the same page-0 search as loadData. finishRefresh(1000) closes the
                // header after one second, whether or not the result has arrived.
                loadModel.search(viewModel.keyWord, 0)
                finishRefresh(1000)
            }
        }
        view!!.findViewById<LinearLayout>(R.id.ll_data_empty).apply {
            layoutParams = layoutParams.apply {
                // Sizes the empty view to the screen height minus 92dp, the status bar and the
                // navigation bar. For example, on a 2340 px screen at density 3 with a 72 px
                // status bar and a 126 px nav bar, the height is 2340 − 276 − 72 − 126 = 1866 px.
                height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(92f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // This starts the first-page search and then shows the loading indicator; hideLoading runs
        // only in the success observer.
        loadModel.search(viewModel.keyWord, 0)
        showLoading()
    }
}
