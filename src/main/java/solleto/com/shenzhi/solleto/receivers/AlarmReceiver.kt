package solleto.com.shenzhi.solleto.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.telnovel.ktwing.ext.ToastUtil

/**
 * The mock-exam alarm set by AlarmHelper: with the extra mokao = "begin" it tells the user the
 * mock exam is about to start.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getStringExtra("mokao") == "begin") {
            ToastUtil.showToast(context, "模考即将开始，请做好准备~")
        }
    }
}
