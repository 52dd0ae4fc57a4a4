/*
 * Keeps the live room's question-and-answer list, paging it in from the last page backwards and
 * merging live updates into one list sorted by lastTime. loadMoreQuestions and refreshQuestions
 * send pull requests through the room's toolBoxVM. The pull-response stream set up in subscribe
 * learns the page count from the category totals and works out the next page to fetch. The publish
 * and send-result streams patch allQuestions in place, so subscribe must run before any of them
 * can change the list. Most updates recompute total, maxPage and page, then push the whole list to
 * questionList.
 */
package com.baijiayun.liveuibase.toolbox.questionanswer

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.baijiayun.livebase.context.LPError
import com.baijiayun.livebase.models.LPUserModel
import com.baijiayun.livecore.models.LPQuestionCategoryModel
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel
import com.baijiayun.livecore.models.LPQuestionPullListItem
import com.baijiayun.livecore.models.LPQuestionPullReqModel
import com.baijiayun.livecore.models.LPQuestionPullResItem
import com.baijiayun.liveuibase.base.BaseViewModel
import com.baijiayun.liveuibase.toolbox.questionanswer.QuestionStatus.QuestionPublished
import com.baijiayun.liveuibase.toolbox.questionanswer.QuestionStatus.QuestionReplied
import com.baijiayun.liveuibase.toolbox.questionanswer.QuestionStatus.QuestionUnPublished
import com.baijiayun.liveuibase.toolbox.questionanswer.QuestionStatus.QuestionUnReplied
import com.baijiayun.liveuibase.utils.isAdmin
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel.QATabStatus
import com.baijiayun.liveuibase.viewmodel.RouterViewModel.QATabStatus.Published
import com.baijiayun.liveuibase.viewmodel.RouterViewModel.QATabStatus.ToAnswer
import io.reactivex.android.schedulers.AndroidSchedulers

class QAViewModel constructor(val routerViewModel: RouterViewModel) : BaseViewModel() {
    private var isSelf = false
    var tabStatus = QATabStatus.AllStatus
        set(value) {
            field = value
        }
    var needScroll = false
    private val PAGE_COUNT = 10
    private var page = 0
    var showNewReminder = false
    val questionList = MutableLiveData<List<LPQuestionPullResItem>>()
    val notifyLoadEmpty = MutableLiveData<Unit>()
    private var total = 0
    private val allQuestions = ArrayList<LPQuestionPullResItem>()
    /**
     * Bit mask of the question states the current view shows; each loadMoreQuestions call sets it,
     * and incoming statuses are tested against it with a bitwise and.
     */
    private var status: Int = QuestionPublished.status
    /**
     * -1 means the page count is not known yet; the first pull response then sets it from the
     * category totals.
     */
    private var maxPage = -1
    /**
     * Ceiling division by PAGE_COUNT: 25 gives 3, 20 gives 2, 0 gives 0.
     */
    private fun getPageCeil(count: Int): Int {
        return if (count % PAGE_COUNT != 0) count / PAGE_COUNT + 1 else count / PAGE_COUNT
    }

    private val liveRoom by lazy { routerViewModel.liveRoom }
    /**
     * Finds the question with the given id and appends a reply entry from the current user to its
     * itemList in place. Returns that question, or null when no id matches.
     */
    private fun getReplyItem(questionId: String, content: String, list: ArrayList<LPQuestionPullResItem>): LPQuestionPullResItem? {
        for (questionItem in list) {
            if (questionItem.id == questionId) {
                val item = LPQuestionPullListItem()
                item.from = liveRoom.currentUser as LPUserModel
                item.content = content
                questionItem.itemList.add(item)
                return questionItem
            }
        }
        return null
    }

    /**
     * Picks the count that fits the tab: for ToAnswer with total 30 and reply 12 the result is 18.
     * AllStatus and any other tab use the full total.
     */
    private fun getTotal(model: LPQuestionCategoryModel): Int {
        return when (tabStatus) {
            ToAnswer -> model.total - model.reply
            Published -> model.pub
            QATabStatus.ToPublish -> model.replynopub
            else -> model.total
        }
    }

    fun generateQuestion(content: String): LPError? {
        return liveRoom.toolBoxVM.requestQuestionSend(content)
    }

    /**
     * Requests the page held in page. Returns LPError(-1024) without sending a request once page
     * has reached a known maxPage, or when page has dropped below zero after the first page or an
     * empty response.
     */
    fun loadMoreQuestions(status: Int = 15, isSelf: Boolean = false): LPError? {
        if (page >= maxPage && maxPage != -1) {
            return LPError(-1024)
        }
        if (page < 0) {
            return LPError(-1024);
        }
        val request = LPQuestionPullReqModel()
        // Stored so that refreshQuestions and the stream filters reuse the same mask and self
        // flag.
        this.status = status
        this.isSelf = isSelf
        request.page = page
        request.countPerPage = PAGE_COUNT
        request.status = status
        request.isSelf = if (isSelf) 1 else 0
        return liveRoom.toolBoxVM.requestQuestionPullReq(request)
    }

