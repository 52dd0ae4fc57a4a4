/*
 * Runs the logged-in user's requests, each writing its own CommonLiveData that screens observe.
 * Every method builds its parameters, as a raw JSONObject or as a NetUtils.toBody body depending
 * on the endpoint, then hands superLaunch the target LiveData and a request block. The blocks call
 * request functions or the repository directly. Several share the enclosing method's name but take
 * a JSONObject, so they are other overloads, not recursion. Only refreshUser adds a success step,
 * storing the profile in UserCache before setting the LiveData, so it is the call here that keeps
 * the cache current.
 */
package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.cache.UserCache
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.UserRepository
import solleto.com.shenzhi.solleto.response.AffairsRecordItemRsp
import solleto.com.shenzhi.solleto.response.AgreementListRsp
import solleto.com.shenzhi.solleto.response.AgreementRsp
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.response.CollectQuesItemRsp
import solleto.com.shenzhi.solleto.response.EditHeadRsp
import solleto.com.shenzhi.solleto.response.EditNickRsp
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.response.MyNoteRsp
import solleto.com.shenzhi.solleto.response.PaperRecordItemRsp
import solleto.com.shenzhi.solleto.response.QuestionListRsp
import solleto.com.shenzhi.solleto.response.RandomRecordItemRsp
import solleto.com.shenzhi.solleto.response.RecordItemRsp
import solleto.com.shenzhi.solleto.response.SpecialRecordItemRsp
import solleto.com.shenzhi.solleto.response.TeacherQrRsp
import solleto.com.shenzhi.solleto.response.UserInfo
import solleto.com.shenzhi.solleto.response.WatchHistoryRsp
import solleto.com.shenzhi.solleto.response.WrongViceRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * The logged-in user's requests.
 */
class UserViewModel : BaseViewModel<UserRepository>() {

    /** The user's profile (appapi/user/getUserInfo). */
    val userInfoData = CommonLiveData<UserInfo>()

    fun userData() = userInfoData

    fun requestUserInfo() {
        superLaunch(userInfoData) {
            // An empty JSONObject with no success step, so UserCache is not touched here.
            request { fetchUserInfo(JSONObject()) }
        }
    }

    /** Fetches the profile and keeps it in UserCache, then posts it. */
    fun refreshUser() {
        superLaunch(userInfoData) {
            request { fetchUserInfo(JSONObject()) }
            // Order matters: the cache is updated before the value is set, so an observer that
            // reads UserCache on change already sees the new profile.
            setSuccessBlock {
                UserCache.updateUserInfo(it)
                userInfoData.value = it
            }
        }
    }

    // ---- the personal centre (content/person) and the pages that share its calls

    /** The watch history (appapi/ucl/getRecord), one page of 10. */
    val watchHistoryData = CommonLiveData<WatchHistoryRsp>()

    fun getWatchHistory(page: Int) {
        // Example: refreshCounts sends page 1 with limit 10 as a toBody body.
        val json = JSONObject().put("page", page).put("limit", 10)
        superLaunch(watchHistoryData) { request { fetchWatchHistory(NetUtils.toBody(json)) } }
    }

    /** The person tab's figures: its latest watched lesson. */
    fun refreshCounts() = getWatchHistory(1)

    /** The prep teacher's WeCom QR, for the user or for an article ([articleId]). */
    val teacherQrData = CommonLiveData<TeacherQrRsp>()

    /**
     * Passes null, and JSONObject.put removes the key for a null value, so the body is an empty
     * object with no id.
     */
    fun requestTeacherQr() = getTeacherQr(null)

    fun getTeacherQr(articleId: Any?) {
        // articleId is Any?, so an Int or a String id can be given, and put stores it as that
        // type.
        val json = JSONObject().put("id", articleId)
        superLaunch(teacherQrData) { request { fetchTeacherQr(json) } }
    }

    val editHeadData = CommonLiveData<EditHeadRsp>()

    /** Sets the uploaded image [url] as the head image. */
    fun editHead(url: String) {
        // editHead here is the JSONObject overload, not this String method; the url goes under the
        // image key.
        superLaunch(editHeadData) { request { editHead(JSONObject().put("image", url)) } }
    }

