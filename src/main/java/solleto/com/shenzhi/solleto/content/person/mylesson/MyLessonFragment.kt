/*
 * Shows the user's lessons of one integer type in a RecyclerView, and below it either an
 * empty-state view or a "show all" text. newInstance puts the type into the arguments, and
 * loadData reads it back and asks UserViewModel to load the lessons. dataObserver waits for
 * myLessonData to succeed, refills lessonList and refreshes the adapter, then shows exactly one of
 * the two status views. The adapter holds lessonList itself, so the observer changes that list in
 * place instead of replacing it.
 */
package solleto.com.shenzhi.solleto.content.person.mylesson

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.person.adapter.MyLessonAdapter
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.vm.UserViewModel

class MyLessonFragment :BaseFragment() , IMvvmFragment {

    companion object {
       /**
        * The type goes into the arguments Bundle under the key "type", which Android keeps across
        * fragment re-creation, and loadData reads it back.
        */
       fun newInstance(type:Int) : MyLessonFragment {
           val args = Bundle().apply {
               putInt("type",type)
           }
           val fragment = MyLessonFragment().apply {
               arguments = args
           }
           return fragment
       }
    }

    @BindViewModel
    lateinit var viewModel: UserViewModel

    private var lessonAdapter : MyLessonAdapter? = null
    /**
     * This one list is shared with MyLessonAdapter, so it is cleared and refilled but never
     * reassigned.
     */
    private val lessonList = arrayListOf<MyLessonRsp>()

    override fun getLayoutId(): Int {
        return R.layout.simple_recyclerview
    }

    override fun initView() {
        lessonAdapter = MyLessonAdapter(requireContext(),lessonList)
        requireView().findViewById<RecyclerView>(R.id.rv_simple).adapter = lessonAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_simple).layoutManager = LinearLayoutManager(requireContext())
        // The empty view takes the screen height minus a 102dp offset and both system bars
        requireView().findViewById<LinearLayout>(R.id.ll_data_empty).layoutParams.apply {
            // For example, a 2000px screen at density 3 gives 2000 - 306 - 75 (status bar) - 126
            // (nav bar) = 1493px.
            height = ScreenUtils.getScreenHeight() - SizeUtils.dp2px(102f) - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()
            // Setting layoutParams again requests a new layout, so the new height takes effect.
            requireView().findViewById<LinearLayout>(R.id.ll_data_empty).layoutParams = this
        }
    }

    override fun dataObserver() {
        quickObserveSuccess(viewModel.myLessonData){
            lessonList.run {
                clear()
                // A null result counts as no lessons, which then shows the empty view.
                addAll(it ?: emptyList())
            }
            lessonAdapter?.notifyDataSetChanged()
            // Both views are hidden first, so the branch below leaves exactly one of them visible.
            requireView().findViewById<LinearLayout>(R.id.ll_data_empty).gone()
            requireView().findViewById<TextView>(R.id.tv_show_all).gone()
            if(lessonList.isEmpty()){
                requireView().findViewById<LinearLayout>(R.id.ll_data_empty).visible()
            }else{
                requireView().findViewById<TextView>(R.id.tv_show_all).visible()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        // Without arguments the type falls back to 0.
        viewModel.loadMyLessons(arguments?.getInt("type")?:0)
    }
}
