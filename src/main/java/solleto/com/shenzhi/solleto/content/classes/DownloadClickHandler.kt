/*
 * Handles the download button on the lesson screen. It refuses when the course isn't owned or
 * another download is running; otherwise it asks for storage permission and starts loadVideo with
 * four callbacks that rewrite the tv_download label. The activity's isLoading flag is the shared
 * state that blocks a second download: it is set in the start callback and cleared in the finish
 * callback.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.PermissionUtils
import com.telnovel.ktwing.ext.ToastUtil
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.response.VideoRsp
import solleto.com.shenzhi.solleto.utils.loadVideo

class DownloadClickHandler(val p: PlayLessonActivity, val rsp: VideoRsp) : (View) -> Unit {
    override fun invoke(it: View) {
        if (!p.isHad) {
            ToastUtil.showToast(p, "请先购买该课程~")
            return
        }
        if (p.isLoading) {
            ToastUtil.showToast(p, "当前已有下载任务，请稍后再试~")
            return
        }
        // The request is asynchronous, and loadVideo runs only from onGranted, so a denial shows a
        // message and leaves isLoading untouched.
        PermissionUtils.permission("android.permission-group.STORAGE")
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>?) {
                        loadVideo(p, rsp.data.mp4, rsp.data.video_name, {
                            p.findViewById<TextView>(R.id.tv_download).setText("已下载")
                            p.findViewById<TextView>(R.id.tv_download).isEnabled=false
                        }, {
                            p.isLoading = true
                            p.findViewById<TextView>(R.id.tv_download).setText("下载中...")
                            p.findViewById<TextView>(R.id.tv_download).isEnabled=false
                        }, { percent ->
                            p.findViewById<TextView>(R.id.tv_download).setText("下载中" + percent + "%...")
                            p.findViewById<TextView>(R.id.tv_download).isEnabled=false
                        }, {
                            // Clearing the flag lets a later click pass the in-progress check,
                            // though this button itself stays disabled.
                            p.isLoading = false
                            p.findViewById<TextView>(R.id.tv_download).setText("已下载")
                            p.findViewById<TextView>(R.id.tv_download).isEnabled=false
                        })
                    }
                    override fun onDenied(permissionsDeniedForever: MutableList<String>?, permissionsDenied: MutableList<String>?) {
                        ToastUtil.showToast(p, "没有下载权限，请前往系统设置打开~")
                    }
                }).request()
    }
}
