/*
 * Plays one lesson video and shows four panels beside it: the course catalog, notes, hot courses
 * and downloadable resources. initData reads the target from the intent and asks ClassesViewModel
 * for the video, the catalog and the notes with hot courses; dataObserver fills the shared lists
 * and adapters when the LiveData answers arrive. Catalog clicks either open a live or playback
 * room, or post the watch time of the current video and load another, updating level and postId.
 * durationTime is a seconds counter driven by timeHandler ticks; it is sent along with the
 * playback position on every switch and on leaving.
 */
package solleto.com.shenzhi.solleto.content.classes

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.baijiayun.BJYPlayerSDK
import com.baijiayun.live.ui.LiveSDKWithUI
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.videoplayer.ui.PBRoomUI
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.telnovel.ktwing.ext.ToastUtil
import com.telnovel.ktwing.ext.hide
import com.telnovel.ktwing.ext.invisible
import com.telnovel.ktwing.ext.show
import kotlinx.android.synthetic.main.activity_play_lesson.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.content.classes.adapter.CatalogAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.LessonResourceAdapter
import solleto.com.shenzhi.solleto.content.classes.adapter.TeacherLessonAdapter
import solleto.com.shenzhi.solleto.content.exam.adapter.NoteAdapter
import solleto.com.shenzhi.solleto.dialog.TipDialog
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity
import solleto.com.shenzhi.solleto.popupwindow.AddNoteWindow
import solleto.com.shenzhi.solleto.popupwindow.SpeedWindow
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp.Child
import solleto.com.shenzhi.solleto.response.Handout
import solleto.com.shenzhi.solleto.response.HotLesson
import solleto.com.shenzhi.solleto.response.Note
import solleto.com.shenzhi.solleto.utils.MyLog
import solleto.com.shenzhi.solleto.utils.checkAndLoadFile
import solleto.com.shenzhi.solleto.utils.createFileName
import solleto.com.shenzhi.solleto.utils.setOnClick
import solleto.com.shenzhi.solleto.vm.ClassesViewModel
import solleto.com.shenzhi.solleto.vm.ExamingViewModel

/**
 * 播放单个视频
 */
class PlayLessonActivity:BaseActivity() {

    /**
     * Gates resource downloads so only one runs at a time; onBackPressed also asks for
     * confirmation while it is set.
     */
    private var isLoading:Boolean = false//当前是否有下载任务
    /**
     * Counts one-second ticks from timeHandler; reset to zero each time postTimeData reports
     * success.
     */
    var durationTime = 0//播放视频时长
    override var barColor = R.color.color_black_40
    override var isDarkFont: Boolean = false

    private var timeHandler: Handler? = null

    @BindViewModel
    lateinit var vModel: ClassesViewModel

    @BindViewModel
    lateinit var examModel: ExamingViewModel

    var classId = 0
    private var isHad = false //是否购买了
    var level = 0//0 video 1 chapter
    var postId = 0//sub id or chapter id
    /**
     * Length of the loaded video as reported by the server; onBackPressed posts a position only if
     * it lies strictly between zero and this value.
     */
    private var curVideoTotal = 0
    /**
     * Rebuilt on every catalog load from chapter ids when level is 1, otherwise from sub-lesson
     * ids.
     */
    var allPostId = arrayListOf<Int>()//全部课程的postID
    //catalog
    private var catalogAdapter: CatalogAdapter<Child>? = null
    private val cataList = arrayListOf<Child>()
    //resource
    private var resAdapter: LessonResourceAdapter? = null
    private val resList = arrayListOf<Handout>()
    //note
    private var noteAdapter: NoteAdapter? = null
    private val noteList = arrayListOf<Note>()
    //hot course
    private var hotLesAdapter: TeacherLessonAdapter<HotLesson>? = null
    private val hotLesList = arrayListOf<HotLesson>()

    /**
     * Tab positions index these labels and are also the cases of showContentPart, so 0 is the
     * catalog, 1 notes, 2 hot courses and 3 resources.
     */
    private val tabStrs = arrayListOf("课程目录", "笔记", "热门课程", "资料") //order matters

    private var orientationUtils: OrientationUtils? = null
    var speedWindow:SpeedWindow?=null
    private var addNoteWindow:AddNoteWindow?=null

