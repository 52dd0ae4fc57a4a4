/*
 * Drives the slide area's speaking, media and drawing state for the current user by turning
 * live-room events into LiveData signals that the UI observes. The constructor resets the router's
 * shared speak-apply status to 0 and loads the raised-hand list. subscribe() then wires room,
 * speak-queue, recorder and online-user streams into compositeDisposable, which onCleared
 * disposes. The status is shared with RouterViewModel: 0 after a reset, 1 once a request is sent,
 * and 2 while speaking. Most handlers branch on it before toggling local audio or video through
 * the router's attach actions. Public methods handle the user's own taps: applying to speak,
 * answering an invite, changing the drawing tool, and switching the microphone or camera.
 */
package com.baijiayun.liveuibase.ppt

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData

import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.imodels.IUserModel
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener
import com.baijiayun.livecore.models.LPAdminAuthModel
import com.baijiayun.livecore.models.imodels.IMediaControlModel
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseUIConstant
import com.baijiayun.liveuibase.base.BaseViewModel
import com.baijiayun.liveuibase.utils.enableStartClass
import com.baijiayun.liveuibase.utils.isEnableDrawing
import com.baijiayun.liveuibase.utils.isGroupAuthInParentRoom
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.widgets.toolbar.ShapeChangeData

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * The event-driven signals below only start changing once subscribe() has been called; each
 * subscription made there goes into compositeDisposable.
 */
class PPTViewModel(val routerViewModel: RouterViewModel) : BaseViewModel() {
    /**
     * Resolved lazily from the router on first use; the init block already reaches it through
     * loadHandsUpList, so the router's room must exist at construction.
     */
    val liveRoom: LiveRoom by lazy { routerViewModel.liveRoom }
    val handsUpList: MutableLiveData<List<IUserModel>> by lazy { routerViewModel.handsupList }
    /**
     * Starts as null and is written only by changeDrawingStatus and by the class-end and
     * drawing-auth handlers, which reset it to Normal.
     */
    private var drawingMode: LPConstants.PPTEditMode? = null
    val hasRead = MutableLiveData<Boolean>()
    val showTeacherMenu = MutableLiveData<Boolean?>()     // 显示老师端底部工具条
    val showStudentMenu = MutableLiveData<Unit?>()     // 显示学生端底部工具条
    val showH5PPTAuth = MutableLiveData<Boolean?>()     // 当前是否有H5权限
    val showSpeakApplyCanceled = MutableLiveData<Unit?>()     // 取消当前的连麦申请。
    val showAutoSpeak = MutableLiveData<Boolean?>()     // 出现连麦按钮
    val showSpeakInviteDlg = MutableLiveData<Int?>()     // 显示连麦弹窗
    val setAudition = MutableLiveData<Unit?>()     // 试听状态
    val showAssistantMenu = MutableLiveData<LPAdminAuthModel?>()
    val showVideoStatus = MutableLiveData<Boolean?>()
    val showAudioStatus = MutableLiveData<Boolean?>()
    /**
     * Set by disableSpeakerMode only for students; teachers and assistants keep their value there
     * while their publishing still stops.
     */
    val enableSpeakerMode = MutableLiveData<Boolean>()
    val showForceSpeakDenyByServer = MutableLiveData<Unit?>()
    val showSpeakClosedByServer = MutableLiveData<Unit?>()
    val showSpeakApplyAgreed = MutableLiveData<Boolean?>()
    val showSpeakApplyDisagreed = MutableLiveData<Unit?>()
    val showPPTDrawBtn = MutableLiveData<Boolean>()
    val showForceSpeak = MutableLiveData<Boolean>()
    val showSpeakClosedByTeacher = MutableLiveData<Boolean?>()
    /**
     * Pair of remaining and total count-down values built in speakApply, with the remaining part
     * first.
     */
    val showSpeakApplyCountDown = MutableLiveData<Pair<Int, Int>?>()
    /**
     * Carries one of three tip string resources chosen by the private showForceSpeakDlg.
     */
    val showForceSpeakDlg = MutableLiveData<Int>()// 强制发言弹窗的提示文案