    val editNickData = CommonLiveData<EditNickRsp>()

    fun editNick(nickname: String) {
        // The same overload pattern; the nickname is sent as given, with no length or blank check
        // here.
        superLaunch(editNickData) { request { editNick(JSONObject().put("nickname", nickname)) } }
    }

    /** An agreement's text (appapi/about/agreement). */
    val agreementData = CommonLiveData<AgreementRsp>()

    fun loadAgreement(id: Int) {
        superLaunch(agreementData) { request { getAgreement(JSONObject().put("id", id)) } }
    }

    /** Clearing the account: step 1 sends a code to [phone], step 2 clears with it. */
    val sendCodeLiveData = CommonLiveData<Any>()
    val clearAccountLiveData = CommonLiveData<Any>()

    fun sendClearAccountCode(phone: String) {
        // Step 1 has its own LiveData, so a screen can react to the code being sent apart from the
        // clearing result.
        superLaunch(sendCodeLiveData) { request { requestClearSms(JSONObject().put("mobile", phone)) } }
    }

    /**
     * The phone is not kept between steps, so the caller must pass the same number that received
     * the code.
     */
    fun clearAccount(phone: String, code: String) {
        val json = JSONObject().put("mobile", phone).put("code", code)
        superLaunch(clearAccountLiveData) { request { clearAccount(json) } }
    }

    /** My courses: [type] 1 studying, 2 expired. */
    val myLessonData = CommonLiveData<ArrayList<MyLessonRsp>>()

    fun loadMyLessons(type: Int) {
        // This endpoint takes a toBody body, built before launching, while the JSON requests near
        // it go raw.
        val body = NetUtils.toBody(JSONObject().put("type", type))
        superLaunch(myLessonData) { request { requestMyStudyLessons(body) } }
    }

    val myNoteData = CommonLiveData<MyNoteRsp>()

    fun loadMyNotes() {
        superLaunch(myNoteData) { request { requestMyNoteList(JSONObject()) } }
    }

    /** The questions of a note group, or ([getQuestions]) of a collection group. */
    val questionListData = CommonLiveData<QuestionListRsp>()

    /**
     * Both this and getQuestions write questionListData; this one adds list_id to pick the note
     * group and calls the note request.
     */
    fun getQuestionsByListId(type: Int, listId: Int, subId: String) {
        val json = JSONObject().put("type", type).put("list_id", listId).put("sub_id", subId)
        superLaunch(questionListData) { request { requestMyNoteQuestions(json) } }
    }

    /**
     * Same type and sub_id without list_id, sent to the collection request instead.
     */
    fun getQuestions(type: Int, subId: String) {
        val json = JSONObject().put("type", type).put("sub_id", subId)
        superLaunch(questionListData) { request { requestCollectQuestions(json) } }
    }

    /** E-sign agreements: the list, one agreement, and signing it with an uploaded image. */
    private val agreementList = CommonLiveData<ArrayList<AgreementListRsp>>()
    private val agreementDetailData = CommonLiveData<AgreementListRsp>()
    private val signAgreementData = CommonLiveData<Any>()

    /**
     * The getters return the private CommonLiveData objects themselves.
     */
    fun agreementListData() = agreementList
    fun agreementDetail() = agreementDetailData
    fun signAgreementResult() = signAgreementData

    fun requestAgreementList() {
        // requestAgreementList inside the block takes a JSONObject, so it is another overload, not
        // this method calling itself.
        superLaunch(agreementList) { request { requestAgreementList(JSONObject()) } }
    }

    fun getAgreementDetail(id: Int) {
        superLaunch(agreementDetailData) { request { getAgreementDetail(JSONObject().put("id", id)) } }
    }

    fun signAgreement(id: Int, imgUrl: String) {
        val body = NetUtils.toBody(JSONObject().put("id", id).put("img", imgUrl))
        // imgUrl goes under img, and the call goes straight to repository.submitSign with a toBody
        // body.
        superLaunch(signAgreementData) { request { repository.submitSign(body) } }
    }

