/*
 * Declares the app's HTTP API as a Retrofit interface in which every method is a coroutine suspend
 * function that POSTs a caller-built OkHttp RequestBody to a fixed path and returns the reply
 * parsed into BaseResponse with a method-specific payload type. Callers assemble each body,
 * including its media type, before the call; no method here names or checks request fields, so the
 * fields each path needs are set wherever bodies are built. Several paths are declared more than
 * once with different payload types, so the method chosen, not the path, decides how a reply is
 * parsed. The interface keeps no state between calls.
 */
package solleto.com.shenzhi.solleto.common.api

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import solleto.com.shenzhi.solleto.common.data.BaseResponse
import solleto.com.shenzhi.solleto.inject.BaseUrl
import solleto.com.shenzhi.solleto.response.AddNoteRsp
import solleto.com.shenzhi.solleto.response.AddressRsp
import solleto.com.shenzhi.solleto.response.AffairsRecordItemRsp
import solleto.com.shenzhi.solleto.response.AgreementListRsp
import solleto.com.shenzhi.solleto.response.AgreementRsp
import solleto.com.shenzhi.solleto.response.AppUpdateRsp
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.response.BookDetailRsp
import solleto.com.shenzhi.solleto.response.BookListRsp
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.ChapterRsp
import solleto.com.shenzhi.solleto.response.CheckStatusRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.ClassesDetailRsp
import solleto.com.shenzhi.solleto.response.ClassesRsp
import solleto.com.shenzhi.solleto.response.CollectQuesItemRsp
import solleto.com.shenzhi.solleto.response.CommissionRecordRsp
import solleto.com.shenzhi.solleto.response.CommissionTotalRsp
import solleto.com.shenzhi.solleto.response.CouponRsp
import solleto.com.shenzhi.solleto.response.CreateLinkRsp
import solleto.com.shenzhi.solleto.response.CurAffairsCateRsp
import solleto.com.shenzhi.solleto.response.CurAffairsPaperRsp
import solleto.com.shenzhi.solleto.response.DayTimeRsp
import solleto.com.shenzhi.solleto.response.DistributionOrderDetailRsp
import solleto.com.shenzhi.solleto.response.EditHeadRsp
import solleto.com.shenzhi.solleto.response.EditNickRsp
import solleto.com.shenzhi.solleto.response.ElectronRsp
import solleto.com.shenzhi.solleto.response.EloquenceRsp
import solleto.com.shenzhi.solleto.response.ExamAnalysisRsp
import solleto.com.shenzhi.solleto.response.ExamResultRsp
import solleto.com.shenzhi.solleto.response.ExamingRsp
import solleto.com.shenzhi.solleto.response.GaugeDetailRsp
import solleto.com.shenzhi.solleto.response.GaugeRsp
import solleto.com.shenzhi.solleto.response.GoodsInfoRsp
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.response.IsBindRsp
import solleto.com.shenzhi.solleto.response.LastPaperExamRecordRsp
import solleto.com.shenzhi.solleto.response.LastPaperExamRsp
import solleto.com.shenzhi.solleto.response.LastPaperRsp
import solleto.com.shenzhi.solleto.response.LinkDetailOrderRsp
import solleto.com.shenzhi.solleto.response.LivingRsp
import solleto.com.shenzhi.solleto.response.LoginRsp
import solleto.com.shenzhi.solleto.response.MockDetailRsp
import solleto.com.shenzhi.solleto.response.MockRsp
import solleto.com.shenzhi.solleto.response.MyAllTestRsp
import solleto.com.shenzhi.solleto.response.MyLessonRsp
import solleto.com.shenzhi.solleto.response.MyNoteRsp
import solleto.com.shenzhi.solleto.response.MyTestRsp
import solleto.com.shenzhi.solleto.response.NoteAndHotLessonRsp
import solleto.com.shenzhi.solleto.response.OrderDetailRsp
import solleto.com.shenzhi.solleto.response.OrderListRsp
import solleto.com.shenzhi.solleto.response.OrderRsp
import solleto.com.shenzhi.solleto.response.PaperRecordItemRsp
import solleto.com.shenzhi.solleto.response.PayResultRsp
import solleto.com.shenzhi.solleto.response.PieceRsp
import solleto.com.shenzhi.solleto.response.PinOrderRsp
import solleto.com.shenzhi.solleto.response.PositionDetailRsp
import solleto.com.shenzhi.solleto.response.PositionRsp
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp
import solleto.com.shenzhi.solleto.response.QuestionListRsp
import solleto.com.shenzhi.solleto.response.RandomRecordItemRsp
import solleto.com.shenzhi.solleto.response.RankListRsp
import solleto.com.shenzhi.solleto.response.RankingRsp
import solleto.com.shenzhi.solleto.response.RecommendMinusRsp
import solleto.com.shenzhi.solleto.response.RecordItemRsp
import solleto.com.shenzhi.solleto.response.RefundReasonRsp
import solleto.com.shenzhi.solleto.response.ResourceDetailRsp
import solleto.com.shenzhi.solleto.response.RestMoneyRsp
import solleto.com.shenzhi.solleto.response.SearchHotRsp
import solleto.com.shenzhi.solleto.response.SearchRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.response.ShareInfoRsp
import solleto.com.shenzhi.solleto.response.ShareLinkDetailRsp
import solleto.com.shenzhi.solleto.response.ShareUrlRsp
import solleto.com.shenzhi.solleto.response.ShareUserListItem
import solleto.com.shenzhi.solleto.response.SignMockRsp
import solleto.com.shenzhi.solleto.response.SpecialRecordItemRsp
import solleto.com.shenzhi.solleto.response.StudyDateRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.response.SubjectDetailRsp
import solleto.com.shenzhi.solleto.response.SubmitExamRsp
import solleto.com.shenzhi.solleto.response.SubmitOrderRsp
import solleto.com.shenzhi.solleto.response.TeacherDetailRsp
import solleto.com.shenzhi.solleto.response.TeacherQrRsp
import solleto.com.shenzhi.solleto.response.TeachingBookCateRsp
import solleto.com.shenzhi.solleto.response.TeachingBookDetailRsp
import solleto.com.shenzhi.solleto.response.TeachingBookRsp
import solleto.com.shenzhi.solleto.response.TeachingBookVersionRsp
import solleto.com.shenzhi.solleto.response.ThinkGuideImgRsp
import solleto.com.shenzhi.solleto.response.UserInfo
import solleto.com.shenzhi.solleto.response.UserVipInfo
import solleto.com.shenzhi.solleto.response.VideoRsp
import solleto.com.shenzhi.solleto.response.WatchHistoryRsp
import solleto.com.shenzhi.solleto.response.WrongViceRsp
import solleto.com.shenzhi.solleto.response.WxInfoRsp
import solleto.com.shenzhi.solleto.response.XiyanXiyuDetailRsp
import solleto.com.shenzhi.solleto.response.XiyanXiyuRsp

