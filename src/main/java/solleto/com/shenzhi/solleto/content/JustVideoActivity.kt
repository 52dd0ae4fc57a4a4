/*
 * Plays one video, whose URI and title come in as intent extras, in the layout's player view, and
 * adds a speed popup, a fullscreen toggle and lifecycle handling. initView wires the controls and
 * creates the OrientationUtils that fullButtonClick and onBackPressed both read through
 * screenType. initData hands the source to the player and starts playback. Each fullscreen toggle
 * rotates the screen first and then resizes the player. The back key leaves fullscreen before it
 * closes the activity, and onDestroy releases the shared player manager and the orientation
 * listener.
 */
package solleto.com.shenzhi.solleto.content

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.telnovel.ktwing.ext.gone
import com.telnovel.ktwing.ext.visible
import kotlinx.android.synthetic.main.activity_just_video.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.MyVideoPlayer
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.SpeedWindow
import solleto.com.shenzhi.solleto.utils.setOnClick

class JustVideoActivity : BaseActivity() {

    private var orientationUtils: OrientationUtils? = null
    private var speedWindow: SpeedWindow? = null
    override var barColor: Int = R.color.color_black_40
    override var isDarkFont: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_just_video
    }

    override fun initData() {
        val video = intent.getStringExtra("video_uri")
        val name = intent.getStringExtra("video_name")
        sgp_player.setUp(video, false, name)
        sgp_player.startPlayLogic()
        sgp_player.fullWindowPlayer?.onPrepared()
    }
    override fun initView() {
        sgp_player.isLooping = false
        sgp_player.setIsTouchWiget(true)
        // A dismiss time of Int.MAX_VALUE means the controls never hide on their own timer.
        sgp_player.setDismissControlTime(Int.MAX_VALUE)
        sgp_player.speedSettingTv.setOnClick {
            // The popup is built on the first tap and reused afterwards, so the chosen speed and
            // its label stay in step across opens.
            if(speedWindow == null) speedWindow = SpeedWindow(this@JustVideoActivity) { speed, speedStr ->
                sgp_player.getGSYVideoManager().setSpeedPlaying(speed, true)
                sgp_player.speedSettingTv.text = speedStr
            }
            // The negative offset of 100dp moves the popup up, over the speed button, instead of
            // below it.
            speedWindow?.showAsDropDown(sgp_player.speedSettingTv, 0, -SizeUtils.dp2px(100f))
        }
        orientationUtils = OrientationUtils(this, sgp_player)

        sgp_player.fullscreenButton?.setOnClick {
            fullButtonClick()
        }
        sgp_player.backButton?.run {
            setImageResource(R.mipmap.ic_back_white)
            setPadding(5,5,5,5)
            setOnClick {
                onBackPressed()
            }
        }

        sgp_player.setTryBack(object : MyVideoPlayer.PlayerCallBack {
            override fun hideAllView() {
                // When the player hides its controls, an open speed popup is closed too, so it
                // does not float over a bare video.
                if(speedWindow?.isShowing == true) speedWindow?.dismiss()
            }
            override fun failBack() {
            }
            override fun showAllView() {
            }
            override fun playNext() {
            }
        })
    }

    private fun fullButtonClick() {
        orientationUtils?.resolveByClick()
        val layoutParams = sgp_player.layoutParams as ConstraintLayout.LayoutParams
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()

        // Screen size is read right after the rotation request and may still show the old
        // orientation, so each branch uses the shorter side. For example, on a 1080x2340 screen
        // the fullscreen branch sets height 1080 and width 0, which lets the ConstraintLayout
        // constraints decide the width.
        if (orientationUtils?.screenType == 0) {
            findViewById<View>(R.id.view_top).gone()
            initStatusBar()
            BarUtils.setNavBarVisibility(window, false)
            layoutParams.height = if (screenWidth > screenHeight) screenHeight else screenWidth
            layoutParams.width = 0
        } else {
            findViewById<View>(R.id.view_top).visible()
            initStatusBar()
            BarUtils.setNavBarVisibility(window, true)
            // Back in portrait, the width is the shorter side and a height of 0 leaves the height
            // to the layout constraints.
            layoutParams.width = if (screenWidth > screenHeight) screenHeight else screenWidth
            layoutParams.height = 0
        }
        sgp_player.layoutParams = layoutParams
    }

    override fun onBackPressed() {
        // A screenType of 0 counts as fullscreen here, so the first back press only undoes that
        // mode.
        if (orientationUtils?.screenType == 0) {
            fullButtonClick()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()
    }

    override fun onPause() {
        super.onPause()
        sgp_player?.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        sgp_player?.onVideoResume()
    }
}
