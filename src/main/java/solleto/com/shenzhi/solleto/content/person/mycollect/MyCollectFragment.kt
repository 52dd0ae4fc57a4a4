/*
 * Shows the user's collected books, lessons, questions or articles as one list, chosen by the int
 * "type" argument (1 to 4). initView reads that argument and puts only the matching adapter on the
 * shared RecyclerView. loadData asks UserViewModel for the matching collection and shows the
 * loading state. dataObserver subscribes to all four result streams, and each one hides loading
 * and switches between the list and the empty layout. loadData branches on the type value that
 * initView stored.
 */
package solleto.com.shenzhi.solleto.content.person.mycollect

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.show
import kotlinx.android.synthetic.main.simple_recyclerview.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.book.BookAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.LessonContentAdapter
import solleto.com.shenzhi.solleto.content.found.adapter.ArticleAdapter
import solleto.com.shenzhi.solleto.content.person.adapter.ExamRecordAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.CollectQuesItemRsp
import solleto.com.shenzhi.solleto.vm.UserViewModel

class MyCollectFragment : BaseFragment() {

    companion object{
        /**
         * The type is put in the arguments bundle, which Android keeps when it recreates the
         * fragment, rather than in a field that would be lost.
         */
        fun newInstance(type:Int): MyCollectFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = MyCollectFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    @BindViewModel
    lateinit var vModel: UserViewModel


    /**
     * Holds 1 (books) until initView reads the argument, and stays 1 when the fragment has no
     * arguments bundle.
     */
    private var type:Int = 1


    /**
     * Only the adapter that matches type is created. The other three stay null, so the safe calls
     * to their setNewData in dataObserver do nothing.
     */
    private var bookAdapter: BookAdapter<BookListRsp.Item>? = null
    private var lessonAdapter: LessonContentAdapter? = null
    private var questionAdapter: ExamRecordAdapter<CollectQuesItemRsp>? = null
    private var articleAdapter: ArticleAdapter? = null


    override fun getLayoutId() = R.layout.simple_recyclerview


    override fun initView() {
        // getInt returns 0 when a non-null bundle lacks the key, and 0 matches no branch below, so
        // no adapter is set. The ?: 1 applies only when arguments itself is null.
        type = arguments?.getInt("type") ?: 1

        when(type){
            1 ->{
                bookAdapter = BookAdapter(arrayListOf())
                rv_simple.adapter = bookAdapter
            }
            2 ->{
                lessonAdapter = LessonContentAdapter(this, arrayListOf())
                rv_simple.adapter = lessonAdapter
            }
            3 ->{
                questionAdapter = ExamRecordAdapter(requireContext(), arrayListOf(), {data,position ->

                })
                rv_simple.adapter = questionAdapter
            }
            4 ->{
                articleAdapter = ArticleAdapter(requireContext(), arrayListOf())
                rv_simple.adapter = articleAdapter
            }
        }


        rv_simple.layoutManager = LinearLayoutManager(requireContext())

        //空数据布局高度：屏幕高度减去102dp及系统栏高度
        with(ll_data_empty) {
            // Example: a 2340 px screen at density 3 (102 dp = 306 px), with a 72 px status bar
            // and a 126 px nav bar, gives 2340 - 306 - 72 - 126 = 1836 px.
            val topHeight = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(102f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            val lp = layoutParams
            lp.height = topHeight
            layoutParams = lp
        }
    }


    override fun loadData() {
        // A type outside 1..4 starts no load and never shows the loading state.
        when(type){
            1 ->{
                vModel.loadCollectBooks()
                showLoading()
            }
            2 ->{
                vModel.loadCollectLessons()
                showLoading()
            }
            3 ->{
                vModel.loadCollectQues()
                showLoading()
            }
            4 ->{
                vModel.loadCollectArticles()
                showLoading()
            }
        }
    }


    override fun dataObserver() {
        // Each stream touches only the shared views and its own adapter. A null or empty list
        // hides rv_simple and tv_show_all and shows ll_data_empty. A non-empty list does the
        // reverse and passes the list to the adapter.
        quickObserveSuccess(vModel.collectBookData){
            hideLoading()
            if (it.isNullOrEmpty()){
                hide(rv_simple)
                hide(tv_show_all)
                show(ll_data_empty)
            }else{
                show(rv_simple)
                show(tv_show_all)
                hide(ll_data_empty)
                bookAdapter?.setNewData(it)
            }
        }
        quickObserveSuccess(vModel.collectLessonData){
            hideLoading()
            if (it.isNullOrEmpty()){
                hide(rv_simple)
                hide(tv_show_all)
                show(ll_data_empty)
            }else{
                show(rv_simple)
                show(tv_show_all)
                hide(ll_data_empty)
                lessonAdapter?.setNewData(it)
            }
        }
        quickObserveSuccess(vModel.collectQuesData){
            hideLoading()
            if (it.isNullOrEmpty()){
                hide(rv_simple)
                hide(tv_show_all)
                show(ll_data_empty)
            }else{
                show(rv_simple)
                show(tv_show_all)
                hide(ll_data_empty)
                questionAdapter?.setNewData(it)
            }
        }
        quickObserveSuccess(vModel.collectArticleData){
            hideLoading()
            if (it.isNullOrEmpty()){
                hide(rv_simple)
                hide(tv_show_all)
                show(ll_data_empty)
            }else{
                show(rv_simple)
                show(tv_show_all)
                hide(ll_data_empty)
                articleAdapter?.setNewData(it)
            }
        }

    }

}