/**
 * Only this annotation is attached here; how its string is read depends on the injection code.
 * With Retrofit, relative paths like the ones below are appended to the base URL's path. For
 * example, with a base path of just a slash, appapi/user/getUserInfo resolves to
 * /appapi/user/getUserInfo. If the base gained a segment such as v1/, the same path would become
 * /v1/appapi/user/getUserInfo.
 */
@BaseUrl("https://api.example/")
interface ApiService {
    /**
     * Because these methods are suspend functions, Retrofit reports failure by throwing rather
     * than returning. An HTTP status outside 200 to 299 raises HttpException, and a transport
     * failure raises an IOException, both at the caller's suspension point. A null body for these
     * non-null return types also throws. Callers therefore need a try/catch or an equivalent
     * handler around every call in this interface.
     */
    @POST("appapi/user/getUserInfo")
    suspend fun getUserInfo(@Body param: RequestBody): BaseResponse<UserInfo>

    @POST("appapi/ucl/list")
    suspend fun getMyLessons(@Body param: RequestBody): BaseResponse<ArrayList<MyLessonRsp>>

    /**
     * The payload is typed Any, so only the BaseResponse envelope is modelled. Any data the server
     * sends comes back as whatever generic structure the converter builds for Any. Callers of this
     * and the other Any-typed methods should read only the envelope. They need a dedicated
     * response type before they can rely on a payload.
     */
    @POST("appapi/ucl/record")
    suspend fun postWatchTime(@Body param: RequestBody): BaseResponse<Any>

    /**
     * Reads from the same ucl path group that postWatchTime writes to. It returns a single
     * WatchHistoryRsp object rather than a list, unlike getMyLessons above.
     */
    @POST("appapi/ucl/getRecord")
    suspend fun getWatchHistory(@Body param: RequestBody): BaseResponse<WatchHistoryRsp>