    init {
        // Resets to 0 before subscribe, which may raise it to 2 for students in non-Multi rooms.
        routerViewModel.speakApplyStatus.value = 0
        loadHandsUpList()
    }

    /**
     * Uses postValue for both values because the speak-queue streams in subscribe call this
     * without moving to the main thread; hasRead false marks the refreshed list as unseen.
     */
    private fun loadHandsUpList() {
        handsUpList.postValue(liveRoom.speakQueueVM.applyList)
        hasRead.postValue(false)
    }

    /**
     * Switches to the brush in Normal mode through changeDrawingStatus, which also records Normal
     * in drawingMode so that isDrawing turns false.
     */
    private fun cancelDrawingAuth() {
        changeDrawingStatus(ShapeChangeData(BaseUIConstant.SelectSrc.Brush, LPConstants.PPTEditMode.Normal, null))
    }

    /**
     * Shared exit from speaking: resets status to 0, stops publishing, signals the cancel and
     * leaves any active drawing mode. It is reached from a speak tap at status 2, broadcast begin,
     * media deny, active-user removal, and a Multi-room media control with both tracks off.
     */
    private fun cancelStudentSpeaking() {
        routerViewModel.speakApplyStatus.value = 0
        disableSpeakerMode()
        showSpeakApplyCanceled.value = Unit
        if (isDrawing()) {
            cancelDrawingAuth()
        }
    }

    // 关闭助教自己开启音视频
    private fun disableAssistant() {
        // Unlike disableSpeakerMode, this leaves enableSpeakerMode untouched.
        liveRoom.recorder.stopPublishing()
        routerViewModel.actionAttachLocalVideo.value = false
    }

    // 关闭本地音视频，停止推流
    private fun disableSpeakerMode() {
        // Only students lose speaker mode here; teachers and assistants keep the flag even though
        // their publishing stops below.
        if (!liveRoom.isTeacherOrAssistant && !liveRoom.isGroupTeacherOrAssistant) {
            enableSpeakerMode.value = false
        }
        liveRoom.recorder.stopPublishing()
        routerViewModel.actionAttachLocalVideo.value = false
    }

    private fun initSpeakerModeLiveData() {
        // && binds tighter than ||, so this reads (student in a non-Multi room) or
        // teacher/assistant or group teacher/assistant; a student in a Multi room gets false and
        // has to apply to speak.
        enableSpeakerMode.value = liveRoom.currentUser.type == LPConstants.LPUserType.Student && liveRoom.roomInfo.roomType != LPConstants.LPRoomType.Multi ||
                liveRoom.isTeacherOrAssistant || liveRoom.isGroupTeacherOrAssistant
        // Students outside Multi rooms are marked as speaking as soon as class starts, so
        // speakApply then stops speaking instead of sending a request.
        if (liveRoom.currentUser.type == LPConstants.LPUserType.Student && liveRoom.roomInfo.roomType != LPConstants.LPRoomType.Multi) {
            routerViewModel.speakApplyStatus.value = 2
        }
    }

    /**
     * Because drawingMode starts as null, which is not Normal, this returns true until a mode has
     * been set.
     */
    private fun isDrawing(): Boolean {
        return drawingMode != LPConstants.PPTEditMode.Normal;
    }

    /**
     * Sends Normal for false and ShapeMode for true, both with the doodle shape. It does not touch
     * drawingMode, so callers that need isDrawing to change must set it themselves, as the
     * class-end and drawing-auth handlers do.
     */
    private fun navigateToPPTDrawing(pptClick: Boolean) {
        routerViewModel.actionNavigateToPPTDrawing.value = ShapeChangeData(BaseUIConstant.SelectSrc.Brush, if (pptClick) LPConstants.PPTEditMode.ShapeMode else LPConstants.PPTEditMode.Normal, LPConstants.ShapeType.Doodle)
    }