    /**
     * The wrong-question book: categories of a city, the record kinds of a category (main, vice),
     * and the records of one kind (1 special, 2 random, 3/6/7 papers, 9 current affairs).
     */
    val wrongCateData = CommonLiveData<ArrayList<WrongViceRsp>>()
    val examRecordData = CommonLiveData<ArrayList<RecordItemRsp>>()
    val specialRecordData = CommonLiveData<ArrayList<SpecialRecordItemRsp>>()
    val randomRecordData = CommonLiveData<ArrayList<RandomRecordItemRsp>>()
    val paperRecordData = CommonLiveData<ArrayList<PaperRecordItemRsp>>()
    val affairsRecordData = CommonLiveData<ArrayList<AffairsRecordItemRsp>>()

    /**
     * Every record loader starts from this pair and chains put, which returns the same JSONObject;
     * for example, loadSpecialRecords(3, 7) sends main_id 3, vice_id 7 and type 1.
     */
    private fun cate(mainId: Int, viceId: Int) = JSONObject().put("main_id", mainId).put("vice_id", viceId)

    fun loadWrongCates(cityId: Int) {
        // Only city_id is sent; the WrongViceRsp children in the reply carry the main and vice ids
        // the loaders below need.
        superLaunch(wrongCateData) { request { fetchWrongCateMainVice(JSONObject().put("city_id", cityId)) } }
    }

    fun loadExamRecords(mainId: Int, viceId: Int) {
        superLaunch(examRecordData) { request { requestExamRecordList(cate(mainId, viceId)) } }
    }

    fun loadSpecialRecords(mainId: Int, viceId: Int) {
        superLaunch(specialRecordData) { request { fetchSpecialExamRecord(cate(mainId, viceId).put("type", 1)) } }
    }

    fun loadRandomRecords(mainId: Int, viceId: Int) {
        superLaunch(randomRecordData) { request { fetchRandomExamRecord(cate(mainId, viceId).put("type", 2)) } }
    }

    fun loadPaperRecords(type: Int, mainId: Int, viceId: Int) {
        // The only record loader taking type from the caller; the others fix it to 1, 2 or 9, or
        // send none as loadExamRecords does.
        superLaunch(paperRecordData) { request { requestPaperExamRecord(cate(mainId, viceId).put("type", type)) } }
    }

    fun loadAffairsRecords(mainId: Int, viceId: Int) {
        superLaunch(affairsRecordData) { request { getAffairsExamRecord(cate(mainId, viceId).put("type", 9)) } }
    }

    /** My collections by kind: books (4), courses (5), questions (0, grouped), articles (11). */
    val collectBookData = CommonLiveData<ArrayList<BookListRsp.Item>>()
    val collectLessonData = CommonLiveData<ArrayList<ClassesRsp.Item>>()
    val collectQuesData = CommonLiveData<ArrayList<CollectQuesItemRsp>>()
    val collectArticleData = CommonLiveData<ArrayList<ArticleRsp.ArticleItem>>()

    /**
     * Each collection loader fixes its type code and writes its own LiveData, so loading one list
     * leaves the others as they were.
     */
    fun loadCollectBooks() {
        superLaunch(collectBookData) { request { requestCollectBook(JSONObject().put("type", 4)) } }
    }

    fun loadCollectLessons() {
        superLaunch(collectLessonData) { request { requestCollectLesson(JSONObject().put("type", 5)) } }
    }

    fun loadCollectQues() {
        superLaunch(collectQuesData) { request { requestCollectQues(JSONObject().put("type", 0)) } }
    }

    fun loadCollectArticles() {
        superLaunch(collectArticleData) { request { requestCollectArticles(JSONObject().put("type", 11)) } }
    }

    /** Binds WeChat by the auth [code] WeChat returned, or unbinds it. */
    val bindWxData = CommonLiveData<Any>()
    val unbindWxData = CommonLiveData<Any>()

    fun bindWxOpenId(code: String) {
        // bindWxOpenId inside the block is the JSONObject overload, sending the code under the
        // code key.
        superLaunch(bindWxData) { request { bindWxOpenId(JSONObject().put("code", code)) } }
    }

    fun unBindWxOpenId() {
        // An empty body wrapped by toBody, sent through repository.unBindWXopenid directly.
        val body = NetUtils.toBody(JSONObject())
        superLaunch(unbindWxData) { request { repository.unBindWXopenid(body) } }
    }
}