    @POST("appapi/other/getAffairsList")
    suspend fun getCurAffairsPaperList(@Body param: RequestBody): BaseResponse<ArrayList<CurAffairsPaperRsp>>

    @POST("appapi/other/getAffairsCate")
    suspend fun getCurAffairsCateList(@Body param: RequestBody): BaseResponse<ArrayList<CurAffairsCateRsp>>

    @POST("appapi/books/getBookList")
    suspend fun getBookList(@Body param: RequestBody): BaseResponse<BookListRsp>

    @POST("appapi/course/getSearchHeat")
    suspend fun getSearchHot(@Body param: RequestBody): BaseResponse<SearchHotRsp>

    /**
     * The search-detail path returns a list of the same ExamingRsp.Exam element type as
     * getWrongQuesList. Results from both can therefore be held and handled as one list type, even
     * though they come from different path groups.
     */
    @POST("appapi/course/getSearchDetail")
    suspend fun getOneQuesDetail(@Body param: RequestBody): BaseResponse<ArrayList<ExamingRsp.Exam>>

    @POST("appapi/public/getWxInfo")
    suspend fun getWxInfo(@Body param: RequestBody): BaseResponse<WxInfoRsp>

    @POST("appapi/public/getProvinceData")
    suspend fun getCities(@Body param: RequestBody): BaseResponse<CityRsp>

    @POST("appapi/books/getBookDetail")
    suspend fun getBookDetail(@Body param: RequestBody): BaseResponse<BookDetailRsp>

    /**
     * appapi/user/getUserCollect is declared four times: here, getCollectLesson,
     * getCollectArticles and getCollectQues. Each declaration expects a different list element
     * type. Nothing in the interface ties the body sent to the type expected, so the caller must
     * send a body whose contents make the server return that shape. If the pairing is wrong, the
     * parse is mismatched or fails.
     */
    @POST("appapi/user/getUserCollect")
    suspend fun getCollectBook(@Body param: RequestBody): BaseResponse<ArrayList<BookListRsp.Item>>

    @POST("appapi/public/getMainCate")
    suspend fun getMainCate(@Body param: RequestBody): BaseResponse<ArrayList<CateRsp>>

    @POST("appapi/mock/getMockList")
    suspend fun getMockList(@Body param: RequestBody): BaseResponse<ArrayList<MockRsp>>

    @POST("appapi/user/getPreparationTeacher")
    suspend fun getTeacherQr(@Body param: RequestBody): BaseResponse<TeacherQrRsp>

    @POST("appapi/course/getTeacherInfo")
    suspend fun getTeachDetail(@Body param: RequestBody): BaseResponse<TeacherDetailRsp>

    @POST("appapi/course/getCourse")
    suspend fun getCourseAll(@Body param: RequestBody): BaseResponse<ClassesRsp>

    @POST("appapi/textbook/getCateList")
    suspend fun getTeachingCates(@Body param: RequestBody): BaseResponse<ArrayList<TeachingBookCateRsp>>

    /**
     * The generic configuration path is declared with a payload typed only as RefundReasonRsp.
     * Reading any other configuration through this path would need its own declaration with a
     * different return type.
     */
    @POST("appapi/public/getConfig")
    suspend fun getRefundReasons(@Body param: RequestBody): BaseResponse<RefundReasonRsp>

    @POST("appapi/textbook/getBookList")
    suspend fun getTeachingBookList(@Body param: RequestBody): BaseResponse<TeachingBookRsp>

    @POST("appapi/textbook/getVersionList")
    suspend fun getTeachingVersions(@Body param: RequestBody): BaseResponse<ArrayList<TeachingBookVersionRsp>>

    @POST("appapi/textbook/getBookContent")
    suspend fun getTeachingBookDetail(@Body param: RequestBody): BaseResponse<TeachingBookDetailRsp>

    /**
     * Both this method and getClassCatalog parse into ClassesDetailRsp, though they hit different
     * course paths. The two replies must stay compatible with that one type. A field changed on
     * either endpoint affects parsing for both methods.
     */
    @POST("appapi/course/getAppCourseDetail")
    suspend fun getCourseDetail(@Body param: RequestBody): BaseResponse<ClassesDetailRsp>

    @POST("appapi/course/getAppCoursePlayer")
    suspend fun getClassCatalog(@Body param: RequestBody): BaseResponse<ClassesDetailRsp>

    @POST("appapi/course/getRoomUrl")
    suspend fun getLivingData(@Body param: RequestBody): BaseResponse<LivingRsp>