    fun publishAnswer(questionId: String, content: String) {
        // Marks the question published and replied, and sends the answer text with it.
        liveRoom.toolBoxVM.requestQuestionPub(LPQuestionPubTriggerModel(questionId, QuestionPublished.status or QuestionReplied.status, content, liveRoom.currentUser))
    }

    fun publishQuestion(questionId: String, content: String) {
        liveRoom.toolBoxVM.requestQuestionPub(LPQuestionPubTriggerModel(questionId, QuestionPublished.status or QuestionReplied.status or QuestionUnReplied.status, content, liveRoom.currentUser))
    }

    fun refreshQuestions() {
        // Resetting maxPage to -1 makes the next pull response recompute the page count and jump
        // back to the last page.
        page = 0
        maxPage = -1
        allQuestions.clear()
        loadMoreQuestions(status, isSelf)
    }

    fun saveQuestion(questionId: String, content: String) {
        // The reply is appended to the cached question before the request is sent.
        val item = this.getReplyItem(questionId, content, allQuestions)
        var status = QuestionUnPublished.status or QuestionReplied.status
        if (item != null) {
            // A question that is already published stays published after saving; otherwise it is
            // saved as replied but unpublished.
            status = if (item.status and QuestionPublished.status != 0) {
                // 已经为发布状态，则保存之后，状态也应该是发布
                QuestionPublished.status or QuestionReplied.status

            } else {
                QuestionUnPublished.status or QuestionReplied.status
            }
        }
        liveRoom.toolBoxVM.requestQuestionPub(LPQuestionPubTriggerModel(questionId, status, content, liveRoom.currentUser))
    }