    private fun showAssistantMediaControl(model: IMediaControlModel) {
        // A refusal ends the assistant's speaking much as it does for a student, but
        // speakApplyStatus is not reset on this path.
        if (!model.isApplyAgreed) {
            disableSpeakerMode()
            if (isDrawing()) {
                cancelDrawingAuth()
            }
        } else {
            // Audio is attached only when it is missing, yet detached whenever the model reports
            // it off. Video changes only when its attached state differs from the model; for
            // example, video on and already attached does nothing.
            if (model.isAudioOn && !liveRoom.recorder.isAudioAttached) {
                routerViewModel.actionAttachLocalAudio.value = true
            } else if (!model.isAudioOn) {
                liveRoom.recorder.detachAudio()
            }

            if (model.isVideoOn && !liveRoom.recorder.isVideoAttached) {
                routerViewModel.actionAttachLocalVideo.value = true
            } else if (!model.isVideoOn && liveRoom.recorder.isVideoAttached) {
                routerViewModel.actionAttachLocalVideo.value = false
            }
        }
    }

    private fun showForceSpeakDlg(model: IMediaControlModel) {
        // Precondition: the model must be an LPResRoomMediaControlModel, or this cast throws
        // ClassCastException.
        model as LPResRoomMediaControlModel
        // Auto camera on with audio on attaches both and keeps the "all" tip. Auto camera on with
        // audio off attaches video and picks the video tip. Camera off with audio on attaches
        // audio and picks the audio tip. With both off, nothing is attached but the "all" tip is
        // still shown.
        var res = R.string.live_force_speak_tip_all
        if (liveRoom.autoOpenCameraStatus && model.isAudioOn) {
            routerViewModel.actionAttachLocalAVideo.value = true;
        } else if (liveRoom.autoOpenCameraStatus) {
            routerViewModel.actionAttachLocalVideo.value = true;
            res = R.string.live_force_speak_tip_video
        } else if (model.isAudioOn) {
            routerViewModel.actionAttachLocalAudio.value = true
            res = R.string.live_force_speak_tip_audio
        }
        showForceSpeakDlg.value = res
    }

    private fun showStudentMediaControl(model: IMediaControlModel) {
        if (model.isApplyAgreed) {
            // The first agreement while not at status 2 moves the user to speaking and shows the
            // forced-speak dialog; later models that arrive while already speaking only sync the
            // tracks.
            if (routerViewModel.speakApplyStatus.value == null || routerViewModel.speakApplyStatus.value != 2) {
                routerViewModel.speakApplyStatus.value = 2
                enableSpeakerMode.value = true
                showForceSpeak.value = isEnableDrawing()
                showForceSpeakDlg(model)
            } else {
                // An audio attach is requested whenever the model has audio on, even if it is
                // already attached, while video changes only on a mismatch.
                if (model.isAudioOn) {
                    routerViewModel.actionAttachLocalAudio.value = true
                } else {
                    liveRoom.recorder.detachAudio()
                }
                if (model.isVideoOn && !liveRoom.recorder.isVideoAttached) {
                    routerViewModel.actionAttachLocalVideo.value = true
                } else if (!model.isVideoOn && liveRoom.recorder.isVideoAttached) {
                    routerViewModel.actionAttachLocalVideo.value = false
                }
            }
        } else {
            routerViewModel.speakApplyStatus.value = 0
            // In Multi rooms a refusal tears down speaking and drawing. In other rooms only the
            // camera goes off and publishing stops, leaving enableSpeakerMode and drawingMode as
            // they are.
            if (liveRoom.roomInfo.roomType == LPConstants.LPRoomType.Multi) {
                disableSpeakerMode()
                if (isDrawing()) {
                    cancelDrawingAuth()
                }
            } else {
                // 暂停上热点
                routerViewModel.actionAttachLocalVideo.value = false
                liveRoom.recorder.stopPublishing()
            }

            // 对于非我的disagree请求
            if (model.senderUserId != liveRoom.currentUser.userId) {
                // True only in SmallGroup rooms and false in every other room type; nothing is
                // signalled when this user sent the refusal.
                showSpeakClosedByTeacher.value = liveRoom.roomInfo.roomType == LPConstants.LPRoomType.SmallGroup
            }
        }
        // Runs after either branch, so in a Multi room a model with both tracks off ends speaking
        // even when it is marked as agreed.
        if (!model.isAudioOn && !model.isVideoOn && liveRoom.roomInfo.roomType == LPConstants.LPRoomType.Multi) {
            cancelStudentSpeaking()
        }
    }

