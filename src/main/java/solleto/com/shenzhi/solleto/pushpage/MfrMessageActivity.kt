/*
 * Handles a click on a vendor-channel push through the Umeng base activity and shows its own
 * layout. If the message extras hold a non-blank "activity" value, it stores the extras in
 * UserCache, marks the app as entered from a push and starts WelcomeActivity. It then finishes
 * itself.
 */
package solleto.com.shenzhi.solleto.pushpage

import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.content.WelcomeActivity

// 使用了友盟的消息展示
class MfrMessageActivity : UmengNotifyClickActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mfr_message_layout)
    }

    override fun onMessage(uMessage: UMessage) {
        super.onMessage(uMessage)
        Log.i("Umeng offline_push", uMessage.raw.toString())
        if (!uMessage.extra.isEmpty()) {
            // The trim means a whitespace-only "activity" value skips the launch. finish() runs on
            // every path.
            if (uMessage.extra["activity"]?.trim()?.isNotEmpty() == true) {
                UserCache.pushEnterExtra = uMessage.extra
                UserCache.isPushEnter = true
                val intent = Intent(this, WelcomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        finish();
    }
}
