// Stand-in for the live SDK's live and replay room activities, which can't be had: it plays the
// host's part and no more. It makes the LiveRoom and hands it to the RouterViewModel that the
// room's pieces share, makes and subscribes the room's view models, shows the pieces it is given,
// and does what the pieces ask of the host: attach and detach the local mic and camera. Events
// reach the pieces through the LiveRoom's subjects.
package com.baijiayun.live.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livebase.base.BaseViewModelFactory
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.base.BaseViewModel
import com.baijiayun.liveuibase.ppt.PPTViewModel
import com.baijiayun.liveuibase.toolbox.questionanswer.QAViewModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.viewmodel.TopMenuViewModel
import com.baijiayun.videoplayer.IBJYVideoPlayer
import com.baijiayun.videoplayer.ui.viewmodel.VideoPlayViewModel

class StandInRoomActivity : AppCompatActivity() {
    val liveRoom = LiveRoom()
    lateinit var router: RouterViewModel
        private set
    private val container = View.generateViewId()

    /** Made and subscribed when first asked for, so a test can set the room up before. */
    val pptViewModel by lazy { model { PPTViewModel(router) } }
    val qaViewModel by lazy { model { QAViewModel(router) } }
    val topMenuViewModel by lazy { model { TopMenuViewModel(liveRoom) } }
    val videoPlayViewModel: VideoPlayViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory { VideoPlayViewModel() }).get(VideoPlayViewModel::class.java)
    }

    private inline fun <reified T : BaseViewModel> model(noinline make: () -> T): T =
        ViewModelProvider(this, BaseViewModelFactory(make)).get(T::class.java).also { it.subscribe() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = container })
        router = ViewModelProvider(this).get(RouterViewModel::class.java)
        router.liveRoom = liveRoom
        val recorder = liveRoom.recorder
        router.actionAttachLocalAudio.observe(this) { if (it == true) recorder.attachAudio() else recorder.detachAudio() }
        router.actionAttachLocalVideo.observe(this) { if (it == true) recorder.attachVideo() else recorder.detachVideo() }
        router.actionAttachLocalAVideo.observe(this) {
            if (it == true) {
                recorder.attachAudio()
                recorder.attachVideo()
            }
        }
    }

    /** Shows a piece of the room: a dialog over it, else in the room's frame. */
    fun show(piece: Fragment) {
        if (piece is DialogFragment) piece.showNow(supportFragmentManager, null)
        else supportFragmentManager.beginTransaction().add(container, piece).commitNow()
    }

    /** The room is entered: its pieces start listening. */
    fun entered() {
        router.actionNavigateToMain.value = true
    }

    /** Starts a replay with the player given. */
    fun playback(player: IBJYVideoPlayer) = videoPlayViewModel.subscribe(this, player)
}