    private fun showToastMessage(@StringRes msg: Int) {
        // Posts to the inherited showToastMessage LiveData, so this may be called from any thread.
        showToastMessage.postValue(msg)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the composite that holds the subscriptions made in subscribe.
        RxUtils.dispose(compositeDisposable)
    }

    override fun subscribe() {
        // 举手列表更新
        liveRoom.speakQueueVM.run {
            // These speak-queue streams are not moved to the main thread, which is why
            // loadHandsUpList posts rather than sets its values.
            compositeDisposable.add(
                    observableOfSpeakApply
                            .mergeWith(observableOfSpeakApplyDeny)
                            .subscribe { loadHandsUpList() }
            )
            compositeDisposable.add(
                    observableOfSpeakResponse
                            .subscribe { loadHandsUpList() }
            )
        }
        // Exactly one menu is signalled; for teachers the value is false when
        // isGroupAuthInParentRoom holds for the room.
        if (!liveRoom.isTeacherOrAssistant && !liveRoom.isGroupTeacherOrAssistant) {
            showStudentMenu.value = Unit
        } else {
            showTeacherMenu.value = !isGroupAuthInParentRoom(liveRoom)
        }

        // h5 ppt
        compositeDisposable.add(liveRoom.observableOfH5PPTAuth
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    showH5PPTAuth.value = it
                })

