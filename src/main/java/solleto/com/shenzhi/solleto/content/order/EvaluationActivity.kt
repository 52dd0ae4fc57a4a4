/*
 * Collects a text review and optional pictures for an order, then submits it through
 * OrderViewModel. Pictures are uploaded one at a time through CommonViewModel. Each upload success
 * appends a URL, and the review is sent once that count matches the number of picked pictures.
 * Without pictures, the review is sent directly. Success posts a refresh_order_list event and
 * closes the screen.
 */
package solleto.com.shenzhi.solleto.content.order

import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.GridLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.telnovel.ktwing.ext.ToastUtil
import kotlinx.android.synthetic.main.activity_evaluation.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.CommonViewModel
import solleto.com.shenzhi.solleto.vm.OrderViewModel

class EvaluationActivity : BaseActivity() {

    @BindViewModel
    lateinit var vModel: OrderViewModel

    @BindViewModel
    lateinit var comModel: CommonViewModel

    /**
     * Stays 0 when the intent carries no orderId.
     */
    private var orderId = 0

    override fun getLayoutId() = R.layout.activity_evaluation

    /**
     * Shared with PostImgAdapter; empty strings are not real pictures, so every count filters them
     * out.
     */
    private val postPictures = arrayListOf<String>()
    /**
     * Cleared at each submit before new uploads start.
     */
    private val resultUrls = ArrayList<String>()

    override fun dataObserver() {
        // Example: with two pictures picked, the first success gives 1 of 2 and nothing is sent,
        // while the second gives 2 of 2 and goEvaluate runs. A null result is stored as an empty
        // string and still counts.
        quickObserveSuccess(comModel.uploadData) {
            resultUrls.add(it ?: "")
            val post = resultUrls.size
            val temp = arrayListOf<String>()
            postPictures.forEach {
                if (it.isNotEmpty()) temp.add(it)
            }
            if (post == temp.size) vModel.goEvaluate(et_in_content.text.toString(), resultUrls, orderId)

        }

        quickObserveSuccess(vModel.evaluateData) {
            hideLoading()
            ToastUtil.show(this, "青禾学堂感谢您的支持~~~")
            LiveEventBus.get<String>("refresh_order_list").post("")
            finish()
        }
    }

    override fun initView() {
        orderId = intent.getIntExtra("orderId", 0)
        // Seeds one empty entry before the adapter is attached.
        postPictures.add("")
        rv_post_pics.adapter = PostImgAdapter(this, postPictures)
        rv_post_pics.layoutManager = GridLayoutManager(this, 5)

        et_in_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val len = s?.length ?: 0
                // For example, 35 characters shows "35/200".
                tv_input_count.text = "${len}/200"
            }
        })

        tv_sure_submit.setOnClick {
            // Blank or whitespace-only text stops the submission before loading is shown.
            if (et_in_content.text.isNullOrBlank()) {
                ToastUtil.show(this, "请输入评价内容")
                return@setOnClick
            }
            val temp = ArrayList<String>()
            postPictures.forEach {
                if (it.isNotEmpty()) temp.add(it)
            }
            // With no pictures, the review goes straight to goEvaluate with an empty list;
            // otherwise each upload's success in dataObserver triggers the submit.
            if (temp.isNullOrEmpty()) {
                vModel.goEvaluate(et_in_content.text.toString(), temp, orderId)
            } else {
                resultUrls.clear()
                temp.forEach {
                    comModel.upLoadFile(it)
                }
            }
            // Shown on both paths and hidden when evaluateData succeeds.
            showLoading()
        }
    }

}
