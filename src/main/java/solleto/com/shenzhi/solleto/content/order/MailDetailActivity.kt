/*
 * Shows shipment tracking for one order, built entirely from intent extras: a serialized mail
 * result under "mailData" and an image URL under "goodsIcon". It fills the goods image, a delivery
 * status label, the courier logo and a name-plus-number line. Tracking entries from the result's
 * list go to a vertically laid out RecyclerView through MailMsgAdapter.
 */
package solleto.com.shenzhi.solleto.content.order

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.response.OrderDetailRsp
import solleto.com.shenzhi.solleto.utils.load

class MailDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_mail_detail
    }

    private var mailAdapter: MailMsgAdapter? = null

    override fun initView() {
        // The non-null cast throws if the caller starts this screen without a "mailData" extra of
        // this type.
        val mailResult = intent.getSerializableExtra("mailData") as OrderDetailRsp.Mail.Result
        val goodsIcon = intent.getStringExtra("goodsIcon")
        findViewById<ImageView>(R.id.iv_goods_img).load(goodsIcon)
        // deliverystatus is a string code; "0" to "6" each map to a label, and any other value,
        // null included, leaves the text blank.
        findViewById<TextView>(R.id.tv_mail_status).text = when (mailResult.deliverystatus) {
            "0" -> "待揽收"
            "1" -> "运输中"
            "2" -> "正在派件"
            "3" -> "已签收"
            "4" -> "派送失败"
            "5" -> "疑难件"
            "6" -> "退件签收"
            else -> ""
        }
        findViewById<ImageView>(R.id.iv_mail_company_logo).load(mailResult.logo)
        // Courier name and tracking number joined by one space, e.g. expName "X" and number "123"
        // give "X 123".
        findViewById<TextView>(R.id.tv_company_name_order).text =
            "${mailResult.expName} ${mailResult.number}"
        mailAdapter = MailMsgAdapter(mailResult.list)
        findViewById<RecyclerView>(R.id.rv_mail_msg).adapter = mailAdapter
        findViewById<RecyclerView>(R.id.rv_mail_msg).layoutManager =
            LinearLayoutManager(this)
    }
}
