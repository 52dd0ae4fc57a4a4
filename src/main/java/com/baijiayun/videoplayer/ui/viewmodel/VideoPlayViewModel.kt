/*
 * Connects a video player to LiveData for the UI. subscribe() registers the player listeners and
 * publishes each loaded video item and its time-sorted tripartite screen data. It pauses playback
 * at sign points and at one visitor point, whether playback reaches them or a seek jumps over
 * them. When albumNo is set, it also loads the album list and then fetches a player token for the
 * default entry. Call setSignModelList and set visitorModel before playback reaches those points,
 * or they will not fire.
 */
package com.baijiayun.videoplayer.ui.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.playback.dataloader.PlayerDataLoader
import com.baijiayun.videoplayer.IBJYVideoPlayer
import com.baijiayun.videoplayer.bean.AlbumInfoModel
import com.baijiayun.videoplayer.bean.TripartiteScreen
import com.baijiayun.videoplayer.bean.VideoItem
import com.baijiayun.videoplayer.player.PlayerStatus
import com.baijiayun.videoplayer.ui.bean.SignModel
import com.baijiayun.videoplayer.ui.bean.VisitorModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Collections

class VideoPlayViewModel : ViewModel() {
    val tripartiteScreenLiveData = MutableLiveData<TripartiteScreen>()
    val playingTimeLiveData = MutableLiveData<Int>()
    val showSignDialog = MutableLiveData<SignModel>()
    /**
     * Sign points keyed by second. A later model with the same seconds replaces an earlier one. An
     * entry leaves the map when it is answered in onSign, or when a prepared player resumes past
     * it.
     */
    private val signModelMap = HashMap<Int, SignModel>()
    var visitorModel: VisitorModel = VisitorModel()
    val showVisitorDialog = MutableLiveData<VisitorModel>()
    /**
     * Furthest playing time reported so far. It stays -1 until the first tick.
     */
    var cacheTime: Int = -1

    private var bjyVideoPlayer: IBJYVideoPlayer? = null
    var albumNo: String? = null
    var defaultAlbumIndex: Int = 0
    private var subscriptionOfVideoInfo: Disposable? = null

    val albumError = MutableLiveData<Unit>()
    val albumInfoModelList = ArrayList<AlbumInfoModel>()
    val albumReady = MutableLiveData<Unit>()
    val albumUpdate = MutableLiveData<Unit>()
    private var disposableOfVideoAlbumInfo: Disposable? = null
    private var disposableOfVideoToken: Disposable? = null
    val videoItemLiveData = MutableLiveData<VideoItem>()

