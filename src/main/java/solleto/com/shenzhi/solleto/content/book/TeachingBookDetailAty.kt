/*
 * Opens a teaching book by the "bookId" intent extra and shows its cover, name and content list.
 * initView creates BookContentAdapter over dataList. initData then requests the detail from
 * BookViewModel and shows a loading state. When the result succeeds, the observer hides loading
 * and refills the same dataList in place, so the adapter sees the new items.
 */
package solleto.com.shenzhi.solleto.content.book

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_teaching_book_detail.*

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.online.OnlineServiceAty
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.TeachingBookDetailRsp
import solleto.com.shenzhi.solleto.utils.load
import solleto.com.shenzhi.solleto.vm.BookViewModel

class TeachingBookDetailAty : BaseActivity() {
    @BindViewModel
    lateinit var vModel: BookViewModel
    /**
     * Stays "" when the intent has no extra, and the request is still made with that empty id.
     */
    private var bookId = ""

    private var adapter: BookContentAdapter? = null
    /**
     * This one list instance is shared with the adapter, so it is cleared and refilled rather than
     * reassigned.
     */
    private var dataList = ArrayList<TeachingBookDetailRsp.Content>()

    override fun getLayoutId(): Int {
        return R.layout.activity_teaching_book_detail
    }

    override fun dataObserver() {
        vModel.teachingBookDetailData.quickObserveSuccess {
            hideLoading()
            it?.apply {
                iv_book_page.load(this.image)
                tv_book_name.text = this.name

                // Clearing first means a repeated result replaces the content instead of appending
                // to it.
                dataList.clear()
                dataList.addAll(this.content)

                // The safe call does nothing if the adapter has not been created yet.
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initData() {
        bookId = intent.getStringExtra("bookId") ?: ""
        vModel.getTeachingBookDetail(bookId)
        showLoading()
    }

    override fun initView() {
        // The title's settings action opens OnlineServiceAty.
        base_title.settingClick{startActivity(Intent(this, OnlineServiceAty::class.java))}
        adapter = BookContentAdapter(this, dataList)
        rv_book_content.adapter = adapter
        rv_book_content.layoutManager = LinearLayoutManager(this)
    }

}
