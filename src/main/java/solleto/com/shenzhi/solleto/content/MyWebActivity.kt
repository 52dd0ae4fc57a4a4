/*
 * Opens a web page picked by the "name" extra. Three known keys each set a fixed title and
 * agreement URL. Any other name is loaded as the URL itself, with its title taken from the "title"
 * extra. The back key walks the web history first.
 */
package solleto.com.shenzhi.solleto.content

import android.content.Intent
import kotlinx.android.synthetic.main.activity_my_web.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

class MyWebActivity : BaseActivity() {
    private var isFromWelcome = false
    companion object {
        val USER_AGREE_URL = "https://m.agreement.example/wzxq/184716"
        val PERSONAL_AGREE_URL = "https://m.agreement.example/wzxq/3805"
        val VIP_AGREE_URL = "https://m.agreement.example/wzxq/199888"
        val CLEAR_ACCOUNT_AGREE_URL = "https://m.agreement.example/wzxq/200976"
    }

    override fun getLayoutId(): Int { return R.layout.activity_my_web }

    override fun initData() {
        isFromWelcome = intent.getBooleanExtra("from_welcome", false)
        val name = intent.getStringExtra("name")
        val url = when(name) {
            "user" -> {
                web_title.setTitleText("用户协议")
                USER_AGREE_URL
            }
            "personal" -> {
                web_title.setTitleText("隐私协议")
                PERSONAL_AGREE_URL
            }
            "viper" -> {
                web_title.setTitleText("会员协议")
                VIP_AGREE_URL
            }
            else -> {
                val str = intent.getStringExtra("title")
                web_title.setTitleText(str)
                // Here the name extra itself is the address that gets loaded.
                name
            }
        }
        // A missing name leads to loading an empty string instead of a null URL.
        my_web.loadUrl(url?:"")
    }

    override fun onBackPressed() {
        if (!my_web.canGoBack()) {
            // When opened from the welcome flow with no history left, back starts WelcomeActivity
            // again and closes this page.
            if (isFromWelcome) {
                startActivity(Intent(this@MyWebActivity, WelcomeActivity::class.java))
                finish()
            } else super.onBackPressed()
        } else my_web.goBack()
    }
}
