/*
 * Default view callbacks for loading and errors. Each failure path shows a toast and then calls
 * hideLoading, which, like showLoading, does nothing unless overridden.
 */
package solleto.com.shenzhi.solleto.mvvm.base

import com.telnovel.ktwing.ext.ToastUtil
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONException
import retrofit2.HttpException

interface IMvvmView {

    /**
     * 显示Loading对话框
     */
    fun showLoading() {

    }

    /**
     * 显示请求数据失败的信息
     */
    fun showDataFail(msg: String) {
        ToastUtil.showAppToast(msg)
        hideLoading()
    }

    /**
     * 隐藏Loading对话框
     */
    fun hideLoading() {

    }

    /**
     * 显示网络异常
     */
    fun showNetError(error: Throwable) {
        // Host lookup, TLS handshake and socket failures get a connectivity message, HTTP error
        // responses a server-busy message, and JSON failures a bad-data message.
        when (error) {
            is UnknownHostException, is SSLHandshakeException, is SocketException -> {
                ToastUtil.showAppToast("网络异常，请检查网络连接")
            }
            is HttpException -> {
                ToastUtil.showAppToast("服务器繁忙")
            }
            is JSONException -> {
                ToastUtil.showAppToast("服务器数据异常")
            }
            else -> {
                // A null message shows an empty toast.
                ToastUtil.showAppToast(error.message ?: "")
            }
        }
        hideLoading()
    }
}