        compositeDisposable.add(liveRoom.observableOfBroadcastBegin
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only a broadcast with status true matters. A pending request (1) is
                    // withdrawn, an active speaker (2) is stopped, and 0 or null is left alone.
                    if (!it.status) {
                        return@subscribe
                    }
                    if (routerViewModel.speakApplyStatus.value == null || routerViewModel.speakApplyStatus.value != 1) {
                        if (routerViewModel.speakApplyStatus.value == 2) {
                            cancelStudentSpeaking()
                        }
                    } else {
                        routerViewModel.speakApplyStatus.value = 0
                        liveRoom.speakQueueVM.cancelSpeakApply()
                        showSpeakApplyCanceled.value = Unit

                    }
                })

        compositeDisposable.add(liveRoom.observableOfClassEnd
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Splits on status the same way as the broadcast handler; 0 or null falls to
                    // the assistant branch, which only stops the assistant's own publishing.
                    if (routerViewModel.speakApplyStatus.value == null || routerViewModel.speakApplyStatus.value != 1) {
                        if (routerViewModel.speakApplyStatus.value == 2) {
                            routerViewModel.speakApplyStatus.value = 0
                            disableSpeakerMode()
                            showSpeakApplyCanceled.value = Unit
                            // Leaves drawing by navigating to Normal and setting drawingMode
                            // directly, which sends the doodle shape instead of the null shape
                            // that cancelDrawingAuth sends.
                            if (isDrawing()) {
                                navigateToPPTDrawing(false)
                                drawingMode = LPConstants.PPTEditMode.Normal
                            }
                        } else {
                            if (liveRoom.currentUser != null) {
                                if (liveRoom.currentUser.type == LPConstants.LPUserType.Assistant) {
                                    disableAssistant()
                                }
                            }
                        }
                    } else {
                        routerViewModel.speakApplyStatus.value = 0
                        liveRoom.speakQueueVM.cancelSpeakApply()
                        showSpeakApplyCanceled.value = Unit
                    }
                    // Clears the router's drawing-auth flag on each class end, so the next grant
                    // in the drawing-auth handler is not dropped as a repeat.
                    routerViewModel.setGetDrawingAuth(false)
                })

        // 非多人房间的学生进入后即为发言状态
        if (liveRoom.currentUser.type == LPConstants.LPUserType.Student && liveRoom.roomInfo.roomType != LPConstants.LPRoomType.Multi) {
            showAutoSpeak.value = isEnableDrawing()
            // initSpeakerModeLiveData sets this same status 2 again once class has started.
            routerViewModel.speakApplyStatus.value = 2
        }

        compositeDisposable.add(
                liveRoom.speakQueueVM.observableOfSpeakInvite
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { !routerViewModel.isLiveEE() }
                        .subscribe {
                            //主动邀请发言事件
                            if (liveRoom.currentUser.userId == it.to)
                                // Invites addressed to other users are ignored, and the whole
                                // stream is filtered out while the router reports isLiveEE.
                                showSpeakInviteDlg.value = it.invite
                        }
        )

        // 试听的情况下
        if (liveRoom.isAudition) {
            setAudition.value = Unit
        }

        // 处理助教
        compositeDisposable.add(
                liveRoom.observableOfAdminAuth
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (!it.painter) {
                                // Losing painter rights forces the slides back to Normal mode,
                                // though drawingMode is not updated here.
                                navigateToPPTDrawing(false)
                            }
                            showAssistantMenu.value = it
                        }
        )
        compositeDisposable.add(
                liveRoom.recorder.observableOfCameraOn
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            showVideoStatus.value = it
                        }
        )
        compositeDisposable.add(
                liveRoom.recorder.observableOfMicOn
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            showAudioStatus.value = it
                        }
        )

        if (!liveRoom.isTeacherOrAssistant) {
            // Non-teachers start with speaker mode off; the class-start check and handler below
            // may switch it back on, so this must stay before them.
            enableSpeakerMode.value = false
        }

        // 如果已经上课了，则直接执行初始化逻辑
        if (liveRoom.isClassStarted) {
            // Covers joining after class began; the subscription below covers a class that starts
            // later.
            initSpeakerModeLiveData()
        }
        // 上课后初始化发言状态
        compositeDisposable.add(liveRoom.observableOfClassStart
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    initSpeakerModeLiveData()
                })

        // 全员禁言时只关闭麦克风，不取消申请状态
        compositeDisposable.add(liveRoom.observableOfForbidAllAudioStatus
                .subscribe {
                    // This stream is not moved to the main thread. It only detaches audio and
                    // leaves speakApplyStatus unchanged, so a muted user keeps their pending or
                    // speaking state.
                    if (it == true && !liveRoom.isTeacherOrAssistant && liveRoom.recorder.isAudioAttached) {
                        liveRoom.recorder.detachAudio()
                    }
                })

        // Users of type Teacher get none of the speak-queue, active-user, drawing-auth or
        // mic-apply handling below.
        if (liveRoom.currentUser.type != LPConstants.LPUserType.Teacher) {
            compositeDisposable.add(liveRoom.speakQueueVM.observableOfMediaDeny
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        //禁言了
                        showForceSpeakDenyByServer.value = Unit
                        // cancelStudentSpeaking drops non-Multi students to status 0 as well, and
                        // showAutoSpeak is then signalled again for those rooms.
                        cancelStudentSpeaking()
                        if (liveRoom.roomInfo.roomType != LPConstants.LPRoomType.Multi) {
                            showAutoSpeak.value = isEnableDrawing()
                        }
                    })

            compositeDisposable.add(liveRoom.speakQueueVM.observableOfSpeakApplyDeny
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // 被关闭麦克风
                        routerViewModel.speakApplyStatus.value = 0
                        // This deny stream is also merged into the raised-hand refresh at the top
                        // of subscribe, so one deny both reloads the list and resets this user's
                        // request.
                        liveRoom.speakQueueVM.cancelSpeakApply()
                        showSpeakClosedByServer.value = Unit
                    })

            // 处理开麦逻辑
            compositeDisposable.add(
                    liveRoom.speakQueueVM.observableOfMediaControl
                            .filter { !routerViewModel.isLiveEE() }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // Assistants only have their tracks synced, while every other
                                // non-teacher takes the student path that can change
                                // speakApplyStatus.
                                if (liveRoom.currentUser.type == LPConstants.LPUserType.Assistant) {
                                    showAssistantMediaControl(it)
                                } else {
                                    showStudentMediaControl(it)
                                }
                            }
            )
            compositeDisposable.add(
                    liveRoom.onlineUserVM.publishSubjectOfActiveUserAdd
                            .filter { it.user.userId == routerViewModel.liveRoom.currentUser.userId }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // Being made an active user skips the apply step: status goes
                                // straight to 2 and the camera is requested without any dialog.
                                routerViewModel.setActiveUserAdd(true)
                                routerViewModel.speakApplyStatus.value = 2
                                enableSpeakerMode.value = true
                                showForceSpeak.value = isEnableDrawing()
                                // 直接打开摄像头
                                routerViewModel.actionAttachLocalVideo.value = true
                            }
            )
            compositeDisposable.add(
                    liveRoom.onlineUserVM.publishSubjectOfActiveUserRemove
                            .filter { it.user.userId == routerViewModel.liveRoom.currentUser.userId }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // Removal uses the same exit as stopping by a tap.
                                cancelStudentSpeaking()
                            }
            )
            compositeDisposable.add(
                    liveRoom.onlineUserVM.publishSubjectOfActiveUserAddDeny
                            .filter { it.user.userId == routerViewModel.liveRoom.currentUser.userId }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                //位置已满
                                showToastMessage(R.string.bjy_base_seat_full_tip)
                            }
            )
            // This is a second subscriber to observableOfSpeakResponse; the first only refreshes
            // the raised-hand list, while this one reacts only to responses about the current
            // user.
            compositeDisposable.add(
                    liveRoom.speakQueueVM.observableOfSpeakResponse
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter { it.user.userId == liveRoom.currentUser.userId }
                            .subscribe {
                                if (it.isApplyAgreed) {
                                    routerViewModel.exitFullScreen()
                                    routerViewModel.speakApplyStatus.value = 2
                                    enableSpeakerMode.value = true
                                    showSpeakApplyAgreed.value = isEnableDrawing()
                                    if (liveRoom.autoOpenCameraStatus) {
                                        // res is true when video is not attached and auth when
                                        // audio is not, and a null recorder makes both false. For
                                        // example, with video attached and audio not, only audio
                                        // is requested; with auto camera off, only the missing
                                        // audio is requested.
                                        val res = liveRoom.recorder?.isVideoAttached == false
                                        val auth = liveRoom.recorder?.isAudioAttached == false
                                        if (res && auth) {
                                            routerViewModel.actionAttachLocalAVideo.value = true
                                        } else if (res) {
                                            routerViewModel.actionAttachLocalVideo.value = true
                                        } else if (auth) {
                                            routerViewModel.actionAttachLocalAudio.value = true
                                        }
                                    } else {
                                        if (liveRoom.recorder?.isAudioAttached == false) {
                                            routerViewModel.actionAttachLocalAudio.value = true
                                        }
                                    }
                                } else {
                                    routerViewModel.speakApplyStatus.value = 0
                                    // A refusal sent by this user, such as a withdrawal, resets
                                    // status without a notice.
                                    if (it.senderUserId != liveRoom.currentUser.userId) {
                                        showSpeakApplyDisagreed.value = Unit
                                    }
                                }
                            }
            )

            compositeDisposable.add(
                    liveRoom.speakQueueVM.publishSubjectOfStudentDrawingAuth
                            .delay(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // The router flag drops repeated grants or revokes; each accepted
                                // change resets the slides to Normal and records it in
                                // drawingMode.
                                if (it) {
                                    // 禁止多次弹窗。
                                    if (routerViewModel.isGetDrawingAuth()) {
                                        return@subscribe
                                    }
                                    routerViewModel.setGetDrawingAuth(true)
                                    showPPTDrawBtn.value = true
                                } else {
                                    // 禁止多次取消。
                                    if (!routerViewModel.isGetDrawingAuth()) {
                                        return@subscribe
                                    }
                                    routerViewModel.setGetDrawingAuth(false)
                                    showPPTDrawBtn.value = false
                                }
                                navigateToPPTDrawing(false)
                                drawingMode = LPConstants.PPTEditMode.Normal
                            }
            )

            // 学生端处理请求麦克风的情况
            compositeDisposable.add(
                    liveRoom.speakQueueVM.observableOfMicApply
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // On true, audio is attached directly without asking; false only
                                // shows the refusal toast.
                                if (it) {
                                    showToastMessage(R.string.bjy_base_request_open_mic_agree)
                                    routerViewModel.actionAttachLocalAudio.value = true
                                } else {
                                    showToastMessage(R.string.bjy_base_request_open_mic_deny)
                                }
                            }
            )
        }
    }

    fun canStudentDraw(): Boolean {
        // Same router check that changeDrawing uses as its first gate.
        return routerViewModel.canStudentDraw();
    }

    fun isEnableDrawing(): Boolean {
        return routerViewModel.isEnableDrawing()
    }

    fun isTeacherOrAssistant(): Boolean {
        return routerViewModel.liveRoom.isTeacherOrAssistant || routerViewModel.liveRoom.isGroupTeacherOrAssistant
    }

    /**
     * A confirm of 1 accepts and applies the same camera and audio choice as an agreed speak
     * response; any other value is only sent on and leaves local state as it is.
     */
    fun onSpeakInvite(confirm: Int) {
        liveRoom.speakQueueVM.sendSpeakInvite(confirm)
        if (confirm == 1) {
            routerViewModel.speakApplyStatus.value = 2
            if (liveRoom.autoOpenCameraStatus) {
                val res = liveRoom.recorder?.isVideoAttached == false
                val auth = liveRoom.recorder?.isAudioAttached == false
                if (res && auth) {
                    routerViewModel.actionAttachLocalAVideo.value = true
                } else if (res) {
                    routerViewModel.actionAttachLocalVideo.value = true
                } else if (auth) {
                    routerViewModel.actionAttachLocalAudio.value = true
                }
            } else {
                if (liveRoom.recorder?.isAudioAttached == false) {
                    routerViewModel.actionAttachLocalAudio.value = true
                }
            }
            showForceSpeak.value = isEnableDrawing()
            enableSpeakerMode.value = true
        }
    }

    fun speakApply() {
        // Status-driven toggle: 0 sends a request, 1 withdraws it and 2 stops speaking, while null
        // or any other value does nothing.
        when (routerViewModel.speakApplyStatus.value) {
            0 -> {
                // A raise-hand ban stops the request before anything is sent, leaving status at 0.
                if (liveRoom.forbidRaiseHandStatus) {
                    showToastMessage(R.string.live_forbid_raise_hand)
                    return
                }
                liveRoom.speakQueueVM.requestSpeakApply(object : OnSpeakApplyCountDownListener {
                    override fun onTimeCountDown(current: Int, total: Int) {
                        //取消申请倒计时
                        showSpeakApplyCountDown.value = Pair(total - current, total)
                    }

                    override fun onTimeOut() {
                        //申请超时
                        routerViewModel.speakApplyStatus.value = 0
                        liveRoom.speakQueueVM.cancelSpeakApply()
                        showSpeakApplyCanceled.value = Unit
                        showToastMessage(R.string.live_media_speak_apply_timeout)
                    }
                })
                // Status moves to 1 as soon as the request is issued, not when an answer arrives.
                routerViewModel.speakApplyStatus.value = 1
                showToastMessage(R.string.live_waiting_speak_apply_agree)
            }
            1 -> {
                routerViewModel.speakApplyStatus.value = 0
                liveRoom.speakQueueVM.cancelSpeakApply()
                showSpeakApplyCanceled.value = Unit
            }
            2 -> {
                cancelStudentSpeaking()
            }
        }
    }

    fun changeDrawing(shapeChangeData: ShapeChangeData) {
        // Checks run in order, and the first one that fails shows its toast and returns: student
        // draw permission, then the assistant painter right, then a class not yet started for
        // non-teachers, which still allows switching to Normal.
        if (!routerViewModel.canStudentDraw()) {
            showToastMessage(R.string.live_cant_draw)
            return
        }
        // 判断是否是助教并且是否有权限
        if (liveRoom.currentUser.type == LPConstants.LPUserType.Assistant) {
            // A null adminAuth skips the painter check and lets the assistant continue.
            liveRoom.adminAuth?.apply {
                if (!this.painter) {
                    //没有画笔权限
                    showToastMessage(R.string.live_room_paint_permission_forbid)
                    return
                }
            }
        }
        // 判断是不是老师或者合作老师，且课程未开始
        if (!liveRoom.isTeacherOrAssistant && !liveRoom.isGroupTeacherOrAssistant && !liveRoom.isClassStarted) {
            if (shapeChangeData.pptEditMode != LPConstants.PPTEditMode.Normal) {
                showToastMessage(R.string.live_cant_draw_class_not_start)
                return
            }
        }
        changeDrawingStatus(shapeChangeData)
    }

    fun changeDrawingStatus(shapeChangeData: ShapeChangeData) {
        // Records the mode that isDrawing reads before forwarding the change to the router.
        drawingMode = shapeChangeData.pptEditMode
        routerViewModel.actionNavigateToPPTDrawing.value = shapeChangeData
    }

    fun canStartClass(): Boolean {
        return enableStartClass(routerViewModel.liveRoom)
    }

    // region bottomLayout相关

    fun startClass() {
        // The resulting class-start event reaches initSpeakerModeLiveData through the handler in
        // subscribe.
        liveRoom.requestClassStart()
    }

    fun changeAudio() {
        // Turning audio off also stops publishing when no video remains; turning it on is left to
        // whoever observes actionAttachLocalAudio.
        if (liveRoom.recorder.isAudioAttached) {
            liveRoom.recorder.detachAudio()
            if (!liveRoom.recorder.isVideoAttached) {
                liveRoom.recorder.stopPublishing()
            }
        } else {
            routerViewModel.actionAttachLocalAudio.value = true
        }
    }

    fun changeVideo() {
        // Audio-only rooms refuse camera changes and only show a toast.
        if (liveRoom.roomMediaType === LPConstants.LPMediaType.Audio) {
            //目前还不支持纯音频班
            showToastMessage(R.string.live_audio_room_error)
            return
        }
        // Mirrors changeAudio, but switching on calls publish first and then requests the camera,
        // whereas changeAudio only makes the request.
        if (liveRoom.recorder.isVideoAttached) {
            routerViewModel.actionAttachLocalVideo.value = false
            if (!liveRoom.recorder.isAudioAttached) {
                liveRoom.recorder.stopPublishing()
            }
        } else {
            liveRoom.recorder.publish()
            routerViewModel.actionAttachLocalVideo.value = true
        }
    }

}
