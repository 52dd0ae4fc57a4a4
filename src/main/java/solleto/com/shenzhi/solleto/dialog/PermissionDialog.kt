package solleto.com.shenzhi.solleto.dialog

import android.app.Activity
import android.view.View

/**
 * Tells why a permission is asked before the system asks for it (some vendors require this).
 * Agreeing runs the listener, which then requests the permission.
 */
class PermissionDialog(activity: Activity) : TipDialog(activity) {

    init {
        setTipTitle("权限申请说明")
        setContent("需要申请存储权限用于保存文件")
    }

    fun setOnAgreeListener(listener: (View) -> Unit) = setOnConfirmListener(listener)
}
