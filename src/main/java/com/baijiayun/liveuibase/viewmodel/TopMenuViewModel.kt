/*
 * Tracks class time and link quality for a live room's top menu and exposes them as LiveData.
 * subscribe() connects the room's class-start, class-end, real-start-time and packet-loss streams
 * to the observable fields. classStartTime holds -1 before class, elapsed seconds while class
 * runs, and -2 after it ends. Each loss value becomes two-decimal percent text paired with a color
 * resource. A five-second timer shares two flags with the loss handlers and shows 0.00% for any
 * link that went quiet.
 */
package com.baijiayun.liveuibase.viewmodel

import androidx.lifecycle.MutableLiveData
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit

class TopMenuViewModel(val liveRoom: LiveRoom) : BaseViewModel() {
    private val classStartTime = MutableLiveData<Int>()

    /**
     * Each loss handler sets its flag, and the five-second timer clears both flags.
     */
    private var isUpLinkChanged: Boolean = false
    private var isDownLinkChanged: Boolean = false

    private var disposableOfCount: Disposable? = null
    private var disposableOfTimer: Disposable? = null
    var upLinkLossRate = MutableLiveData<Pair<String, Int>>()
    var downLinkLossRate = MutableLiveData<Pair<String, Int>>()
    fun getClassStartTime(): MutableLiveData<Int> {
        return classStartTime
    }

    /**
     * The partner thresholds are read in ascending order. With levels [1, 5, 10], a loss of 3.0
     * gives normal and 12.0 gives terrible. With fewer than three levels the result is always
     * normal.
     */
    private fun getNetworkQualityColor(lossVal: Double): Int {
        val qualityLevel = liveRoom.getPartnerConfig().packetLossRate.packetLossRateLevel
        if (!qualityLevel.isEmpty() && qualityLevel.size >= 3) {
            if (lossVal < qualityLevel[0])
                return R.color.bjy_base_class_net_good
            else if (lossVal < qualityLevel[1])
                return R.color.bjy_base_class_net_normal
            else if (lossVal < qualityLevel[2])
                return R.color.bjy_base_class_net_bad
            else
                return R.color.bjy_base_class_net_terrible
        }
        return R.color.bjy_base_class_net_normal
    }

    private fun startCount(startTime: Long) {
        var startTime = startTime
        // Turns the real start time into seconds already elapsed. For example, a start 90000 ms
        // ago gives 90. Ticks 0, 1, 2… are then added, and a tick counts even when the filter
        // drops it.
        startTime = (System.currentTimeMillis() - startTime) / 1000
        // Disposes the previous counter first, so only one counter writes classStartTime.
        RxUtils.dispose(disposableOfCount)
        disposableOfCount = Observable.interval(0, 1, TimeUnit.SECONDS)
                .filter { it:  Long -> liveRoom.isClassStarted }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { classStartTime.value = (startTime + it).toInt() }
    }

    override fun subscribe() {
        // 更新上课时间
        liveRoom.getObservableOfRealStartTime()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { startTime: Long -> this.startCount(startTime) }

        // On class end both counters stop, so the idle loss reset also stops.
        liveRoom.getObservableOfClassEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { _ ->
                    RxUtils.dispose(disposableOfCount)
                    RxUtils.dispose(disposableOfTimer)
                    // Only a teacher or assistant asks to stop cloud recording.
                    if (liveRoom.getCurrentUser().type == LPConstants.LPUserType.Teacher || liveRoom.getCurrentUser().type == LPConstants.LPUserType.Assistant)
                        liveRoom.requestCloudRecord(LPConstants.CloudRecordStatus.Stopped)
                    classStartTime.value = -2 // -2 代表已下课
                }

        liveRoom.getObservableOfClassStart()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { _ ->
                    if (classStartTime.value != null && classStartTime.value!! == -1) {
                        classStartTime.value = 0
                    }
                }
        // Sets the initial state after the start and end handlers are registered.
        classStartTime.value = if (liveRoom.isClassStarted) 0 else -1

        liveRoom.getRecorder()
                .getObservableOfUpPacketLossRate()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { bjyStats ->
                    var currentLossRate = 0.0
                    // Uses the video loss rate while video is attached, otherwise the audio loss
                    // rate.
                    if (liveRoom.getRecorder().isVideoAttached) {
                        currentLossRate = bjyStats.videoPacketsLostRateSent
                    } else {
                        currentLossRate = bjyStats.audioPacketsLostRateSent
                    }
                    upLinkLossRate.value = java.lang.String.format(Locale.getDefault(), "%.2f", currentLossRate) + "%" to getNetworkQualityColor(currentLossRate)
                    isUpLinkChanged = true
                }

        // 每秒取一次下行丢包率的平均值
        liveRoom.getPlayer()
                .getObservableOfDownLinkLossRate()
                .buffer(1, TimeUnit.SECONDS)
                .filter { it.isNotEmpty() }
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { remoteStreamStatsList ->
                    var loss = 0.0
                    // Averages the video loss of every stats item in the one-second buffer. For
                    // example, 2.0 and 4.0 give 3.00%. Empty buffers are filtered out above, so
                    // the size is never zero.
                    for (remoteStreamStats in remoteStreamStatsList) {
                        loss += remoteStreamStats.receivedVideoLostRate
                    }
                    loss /= remoteStreamStatsList.size.toDouble()
                    downLinkLossRate.value = java.lang.String.format(Locale.getDefault(), "%.2f", loss) + "%" to getNetworkQualityColor(loss)
                    isDownLinkChanged = true
                }

        RxUtils.dispose(disposableOfTimer)
        disposableOfTimer = Observable.interval(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe { _ ->
                    if (!isDownLinkChanged) {
                        downLinkLossRate.value = java.lang.String.format(Locale.getDefault(), "%.2f", 0.0) + "%" to getNetworkQualityColor(0.0)
                    }
                    if (!isUpLinkChanged) {
                        upLinkLossRate.value = java.lang.String.format(Locale.getDefault(), "%.2f", 0.0) + "%" to getNetworkQualityColor(0.0)
                    }
                    // Clears both flags, so the next five-second window starts fresh.
                    isDownLinkChanged = false
                    isUpLinkChanged = false
                }
    }
}