    /**
     * Stores the returned token on the first album entry whose videoUnique matches the model's
     * videoId. It then signals albumReady for the initial load (isInner) or albumUpdate otherwise.
     * If no entry matches, nothing is posted, and errors are posted only when isInner.
     */
    fun getPlayInfoByAlbum(context: Context, albumNo: String, vid: String, isInner: Boolean = false) {
        disposableOfVideoToken = PlayerDataLoader.getInstance(context).getObservableOfPlayInfoByAlbum(albumNo, vid).subscribe({ model ->
            for (albumInfoModel in albumInfoModelList) {
                if (albumInfoModel.videoUnique == model.videoId) {
                    albumInfoModel.playerToken = model.playerToken
                    if (isInner) {
                        albumReady.value = Unit
                    } else {
                        albumUpdate.value = Unit
                    }
                    break
                }
            }
        }, { error ->
            if (isInner) {
                albumError.value = Unit
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        RxUtils.dispose(subscriptionOfVideoInfo)
        RxUtils.dispose(disposableOfVideoAlbumInfo)
        RxUtils.dispose(disposableOfVideoToken)
    }

    /**
     * Removing the point stops it from pausing playback again, even if the user replays that
     * second.
     */
    fun onSign(signModel: SignModel) {
        signModelMap.remove(signModel.seconds)
        bjyVideoPlayer?.play()
    }

    fun seek(seekTime: Int) {
        bjyVideoPlayer?.seek(seekTime)
    }

    fun setSignModelList(signModelList: List<SignModel>) {
        // An empty list leaves existing points in place. It does not clear them.
        if (signModelList.isNotEmpty()) {
            Collections.sort(signModelList) { o1, o2 -> o1.seconds - o2.seconds }
            for (model in signModelList) {
                signModelMap.put(model.seconds, model)
            }
        }
    }

    fun subscribe(context: Context, bjyVideoPlayer: IBJYVideoPlayer, isVideoPlayTriple: Boolean = true) {
        this.bjyVideoPlayer = bjyVideoPlayer
        // The first map publishes every item, even ones the later filters drop.
        subscriptionOfVideoInfo = bjyVideoPlayer.loadVideoInfoObservable
                .map { item ->
                    videoItemLiveData.value = item
                    item
                }
                .filter { isVideoPlayTriple }
                .filter { item -> item.tripartiteScreen != null }
                .map { item ->
                    val contents = item.tripartiteScreen.txt.content
                    if (contents.isNotEmpty()) {
                        // Sorts the text contents in place, ascending by time.
                        contents.sortWith(Comparator { o1, o2 -> o1.time - o2.time })
                    }
                    item
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { item ->
                    tripartiteScreenLiveData.value = item.tripartiteScreen
                }
        // On prepare, drops sign points before the resume position. For example, with memory point
        // 120, points 30 and 90 are removed and 120 and 300 are kept.
        bjyVideoPlayer.addOnPlayerStatusChangeListener { status ->
            if (status == PlayerStatus.STATE_PREPARED) {
                val videoMemoryPoint = bjyVideoPlayer.videoMemoryPoint
                if (!signModelMap.isEmpty()) {
                    val iterator = signModelMap.keys.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next < videoMemoryPoint) {
                            iterator.remove()
                        }
                    }
                }
            }
        }
        bjyVideoPlayer.addOnPlayingTimeChangeListener { newPlayingTime, deltaTime ->
            if (cacheTime < newPlayingTime) cacheTime = newPlayingTime
            if (!signModelMap.isEmpty()) {
                // Only an exact second matches. A point skipped between ticks is caught only by
                // the seek listener.
                if (signModelMap.containsKey(newPlayingTime)) {
                    showSignDialog.value = signModelMap[newPlayingTime]
                    bjyVideoPlayer.pause()
                }
            }
            val visitorModel = visitorModel
            if (visitorModel.seconds == newPlayingTime) {
                showVisitorDialog.value = visitorModel
                bjyVideoPlayer.pause()
                // Setting Int.MAX_VALUE disarms the visitor point, so it fires once.
                this.visitorModel.seconds = Int.MAX_VALUE
            }
            playingTimeLiveData.value = newPlayingTime
        }
        bjyVideoPlayer.addOnSeekCompleteListener { oldTime, nowTime ->
            playingTimeLiveData.value = nowTime
            if (!signModelMap.isEmpty()) {
                // first sign point skipped over by the seek
                var signKey: Int? = null
                // Picks the smallest key strictly after oldTime and before nowTime. For example,
                // seeking from 50 to 200 with keys 60 and 150 selects 60.
                for (key in signModelMap.keys.sorted()) {
                    if (oldTime + 1 <= key && key < nowTime) {
                        signKey = key
                        break
                    }
                }
                if (signKey != null) {
                    showSignDialog.value = signModelMap[signKey]
                    // Rewinds to the skipped point. The follow-up seek, say 200 to 60, has an
                    // empty window (201..59), so it cannot select a point again.
                    bjyVideoPlayer.seek(signKey)
                    bjyVideoPlayer.pause()
                }
            }

            val visitorModel = visitorModel
            // Uses <= rather than ==, so any seek reaching or passing the point triggers it and
            // rewinds to it.
            if (visitorModel.seconds <= nowTime) {
                showVisitorDialog.value = visitorModel
                bjyVideoPlayer.seek(this.visitorModel.seconds)
                bjyVideoPlayer.pause()
                this.visitorModel.seconds = Int.MAX_VALUE
            }
        }

        // Album loading only happens if albumNo was set before subscribe().
        if (!TextUtils.isEmpty(albumNo)) {
            disposableOfVideoAlbumInfo = PlayerDataLoader.getInstance(context).getObservableOfAlbumInfoVideoList(albumNo).subscribe({ videoAlbum ->
                if (videoAlbum.isEmpty()) {
                    albumError.value = Unit
                } else {
                    albumInfoModelList.clear()
                    albumInfoModelList.addAll(videoAlbum)
                    // The modulo wraps the index. For example, defaultAlbumIndex 5 with 3 entries
                    // picks entry 2.
                    getPlayInfoByAlbum(context, this.albumNo!!, videoAlbum[defaultAlbumIndex % videoAlbum.size].videoUnique.toString(), true)
                }
            }, { error ->
                albumError.value = Unit
            })
        }
    }
}