    override fun dataObserver() {
        quickObserveSuccess(vModel.catalogData) {
            cataList.clear()
            cataList.addAll(it?.child?: arrayListOf())
            // Only an is_have value of exactly 1 counts as owned; a null response gives false.
            isHad = it?.is_have?.equals(1)==true
            catalogAdapter?.setIsHad(isHad)
            tv_description.text = "所属课程：${it?.name}"
            allPostId.clear()
            // Walks the tree at the depth that matches level and expands every ancestor of the
            // current postId, so the playing item is visible when the list is drawn.
            if(level == 1){
                cataList.forEach {cty ->
                    cty.courseChapter.forEach {chapter ->
                        allPostId.add(chapter.id)
                        if(chapter.id == postId){
                            cty.isExpand = true
                        }
                    }
                }
            }else{
                cataList.forEach {cty ->
                    cty.courseChapter.forEach {chapter ->
                        chapter.courseSub.forEach {sub ->
                            allPostId.add(sub.id)
                            if(sub.id == postId){
                                cty.isExpand = true
                                chapter.isExpand = true
                            }
                        }
                    }
                }
            }
            catalogAdapter?.notifyDataSetChanged()
            //Resources
            resList.clear()
            resList.addAll(it?.handout?: arrayListOf())
            resAdapter?.notifyDataSetChanged()
        }

        quickObserveSuccess(vModel.noteAndHotLessonData) {
            noteList.clear()
            noteList.addAll(it?.note?: arrayListOf())
            noteAdapter?.notifyDataSetChanged()

            // Hot courses are filled only once; later responses, such as after switching videos,
            // refresh the notes but leave this list as first loaded.
            if(hotLesList.isEmpty()){
                hotLesList.addAll(it?.course?: arrayListOf())
                hotLesAdapter?.notifyDataSetChanged()
            }
        }

        quickObserve(vModel.videoData){
            onFailure {
                hideLoading()
            }
            observe {
                hideLoading()
                // Both video_duration and watch_duration are whole seconds, which is why
                // watch_duration is scaled by 1000 for seekOnStart.
                curVideoTotal = it?.video_duration?:0
                sgp_player.watchTime = it?.watch_duration?.toInt()?:0
                // The trial limit is try_duration times 1000, so a 30-second trial gives 30000;
                // zero means no limit, because the progress listener only reacts to values of 1 or
                // more.
                sgp_player.canWatchTime = (it?.try_duration?:0) * 1000
                sgp_player.setUp(it?.access_url, true, it?.title)
                // A trial always starts from zero; otherwise playback resumes at the stored watch
                // position, e.g. watch_duration 125 seeks to 125000.
                if(it?.is_try == 1){
                    sgp_player.currentPlayer.seekOnStart = 0
                }else{
                    sgp_player.currentPlayer.seekOnStart = (it?.watch_duration?.toInt()?:0) * 1000L
                }
                sgp_player.startPlayLogic()
            }
        }

        quickObserveSuccess(examModel.addNoteData){
            hideLoading()
            addNoteWindow?.dismiss()
            ToastUtil.toast(this@PlayLessonActivity, "做笔记成功~")
            noteList.add(it?.data?: Note())
            noteAdapter?.notifyDataSetChanged()
            showContentPart(1)
        }

        quickObserveSuccess(vModel.postTimeData){
            durationTime = 0
            // Removing pending ticks before posting a new one restarts the per-second counter from
            // zero.
            timeHandler?.removeMessages(66)
            timeHandler?.sendEmptyMessageDelayed(66, 1000)
        }

        quickObserveSuccess(vModel.livingData) {
            hideLoading()
            it?.data?.let { data ->
                if (data.code != 200) {
                    if (!data.msg.isNullOrEmpty()) ToastUtil.toast(this@PlayLessonActivity, data.msg)
                    return@quickObserveSuccess
                }
                // With no room_code, the playback SDK is configured with the server prefix and the
                // recorded room is entered by room_id and token; with a room_code, the live SDK
                // joins by code as a student.
                if (data.room_code.isNullOrEmpty()) {
                    BJYPlayerSDK.Builder(this@PlayLessonActivity)
                        .setCustomDomain(data.prefix)
                        .setEncrypt(true)
                        .build()
                    val vConfig = VideoPlayerConfig().apply {
                        isLandscape = true
                        this.userName = data.user_name
                        this.userId = data.user_id.toString()
                    }
                    PBRoomUI.enterPBRoom(this@PlayLessonActivity, data.room_id, data.token, "-1", vConfig) { msg ->
                        ToastUtil.toast(this@PlayLessonActivity, msg?:"")
                    }
                } else {
                    LiveSDK.customEnvironmentPrefix = data.prefix
                    LiveSDKWithUI.enterRoom(
                        this@PlayLessonActivity,
                        LPJoinCodeEnterRoomModel(data.room_code, data.user_name, data.user_avatar, LPConstants.LPUserType.Student)
                    )
                }
                // This screen closes once a room has been opened, so returning from the room does
                // not land here.
                finish()
            }
        }
    }