    @SuppressLint("CheckResult")
    override fun subscribe() {
        // Pull responses: drop those not meant for the current view, treat an empty page as the
        // end, then merge the page into allQuestions.
        compositeDisposable.add(liveRoom.toolBoxVM.observableOfQuestionPullRes
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // For admins the response status must share a bit with the mask, and on
                    // ToPublish it must also be 6 or 4. Non-admins only need a matching isSelf
                    // flag.
                    return@filter if (liveRoom.isAdmin()) {
                        if (it.status != 6 && it.status != 4
                                && tabStatus == QATabStatus.ToPublish) {
                            false
                        } else it.status and status != 0
                    } else {
                        it.isSelf == isSelf
                    }
                }
                .filter {
                    // An empty page lowers page by one when it is not already negative and signals
                    // notifyLoadEmpty without touching the list.
                    if (it.list.isNullOrEmpty()) {
                        if (page >= 0) {
                            page--
                        }
                        notifyLoadEmpty.value = Unit
                        return@filter false
                    }
                    return@filter true
                }
                .map {
                    // On the ToPublish tab, only items with status 6 or 4 are kept from the page.
                    if (tabStatus == QATabStatus.ToPublish) {
                        val newList = ArrayList<LPQuestionPullResItem>()
                        for (questionItem in it.list) {
                            if (questionItem.status == 6 || questionItem.status == 4) {
                                newList.add(questionItem)
                            }
                        }
                        it.list = newList
                    }
                    return@map it
                }
                .subscribe {
                    // The first response after a reset is used to learn the totals. With more than
                    // one page its items are discarded and the last page is requested instead, so
                    // loading starts from that end.
                    if (maxPage == -1) {
                        // 还未初始化最大页数
                        total = getTotal(it.lpQuestionCategoryModel)
                        maxPage = getPageCeil(total)
                        if (maxPage > 1) {
                            page = maxPage - 1
                            loadMoreQuestions(this.status, isSelf)
                        } else {
                            allQuestions.addAll(it.list)
                            allQuestions.sortWith(Comparator { t1, t2 ->
                                return@Comparator (t1.lastTime - t2.lastTime).toInt()
                            })
                            // The next page to fetch is the one just before the pages already
                            // held. Example: total 25 gives maxPage 3. After the last page with 5
                            // items, page is 3-1-1=1. After page 1 the list has 15 items and page
                            // becomes 0. At 25 items page is -1 and loadMoreQuestions stops.
                            page = maxPage - 1 - getPageCeil(allQuestions.size)
                            needScroll = false
                            showNewReminder = false
                            questionList.value = allQuestions;
                        }
                    } else {
                        allQuestions.addAll(it.list)
                        allQuestions.sortWith(Comparator { t1, t2 ->
                            return@Comparator (t1.lastTime - t2.lastTime).toInt()
                        });
                        total = getTotal(it.lpQuestionCategoryModel)
                        maxPage = getPageCeil(total)
                        page = maxPage - 1 - getPageCeil(allQuestions.size)
                        needScroll = false
                        showNewReminder = false
                        questionList.value = allQuestions;
                    }

                })
        compositeDisposable.add(liveRoom.getToolBoxVM().observableOfQuestionPub
                .filter {
                    return@filter !compositeDisposable.isDisposed
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A publish update replaces any cached copy of the same question. The copy is
                    // removed first and re-added only if the new status still fits the current
                    // view, so a question that leaves the filter disappears from the list.
                    var remove: LPQuestionPullResItem? = null
                    for (questionItem in allQuestions) {
                        if (it.id == questionItem.id) {
                            remove = questionItem
                            break
                        }
                    }
                    if (remove != null) {
                        allQuestions.remove(remove)
                    }
                    val item = LPQuestionPullResItem()
                    item.lastTime = it.lastTime
                    item.id = it.id
                    item.status = it.status
                    // An update without content keeps the old conversation, or an empty list if
                    // there was none.
                    if (it.content.isNullOrEmpty()) {
                        // 内容为空
                        item.itemList = if (remove?.itemList == null) ArrayList() else remove.itemList
                    } else {
                        item.itemList = it.content
                    }
                    if (liveRoom.isAdmin()) {
                        if (it.status and status != 0) {
                            if (it.status != 6 && it.status != 4 && tabStatus == QATabStatus.ToPublish) {
                                // 这个不添加
                            } else {
                                allQuestions.add(item)
                            }
                        }
                    } else {
                        if (isSelf) {
                            // In the self view, a non-admin only keeps updates for questions owned
                            // by the current user.
                            if (it.owner == routerViewModel.liveRoom.currentUser.number && (it.status and this.status) != 0) {
                                allQuestions.add(item)
                                showNewReminder = true
                            }
                        } else {
                            if (it.status and status != 0) {
                                allQuestions.add(item)
                                showNewReminder = true
                            }
                        }

                    }
                    allQuestions.sortWith(Comparator { t1, t2 ->
                        return@Comparator (t1.lastTime - t2.lastTime).toInt()
                    })

                    // In the self view the category totals are not used, so the earlier total is
                    // kept.
                    if (!isSelf) {
                        total = getTotal(it.categoryModel)
                    }
                    maxPage = getPageCeil(total)
                    page = maxPage - 1 - getPageCeil(allQuestions.size)
                    needScroll = false
                    questionList.value = allQuestions;
                })
        compositeDisposable.add(liveRoom.toolBoxVM.observableOfQuestionSendRes
                .filter {
                    return@filter !compositeDisposable.isDisposed
                }
                .filter {
                    // Same view rules as the pull filter, except that in the self view a non-admin
                    // also requires the sender to be the current user.
                    return@filter if (liveRoom.isAdmin()) {
                        if (it.status != 6 && it.status != 4
                                && tabStatus == QATabStatus.ToPublish) {
                            false
                        } else it.status and status != 0
                    } else {
                        if (isSelf) {
                            if (it.from.number == routerViewModel.liveRoom.currentUser.number) {
                                it.status and status != 0
                            } else false
                        } else it.status and status != 0
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A newly sent question becomes a list entry with a single conversation item
                    // holding its text, sender and time.
                    val item = LPQuestionPullResItem()
                    item.id = it.id
                    item.lastTime = it.lastTime;
                    item.status = it.status;
                    val listItem = LPQuestionPullListItem()
                    listItem.content = it.content
                    listItem.from = it.from
                    listItem.time = it.time;
                    val itemList = ArrayList<LPQuestionPullListItem>()
                    itemList.add(listItem)
                    item.itemList = itemList;
                    allQuestions.add(item)
                    allQuestions.sortWith(Comparator { t1, t2 ->
                        return@Comparator t1.lastTime.toInt() - t2.lastTime.toInt()
                    }
                    )

                    total = getTotal(it.lpQuestionCategoryModel)
                    maxPage = getPageCeil(total)
                    page = maxPage - 1 - getPageCeil(allQuestions.size)
                    // Only non-admins on the AllStatus tab are asked to scroll to the new
                    // question.
                    needScroll = !liveRoom.isAdmin() && tabStatus == QATabStatus.AllStatus
                    showNewReminder = false
                    questionList.value = allQuestions;

                })

    }

    fun unPublishQuestion(questionId: String, content: String = "") {
        val pub = LPQuestionPubTriggerModel(questionId, QuestionReplied.status or QuestionUnReplied.status or QuestionUnPublished.status, liveRoom.currentUser)
        // Without text, the request carries only the question id, the status flags and the user.
        if (!content.isNullOrBlank()) {
            pub.content = content
        }
        liveRoom.toolBoxVM.requestQuestionPub(pub)
    }

}
