/*
 * Keeps a paged, in-memory list of comments for one video and drives a comment view from the
 * results of the player data loader. Each operation sends the login token as a Bearer value,
 * subscribes to a single result, and on success changes the shared comments list before telling
 * the view which redraw to make. Every failure goes to view.showMessage. subscribe starts with a
 * refresh, and unSubscribe disposes the four stored subscriptions.
 */
package com.baijiayun.videoplayer.ui.videoplayer

import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livebase.models.LPExpressionModel
import com.baijiayun.playback.bean.models.LPCommentDataModel
import com.baijiayun.playback.dataloader.PlayerDataLoader
import com.baijiayun.videoplayer.ui.activity.PBRoomRouterListener
import io.reactivex.disposables.Disposable

/**
 * avatar is passed along with every posted comment and may be null.
 */
class CommentPresenter(val view: CommentContract.View, val videoId: String, private val loginToken: String, private var avatar: String? = null) : CommentContract.Presenter {

    private var page = 1
    private val PAGE_SIZE = 10
    /**
     * Set to true by each refresh and cleared only in loadMoreComments, once the reported total
     * fits in the pages loaded so far.
     */
    private var hasMore = false
    private var expressions: List<LPExpressionModel>? = null
    /**
     * getComments returns this same list, and the positions given to like and delete index into
     * it.
     */
    private var comments: ArrayList<LPCommentDataModel.LPCommentItemModel> = ArrayList()
    private var disposeOfSendComment: Disposable? = null
    private var disposeOfGetComments: Disposable? = null
    private var disposeOfLikeComment: Disposable? = null
    private var disposeOfDeleteComment: Disposable? = null

    /**
     * Lazy, so the view context is first read when the first request is built.
     */
    private val playerDataLoader by lazy {
        PlayerDataLoader.getInstance(view.viewContext)
    }

    override fun deleteComment(commentId: String?, position: Int) {
        // Disposing the earlier delete subscription first means only the latest delete request can
        // change the list.
        RxUtils.dispose(disposeOfDeleteComment)
        val single = playerDataLoader.deleteComment("Bearer $loginToken", videoId, commentId)
        disposeOfDeleteComment = single.subscribe({
            // A false result, or a position past the end (for example after a refresh shrank the
            // list), leaves the list untouched.
            if (it && comments.size > position) {
                comments.removeAt(position)
                // Removing the last item redraws the whole list instead of animating a single
                // removal.
                if (comments.size == 0) {
                    view.updateList()
                } else {
                    view.updateDelete(position)
                }
            }

        }, { view.showMessage(it.message)})
    }

    override fun getExpressions(): List<LPExpressionModel>? {
        return expressions
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun likeComment(commentId: String?, isLike: Boolean, position: Int) {
        RxUtils.dispose(disposeOfLikeComment)
        val single = playerDataLoader.likeComment("Bearer $loginToken", videoId, commentId, isLike)
        disposeOfLikeComment = single.subscribe({
            if (it && comments.size > position) {
                comments[position].isLike = isLike
                view.updateLike(position)
            }

        }, { view.showMessage(it.message)})
    }

    override fun loadMoreComments() {
        // The next page number is requested and only kept once the request succeeds; pages start
        // at 1, so the first call here asks for page 2.
        val nextPage = page + 1
        RxUtils.dispose(disposeOfGetComments)
        val single = playerDataLoader.getVideoCommentList("Bearer $loginToken", videoId, nextPage, PAGE_SIZE)
        disposeOfGetComments = single.subscribe({
            page = nextPage
            // With a total of 25 and page 3 loaded, 25 <= 30, so hasMore becomes false. With a
            // total of 35 it stays true.
            if (it.total <= page * PAGE_SIZE) {
                hasMore = false
            }
            // An empty page still advances the page counter but draws nothing.
            if (it.comments.isNotEmpty()) {
                comments.addAll(it.comments)
                view.updateList()
            }

        },{view.showMessage(it.message)})
    }

    override fun refreshComments() {
        page = 1
        hasMore = true
        view.updateView()
        // Refresh and load-more share this disposable, so a refresh drops a load-more still in
        // flight, and the reverse.
        RxUtils.dispose(disposeOfGetComments)
        val single = playerDataLoader.getVideoCommentList("Bearer $loginToken", videoId, page, PAGE_SIZE)
        disposeOfGetComments = single.subscribe({
            // The list is cleared only when the first page arrives, so a failed refresh keeps the
            // old comments.
            comments.clear()
            comments.addAll(it.comments)
            view.updateList()

        }, { view.showMessage(it.message)})
    }

    override fun sendComment(comment: String) {
        RxUtils.dispose(disposeOfSendComment)
        val single = playerDataLoader.postComment("Bearer $loginToken", videoId, comment, avatar)
        disposeOfSendComment = single.subscribe({
            // After a successful post the list is reloaded from page 1, not inserted locally.
            if (it) {
                refreshComments()
            }
        }, { view.showMessage(it.message)})
    }

    override fun subscribe() {
        refreshComments()
    }

    override fun unSubscribe() {
        RxUtils.dispose(disposeOfGetComments)
        RxUtils.dispose(disposeOfSendComment)
        RxUtils.dispose(disposeOfLikeComment)
        RxUtils.dispose(disposeOfDeleteComment)
    }

    override fun getComments(): ArrayList<LPCommentDataModel.LPCommentItemModel> {
        return comments
    }
    override fun destroy() {
    }
    override fun setRouter(pbRoomRouterListener: PBRoomRouterListener?) {
    }
}