    override fun initView() {
        // Each tick adds one second and schedules the next, so the counter runs until message 66
        // is removed in onPause, onDestroy or on a new postTimeData success.
        timeHandler = object: Handler() {
            override fun handleMessage(msg: Message) {
                durationTime++
                timeHandler?.sendEmptyMessageDelayed(66, 1000)
            }
        }

        sgp_player?.apply {
            setLooping(false)
            setIsTouchWiget(true)
            // An unlimited dismiss time keeps the player controls from hiding automatically.
            setDismissControlTime(Int.MAX_VALUE)

            speedSettingTv setOnClick {
                if (speedWindow == null) {
                    // The speed window is created once and reused; its callback sets playback
                    // speed and writes it as, for example, "1.5X" on the button.
                    speedWindow =  SpeedWindow(this@PlayLessonActivity, { it: Float ->
                        currentPlayer.speed = it
                        speedSettingTv.text = "${it}X"
                    })
                }
                speedWindow?.showAsDropDown(speedSettingTv, -0, -SizeUtils.dp2px(100f))
            }
            //屏幕旋转对象
            orientationUtils = OrientationUtils(this@PlayLessonActivity, this)
            //设置全屏按键功能
            fullscreenButton?.setOnClick {
                toggleFullscreenLayout()
            }
            backButton?.let {
                it.setImageResource(R.mipmap.ic_back_white)
                it.setPadding(5, 5, 5, 5)
                it setOnClick {
                    this@PlayLessonActivity.onBackPressed()
                }
            }

            // PlayerCallBackHandler receives both the player and this activity.
            setTryBack(PlayerCallBackHandler(this, this@PlayLessonActivity))

            currentPlayer.setGSYVideoProgressListener { progress, secProgress, currentPostion, duration ->
                val watchTime = sgp_player.canWatchTime
                // Fires when a trial limit is set and the current position has passed it; with
                // canWatchTime 30000 it triggers from position 30001 on.
                if(watchTime in 1..(currentPostion-1)){
                    ToastUtil.showViewToast(this, "play-试看时间已结束~")
                    showTryWatchOver()
                }
            }
        }

        tabs_playing_lesson.removeAllTabs()
        tabStrs.forEach {
            tabs_playing_lesson.addTab(tabs_playing_lesson.newTab().setText(it))
        }
        tabs_playing_lesson.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting a tab redraws its panel too, so a panel that was replaced, such as
                // after a note was added, can be shown again.
                showContentPart(tab?.position?:0)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                showContentPart(tab?.position?:0)
            }
        })

        //all catalogs
        catalogAdapter = CatalogAdapter(this, cataList) { type, id, isLive ->
            if (isLive) {
                vModel.getLivingData(id, type)
                showLoading()
            } else {
                // Clicking the item already playing does nothing; otherwise the progress of the
                // old video is posted before level and postId are overwritten, since postWatchTime
                // needs the old values.
                if (this.level != type || this.postId != id) {
                    //当前播放进度
                    vModel.postWatchTime(classId, sgp_player.currentPositionWhenPlaying/1000, level, postId, durationTime)

                    this.level = type
                    this.postId = id

                    if (type == 1) {
                        vModel.getChapterVideo(id)
                    } else {
                        vModel.getSubVideo(id)
                    }
                    showLoading()
                    // postId already holds the new id here, so notes and hot courses are fetched
                    // for the newly selected item.
                    vModel.getNoteAndHotLesson(classId, type, postId)
                }
            }
        }
        rv_all_video.adapter = catalogAdapter
        rv_all_video.layoutManager = LinearLayoutManager(this)

        //notes
        noteAdapter = NoteAdapter(this, noteList)
        rv_video_notes.adapter = noteAdapter
        rv_video_notes.layoutManager = LinearLayoutManager(this)

        //hot courses
        hotLesAdapter = TeacherLessonAdapter(this, hotLesList)

        rv_hot_lessons.adapter = hotLesAdapter
        rv_hot_lessons.layoutManager = LinearLayoutManager(this)

        //resources
        resAdapter = LessonResourceAdapter(this, resList) { pos ->
            if (resList[pos].url.isNullOrEmpty()) {
                ToastUtil.toast(this@PlayLessonActivity, "请先购买该资料~")
                return@LessonResourceAdapter
            }
            if (isLoading) {
                ToastUtil.toast(this@PlayLessonActivity, "当前已有下载任务，请稍后再试~")
                return@LessonResourceAdapter
            }
            // checkAndLoadFile gets three callbacks: the first raises isLoading, the second
            // refreshes the row, and the third clears the flag and refreshes the row.
            checkAndLoadFile(
                this@PlayLessonActivity,
                resList[pos].url,
                createFileName(resList[pos].name, resList[pos].url),
                { isLoading = true },
                { resAdapter?.notifyItemChanged(pos) },
                {
                    isLoading = false
                    resAdapter?.notifyItemChanged(pos)
                }
            )
        }
        rv_video_resources.adapter = resAdapter
        rv_video_resources.layoutManager = LinearLayoutManager(this)

        tv_add_note setOnClick {
            addNoteWindow = AddNoteWindow(this@PlayLessonActivity, ""){note->
                examModel.addNote(classId, 4, "${sgp_player.currentPositionWhenPlaying/1000}秒 $note", level, postId)
            }
            addNoteWindow?.showAtLocation(tv_add_note, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    override fun initData() {

        // Also run again from onNewIntent, so every field is reread from the current intent and
        // all three requests are sent again.
        isHad = intent.getBooleanExtra("isHad", false)
        classId = intent.getIntExtra("classId", 0)
        level = intent.getIntExtra("level", 0)
        postId = intent.getIntExtra("id", 0)

        // Level 1 loads a chapter video and any other value loads a sub-lesson video, the same
        // split the catalog click uses.
        if (level == 1) {
            vModel.getChapterVideo(postId)
        } else {
            vModel.getSubVideo(postId)
        }
        showLoading()
        vModel.getClassCatalog(classId)
        vModel.getNoteAndHotLesson(classId, level, postId)
    }

    private fun showContentPart(pos: Int){

        // Every panel, the add-note button and the empty view are hidden first, so only the parts
        // chosen below end up visible.
        rv_all_video.hide()
        rv_video_notes.hide()
        tv_add_note.hide()
        rv_hot_lessons.hide()
        rv_video_resources.hide()
        ll_data_empty.hide()

        when(pos){
            //all videos
            0 -> {
                rv_all_video.show()
            }
            //notes
            1 -> {
                // Notes, hot courses and resources fall back to the empty view when their adapter
                // has no items; the add-note button shows on the notes tab either way.
                if ((rv_video_notes.adapter?.itemCount ?: 0) > 0) {
                    rv_video_notes.show()
                }else{
                    ll_data_empty.show()
                }
                tv_add_note.show()
            }
            //hot courses
            2 -> {
                if ((rv_hot_lessons.adapter?.itemCount ?: 0) > 0) {
                    rv_hot_lessons.show()
                } else{
                    ll_data_empty.show()
                }
            }
            //resources
            3 -> {
                if ((rv_video_resources.adapter?.itemCount ?: 0) > 0) {
                    rv_video_resources.show()
                }else{
                    ll_data_empty.show()
                }
            }
            else -> {}
        }
    }

    fun showTryWatchOver() {
        // Stops playback through the player manager and swaps the thumbnail area for the
        // trial-over layout, whose button just closes this screen.
        sgp_player.gsyVideoManager.stop()

        val tryWatchOverView =
            LayoutInflater.from(this).inflate(R.layout.layout_try_watch_over, null)
        val buyLessonBtn = tryWatchOverView.findViewById<TextView>(R.id.tv_buy_this_lesson)
        buyLessonBtn setOnClick {
            finish()
        }
        // The bottom bar is made invisible rather than gone, so the layout of the player does not
        // shift.
        sgp_player.bottomContainer.invisible()
        sgp_player.thumbImageView = tryWatchOverView
        sgp_player.thumbImageViewLayout.show()
    }

    /**
     * vertical->horizontal
     * horizontal->vertical
     */
    private fun toggleFullscreenLayout(){
        // resolveByClick flips the orientation first, so screenType already describes the new
        // state when the branch below is chosen.
        orientationUtils?.resolveByClick()
        val playerLayoutParams = sgp_player.layoutParams as ConstraintLayout.LayoutParams
        val screenW = ScreenUtils.getScreenWidth()//规定全屏宽就是竖屏时的宽
        val screenH = ScreenUtils.getScreenHeight()
        // screenType 0 is handled as fullscreen here: the top view and navigation bar are hidden
        // and the height becomes the smaller screen side; a 1080 by 2340 screen gives a height of
        // 1080.
        if(orientationUtils?.screenType == 0){
            ///全屏状态
            view_top.hide()
            initStatusBar()
            BarUtils.setNavBarVisibility(window, false)
            if(screenW>screenH){
                playerLayoutParams.height = screenH
            } else {
                playerLayoutParams.height = screenW
            }
            // A size of 0 in a ConstraintLayout lets the constraints decide that dimension, so
            // width stretches in fullscreen and height does so in portrait.
            playerLayoutParams.width = 0
        }else{
            //竖屏状态
            view_top.show()
            initStatusBar()
            BarUtils.setNavBarVisibility(window, true)
            // Portrait uses the smaller side as the width, so the same 1080 by 2340 screen gives
            // 1080 wide whichever way the device reports it.
            if(screenW>screenH){
                playerLayoutParams.width = screenH
            } else {
                playerLayoutParams.width = screenW
            }
            playerLayoutParams.height = 0
        }
        sgp_player.layoutParams = playerLayoutParams
    }

    override fun onBackPressed() {
        when{
            // Back first leaves fullscreen instead of closing; only from portrait do the download
            // check and the position post apply.
            orientationUtils?.screenType ==0-> toggleFullscreenLayout()
            isLoading-> {
                TipDialog(this)
                    .setContent("当前有下载任务，是否确认退出？")
                    .setOnConfirmListener {
                        val pos = sgp_player.currentPositionWhenPlaying/1000
                        MyLog.logI("当前播放进度->$pos")
                        // Only a position strictly inside the video is posted; with curVideoTotal
                        // 600, positions 1 to 599 are sent, while 0 or 600 are skipped.
                        if(pos in 1 until curVideoTotal){
                            vModel.postWatchTime(classId, pos, level, postId, durationTime)
                        }
                        super.onBackPressed()
                    }.show()
            }
            else -> {
                val pos = sgp_player.currentPositionWhenPlaying/1000
                MyLog.logI("当前播放进度->$pos")
                if(pos in 1 until curVideoTotal){
                    vModel.postWatchTime(classId, pos, level, postId, durationTime)
                }
                super.onBackPressed()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every video held by the shared GSY manager, then drops the orientation listener
        // and stops the tick counter.
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
        orientationUtils?.releaseListener()
        timeHandler?.removeMessages(66)
        timeHandler = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent replaces the old one before initData reads its extras.
        setIntent(intent)
        initData()
    }

    override fun onPause() {
        super.onPause()
        sgp_player?.onVideoPause()
        // Ticks stop while paused, so durationTime counts only foreground time.
        timeHandler?.removeMessages(66)
    }

    override fun onResume() {
        super.onResume()
        sgp_player?.onVideoResume()
        // Restarts the counter with an immediate tick when the screen returns.
        timeHandler?.sendEmptyMessage(66)
    }

    override fun getLayoutId(): Int = R.layout.activity_play_lesson

}