    @POST("appapi/subject/getSubject")
    suspend fun getSubjectDetail(@Body param: RequestBody): BaseResponse<SubjectDetailRsp>

    @POST("appapi/mock/mockInfoNew")
    suspend fun getMockDetail(@Body param: RequestBody): BaseResponse<MockDetailRsp>

    @POST("appapi/mock/mockSign")
    suspend fun signMock(@Body param: RequestBody): BaseResponse<SignMockRsp>

    @POST("appapi/about/agreement")
    suspend fun getAgreement(@Body param: RequestBody): BaseResponse<AgreementRsp>

    /**
     * Retrofit sends the path string, not the method name. The Kotlin name can be renamed freely,
     * but the path text must match the server's route character for character, including its
     * spelling.
     */
    @POST("appapi/practice/getAppEsayExam")
    suspend fun getAppEasyExam(@Body param: RequestBody): BaseResponse<ExamingRsp>

    @POST("appapi/user/setUserCollect")
    suspend fun setUserCollect(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/practice/setCorrectionOrNote")
    suspend fun setCorrectionOrNote(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/order/getShopInfoNew")
    suspend fun getShopInfoNew(@Body param: RequestBody): BaseResponse<GoodsInfoRsp>

    @POST("appapi/practice/getAppAnswerAnalysis")
    suspend fun getExamAnalysis(@Body param: RequestBody): BaseResponse<ExamAnalysisRsp>

    @POST("appapi/course/addAppUserCourse")
    suspend fun freeAddClasses(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/public/newgetViceCate")
    suspend fun getViceCate(@Body param: RequestBody): BaseResponse<ArrayList<SubCateRsp>>

    /**
     * This is the second use of the shared collect path, expecting ClassesRsp.Item elements; see
     * getCollectBook for how these variants must be paired with their bodies.
     */
    @POST("appapi/user/getUserCollect")
    suspend fun getCollectLesson(@Body param: RequestBody): BaseResponse<ArrayList<ClassesRsp.Item>>

    /**
     * Plain order lists come back as a bare array of OrderRsp. The shopshare order list below is
     * wrapped in an OrderListRsp object instead, so the two cannot share parsing code.
     */
    @POST("appapi/order/getUserOrderAll")
    suspend fun getOrderList(@Body param: RequestBody): BaseResponse<ArrayList<OrderRsp>>

    @POST("appapi/order/getOrderPinList")
    suspend fun getOrderPinList(@Body param: RequestBody): BaseResponse<PinOrderRsp>

    @POST("appapi/shopshare/getShopShareOrderAll")
    suspend fun getShopShareOrderAll(@Body param: RequestBody): BaseResponse<OrderListRsp>

    /**
     * Creating an order returns SubmitOrderRsp. The separate queryOrder path (checkPayResult)
     * returns PayResultRsp. Whichever value links the two calls has to be carried by the caller
     * from one reply into the next body.
     */
    @POST("appapi/order/userOrderSet")
    suspend fun userOrderSet(@Body param: RequestBody): BaseResponse<SubmitOrderRsp>

    @POST("appapi/order/userExtendSet")
    suspend fun recommendCodeMinus(@Body param: RequestBody): BaseResponse<RecommendMinusRsp>

    @POST("appapi/order/cancellationRefund")
    suspend fun cancelRefund(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/order/getOrderInfoNew")
    suspend fun getOrderDetail(@Body param: RequestBody): BaseResponse<OrderDetailRsp>

    @POST("appapi/order/delOrder")
    suspend fun cancelOrder(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/order/editOrderAddress")
    suspend fun changeOrderAddress(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/coupons/unbindWXopenid")
    suspend fun unBindWXopenid(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/coupons/bindWXopenid")
    suspend fun bindWXopenid(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/user/getAppUserNote")
    suspend fun getMyNoteList(@Body param: RequestBody): BaseResponse<MyNoteRsp>

    @POST("appapi/ucl/attached")
    suspend fun getNoteAndHotLesson(@Body param: RequestBody): BaseResponse<NoteAndHotLessonRsp>

    /**
     * The plural upload path returns a list of strings, while the singular path used by uploadFile
     * returns one string. MultipartBody is itself an OkHttp RequestBody, so the same parameter
     * type can carry file parts. The body's media type and boundary are set by the caller, not
     * here.
     */
    @POST("appapi/public/qiniuImageUploads")
    suspend fun uploadFiles(@Body param: RequestBody): BaseResponse<ArrayList<String>>

    @POST("appapi/user/addUserNote")
    suspend fun addUserNote(@Body param: RequestBody): BaseResponse<AddNoteRsp>

    @POST("appapi/order/userVipBuy")
    suspend fun buyVip(@Body param: RequestBody): BaseResponse<Any>

    /**
     * appapi/find/getAppArticleList is declared twice, once for PositionRsp and once for
     * ArticleRsp in getArticles. Which shape the server returns depends on the body sent. The
     * caller must match each body to the method whose type fits it.
     */
    @POST("appapi/find/getAppArticleList")
    suspend fun getPositions(@Body param: RequestBody): BaseResponse<PositionRsp>

    @POST("appapi/find/getAppArticleList")
    suspend fun getArticles(@Body param: RequestBody): BaseResponse<ArticleRsp>

    /**
     * Chapter and sub-level video requests go to different paths but share VideoRsp. Both replies
     * must keep the same structure for one type to parse them.
     */
    @POST("appapi/course/getAppCourseChapter")
    suspend fun getChapterVideo(@Body param: RequestBody): BaseResponse<VideoRsp>

    @POST("appapi/course/getAppCourseSub")
    suspend fun getSubVideo(@Body param: RequestBody): BaseResponse<VideoRsp>

    @POST("appapi/user/getUserCollect")
    suspend fun getCollectArticles(@Body param: RequestBody): BaseResponse<ArrayList<ArticleRsp.ArticleItem>>

    @POST("appapi/find/getAppArticleDetail")
    suspend fun getArticleDetail(@Body param: RequestBody): BaseResponse<ArticleDetailRsp>

    @POST("appapi/find/getAppStationDetail")
    suspend fun getPositionDetail(@Body param: RequestBody): BaseResponse<PositionDetailRsp>

    /**
     * List and history of gauges share GaugeRsp while using separate paths. signGauge below reuses
     * the mock sign type SignMockRsp, so gauge and mock sign-ups are parsed identically.
     */
    @POST("appapi/gauge/getAppGaugeList")
    suspend fun getGaugeList(@Body param: RequestBody): BaseResponse<GaugeRsp>

    @POST("appapi/gauge/getGaugeInfo")
    suspend fun getGaugeDetail(@Body param: RequestBody): BaseResponse<GaugeDetailRsp>

    @POST("appapi/gauge/getAppGaugeRecord")
    suspend fun getGaugeHistory(@Body param: RequestBody): BaseResponse<GaugeRsp>

    @POST("appapi/gauge/signGauge")
    suspend fun signGauge(@Body param: RequestBody): BaseResponse<SignMockRsp>

    /**
     * appapi/user/getWrongData backs five methods here through getRandomExamRecord. Each method
     * expects a different record item type. The request body is the only thing that can make the
     * server return a matching array. Calling, for example, getPaperExamRecord with a body meant
     * for random records parses the wrong shape.
     */
    @POST("appapi/user/getWrongData")
    suspend fun getExamRecordList(@Body param: RequestBody): BaseResponse<ArrayList<RecordItemRsp>>

    @POST("appapi/user/getWrongData")
    suspend fun getAffairsExamRecord(@Body param: RequestBody): BaseResponse<ArrayList<AffairsRecordItemRsp>>

    @POST("appapi/user/getWrongData")
    suspend fun getSpecialExamRecord(@Body param: RequestBody): BaseResponse<ArrayList<SpecialRecordItemRsp>>

    @POST("appapi/user/getWrongData")
    suspend fun getPaperExamRecord(@Body param: RequestBody): BaseResponse<ArrayList<PaperRecordItemRsp>>

    @POST("appapi/user/getWrongData")
    suspend fun getRandomExamRecord(@Body param: RequestBody): BaseResponse<ArrayList<RandomRecordItemRsp>>

    @POST("appapi/user/getWrongCateMainVice")
    suspend fun getWrongCateMainVice(@Body param: RequestBody): BaseResponse<ArrayList<WrongViceRsp>>

    @POST("appapi/user/getUserCollect")
    suspend fun getCollectQues(@Body param: RequestBody): BaseResponse<ArrayList<CollectQuesItemRsp>>

    /**
     * Collected questions and noted questions use separate paths but share QuestionListRsp. Unlike
     * the list-returning getCollectQues, they return an object wrapper.
     */
    @POST("appapi/user/getUserCollectList")
    suspend fun getCollectQuestions(@Body param: RequestBody): BaseResponse<QuestionListRsp>

    @POST("appapi/user/getUserExam")
    suspend fun getMyNoteQuestions(@Body param: RequestBody): BaseResponse<QuestionListRsp>

    /**
     * Wrong questions come back as a bare list of ExamingRsp.Exam. The related deleteWrongQues and
     * submitWrongQues calls further down return only an envelope.
     */
    @POST("appapi/user/getWrongInfo")
    suspend fun getWrongQuesList(@Body param: RequestBody): BaseResponse<ArrayList<ExamingRsp.Exam>>

    @POST("appapi/coupons/getCouponsList")
    suspend fun getUseCouponList(@Body param: RequestBody): BaseResponse<CouponRsp>

    @POST("appapi/find/getElectronNew")
    suspend fun getElectronNew(@Body param: RequestBody): BaseResponse<ElectronRsp>

    @POST("appapi/find/getQuesMultipleSets")
    suspend fun getElectronDetail(@Body param: RequestBody): BaseResponse<ResourceDetailRsp>

    @POST("appapi/find/getMyElectronNew")
    suspend fun getMyElectronNew(@Body param: RequestBody): BaseResponse<ArrayList<ElectronRsp.ElectronBean>>

    /**
     * This is the only path with a leading slash. Under Retrofit's resolution it replaces the base
     * URL's whole path instead of appending to it. With a base path of a single slash, both forms
     * give /appapi/public/UmMessageCallback. If the base gained a path segment, this call alone
     * would skip it.
     */
    @POST("/appapi/public/UmMessageCallback")
    suspend fun umMessageCallback(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/find/addMyElectron")
    suspend fun addMyElectron(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/login/wxbindUserPhone")
    suspend fun wxBindPhone(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/login/wxLoginUserInfo")
    suspend fun wxGetUserInfo(@Body param: RequestBody): BaseResponse<Any>

    /**
     * Login is the only authentication call here with a typed payload, LoginRsp. The other
     * login-group calls, such as wxBindPhone, wxGetUserInfo, logout and smsCode, return Any. Any
     * data they send is therefore unmodelled.
     */
    @POST("appapi/login/userLoginOrForgot")
    suspend fun login(@Body param: RequestBody): BaseResponse<LoginRsp>

    @POST("appapi/login/userLogOut")
    suspend fun logout(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/login/getMobileCode")
    suspend fun smsCode(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/setup/updateNickname")
    suspend fun editNick(@Body param: RequestBody): BaseResponse<EditNickRsp>

    @POST("appapi/setup/updateImg")
    suspend fun editHead(@Body param: RequestBody): BaseResponse<EditHeadRsp>

    @POST("appapi/setup/updateAddressInfo")
    suspend fun editAddress(@Body param: RequestBody): BaseResponse<Any>

    /**
     * Modifying and resetting the password use separate setup paths. Both return only an envelope,
     * so success can be judged only from BaseResponse itself.
     */
    @POST("appapi/setup/updatePassword")
    suspend fun modifyPwd(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/setup/updatePasswordNew")
    suspend fun resetPwd(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/setup/addAddress")
    suspend fun addAddress(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/setup/getAddressList")
    suspend fun getAddressList(@Body param: RequestBody): BaseResponse<ArrayList<AddressRsp>>

    @POST("appapi/user/getUserVip")
    suspend fun getUserVip(@Body param: RequestBody): BaseResponse<UserVipInfo>

    @POST("appapi/user/getLearnDateStatistics")
    suspend fun getLearnDates(@Body param: RequestBody): BaseResponse<ArrayList<StudyDateRsp>>

    @POST("appapi/user/getLearnDateStatisticsByCourse")
    suspend fun getDayTimeDetails(@Body param: RequestBody): BaseResponse<DayTimeRsp>

    @POST("appapi/user/getLearnDateStatisticsByAnswer")
    suspend fun getDayNumberDetails(@Body param: RequestBody): BaseResponse<MyTestRsp>

    @POST("appapi/linian/newgetLinianList")
    suspend fun getLastPaperList(@Body param: RequestBody): BaseResponse<LastPaperRsp>

    @POST("appapi/linian/quesPointNew")
    suspend fun getLastPaperExam(@Body param: RequestBody): BaseResponse<LastPaperExamRsp>

    /**
     * Answers are posted to the generic practice submitAnswer path and return SubmitExamRsp. The
     * result is read separately through getSpecialExamResult, which returns ExamResultRsp from a
     * different path.
     */
    @POST("appapi/practice/submitAnswer")
    suspend fun submitSpecialExam(@Body param: RequestBody): BaseResponse<SubmitExamRsp>

    @POST("appapi/linian/getLinianLog")
    suspend fun getPaperRecordList(@Body param: RequestBody): BaseResponse<LastPaperExamRecordRsp>

    @POST("appapi/practice/getAppAnswerResult")
    suspend fun getSpecialExamResult(@Body param: RequestBody): BaseResponse<ExamResultRsp>

    @POST("appapi/practice/getAppSpecialExam")
    suspend fun getSpecialExam(@Body param: RequestBody): BaseResponse<ExamingRsp>

    @POST("appapi/setup/sendTextMessage")
    suspend fun getClearSms(@Body param: RequestBody): BaseResponse<Any>

    /**
     * appapi/face/getAppMaterialList backs three methods: this one, getEloquenceList and
     * getXiyanXiyuList. Each expects its own response type. As with the other shared paths, the
     * body sent must select the shape the chosen method expects.
     */
    @POST("appapi/face/getAppMaterialList")
    suspend fun getThinkGuideImgList(@Body param: RequestBody): BaseResponse<ThinkGuideImgRsp>

    @POST("appapi/face/getAppMaterialList")
    suspend fun getEloquenceList(@Body param: RequestBody): BaseResponse<EloquenceRsp>

    @POST("appapi/face/getAppMaterialList")
    suspend fun getXiyanXiyuList(@Body param: RequestBody): BaseResponse<XiyanXiyuRsp>

    @POST("appapi/face/getAppMaterialDetail")
    suspend fun getXiyanXiyuDetail(@Body param: RequestBody): BaseResponse<XiyanXiyuDetailRsp>

    @POST("appapi/user/delWrongExam")
    suspend fun deleteWrongQues(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/user/wrongRecall")
    suspend fun submitWrongQues(@Body param: RequestBody): BaseResponse<Any>

    /**
     * Deleting the account and the preceding SMS call getClearSms both return only the envelope.
     * Any confirmation value either needs must be carried in the caller-built bodies.
     */
    @POST("appapi/setup/delUser")
    suspend fun clearAccount(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/public/getAppUpdateConfig")
    suspend fun getAppUpdateConfig(@Body param: RequestBody): BaseResponse<AppUpdateRsp>

    @POST("appapi/setup/getAreaNew")
    suspend fun getAreaNew(@Body param: RequestBody): BaseResponse<ArrayList<ProvinceOrAreaRsp>>

    /**
     * The home category banner path returns HomeRsp, while the chapter and piece paths next to it
     * return bare arrays of ChapterRsp and PieceRsp.
     */
    @POST("appapi/practice/getPracticeCateBannerModel")
    suspend fun homeCateBanner(@Body param: RequestBody): BaseResponse<HomeRsp>

    @POST("appapi/practice/getChapterData")
    suspend fun getChapterData(@Body param: RequestBody): BaseResponse<ArrayList<ChapterRsp>>

    @POST("appapi/practice/getPieceDataNew")
    suspend fun getPieceData(@Body param: RequestBody): BaseResponse<ArrayList<PieceRsp>>

    @POST("appapi/practice/resetAppAnswer")
    suspend fun resetAppAnswer(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/order/setUserEvaluate")
    suspend fun setUserEvaluate(@Body param: RequestBody): BaseResponse<Any>

    //分享链接，自购，分销
    @POST("appapi/shopshare/getShopShareStatus")
    suspend fun getShopShareStatus(@Body param: RequestBody): BaseResponse<CheckStatusRsp>

    /**
     * The shopshare group from here down mixes envelope-only calls, such as this one and
     * shareWithdrawal, with typed objects and bare arrays. Each method's declared type must match
     * the server's reply exactly for parsing to succeed.
     */
    @POST("appapi/shopshare/shopShareApply")
    suspend fun applyDistribution(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/shopshare/getShopShareInfo")
    suspend fun getShopShareInfo(@Body param: RequestBody): BaseResponse<ShareInfoRsp>

    @POST("appapi/shopshare/getCommission")
    suspend fun getCommission(@Body param: RequestBody): BaseResponse<RestMoneyRsp>

    @POST("appapi/shopshare/getShopShareUrlDetail")
    suspend fun getShopShareUrlDetail(@Body param: RequestBody): BaseResponse<ShareLinkDetailRsp>

    /**
     * Searching share links returns an array of CreateLinkRsp, while getShopShareUrl below returns
     * an array of ShareUrlRsp. These are two different element types for closely related share URL
     * data.
     */
    @POST("appapi/shopshare/searchShopShareUrl")
    suspend fun searchShopShareUrl(@Body param: RequestBody): BaseResponse<ArrayList<CreateLinkRsp>>

    @POST("appapi/shopshare/getShopShareStatistics")
    suspend fun getShopShareStatistics(@Body param: RequestBody): BaseResponse<CommissionTotalRsp>

    @POST("appapi/shopshare/getShopShareRecord")
    suspend fun getShopShareRecord(@Body param: RequestBody): BaseResponse<ArrayList<CommissionRecordRsp>>

    @POST("appapi/shopshare/getShopShareRank")
    suspend fun getShopShareRank(@Body param: RequestBody): BaseResponse<RankListRsp>

    @POST("appapi/shopshare/getShopShareUserList")
    suspend fun getShopShareUserList(@Body param: RequestBody): BaseResponse<ArrayList<ShareUserListItem>>

    @POST("appapi/shopshare/getShopShareUrl")
    suspend fun getShopShareUrl(@Body param: RequestBody): BaseResponse<ArrayList<ShareUrlRsp>>

    @POST("appapi/shopshare/shareWithdrawal")
    suspend fun shareWithdrawal(@Body param: RequestBody): BaseResponse<Any>

    /**
     * The per-link order list parses into LinkDetailOrderRsp, and a single order into
     * DistributionOrderDetailRsp. Both are separate from the OrderDetailRsp used by getOrderDetail
     * for ordinary orders.
     */
    @POST("appapi/shopshare/getShopShareOrderList")
    suspend fun getShopShareOrderList(@Body param: RequestBody): BaseResponse<LinkDetailOrderRsp>

    @POST("appapi/shopshare/getShopShareOrderDetail")
    suspend fun getShopShareOrderDetail(@Body param: RequestBody): BaseResponse<DistributionOrderDetailRsp>

    @POST("appapi/code/useCode")
    suspend fun useCode(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/order/setUserSales")
    suspend fun submitRefund(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/public/searchApp")
    suspend fun search(@Body param: RequestBody): BaseResponse<SearchRsp>

    @POST("appapi/user/getUserPracticeQuestionStatistics")
    suspend fun getMyAllTests(@Body param: RequestBody): BaseResponse<MyAllTestRsp>

    @POST("appapi/coupons/bindWxAli")
    suspend fun checkBindWx(@Body param: RequestBody): BaseResponse<IsBindRsp>

    /**
     * The singular upload path returns one string rather than the list from uploadFiles. Picking
     * the wrong method for a path makes the converter expect the wrong JSON shape.
     */
    @POST("appapi/public/qiniuImageUpload")
    suspend fun uploadFile(@Body param: RequestBody): BaseResponse<String>

    @POST("appapi/order/queryOrder")
    suspend fun checkPayResult(@Body param: RequestBody): BaseResponse<PayResultRsp>

    /**
     * The agreement list returns an array of AgreementListRsp, and getAgreementDetail returns a
     * single AgreementListRsp. One type therefore describes both a list entry and a full detail
     * reply.
     */
    @POST("appapi/user/esignAppList")
    suspend fun getAgreementList(@Body param: RequestBody): BaseResponse<ArrayList<AgreementListRsp>>

    @POST("appapi/user/getAppEsignInfo")
    suspend fun getAgreementDetail(@Body param: RequestBody): BaseResponse<AgreementListRsp>

    @POST("appapi/user/submitSign")
    suspend fun submitSign(@Body param: RequestBody): BaseResponse<Any>

    @POST("appapi/gauge/getExamRanking")
    suspend fun getRanking(@Body param: RequestBody): BaseResponse<ArrayList<RankingRsp>>

    /**
     * Share details and share links come from different path groups, find and chop, but both parse
     * into ShareDetailRsp. Their replies must stay compatible with that shared type.
     */
    @POST("appapi/find/getGenerateUrllink")
    suspend fun getShareDetailData(@Body param: RequestBody): BaseResponse<ShareDetailRsp>

    @POST("appapi/chop/generateUrllink")
    suspend fun getShareLink(@Body param: RequestBody): BaseResponse<ShareDetailRsp>

    //确认收货
    @POST("appapi/order/confirmReceipt")
    suspend fun sureGot(@Body param: RequestBody): BaseResponse<Any>


}
