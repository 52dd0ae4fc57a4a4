/*
 * Exposes user-account and study-history server calls as suspend functions. Each one passes the
 * caller's RequestBody straight to the same-named method on ServiceFactory.service and returns
 * that call's result unchanged. No method builds, checks or alters the body, and none catches
 * errors, so any exception thrown by the service call reaches the caller. The class holds no
 * state, and its methods need no call order; each one looks up ServiceFactory.service when it
 * runs. Callers must invoke these methods from a coroutine or another suspend function.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory
import solleto.com.shenzhi.solleto.common.data.BaseResponse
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
import solleto.com.shenzhi.solleto.response.WxInfoRsp

/**
 * Most methods declare their return type as BaseResponse of a response type, so if the matching
 * service method's signature changes, this file stops compiling. clearAccount, submitSign,
 * bindWXopenid and unBindWXopenid instead infer their type from the service call, so a change
 * there passes silently through to their callers. List results come back as ArrayList.
 * getCollectQues and getCollectQuestions reach two separate service methods with different result
 * shapes, and so do getMyNoteList and getMyNoteQuestions. The class has no fields, so any number
 * of instances behave alike.
 */
class UserRepository {

    //清除账号
    suspend fun clearAccount(body: RequestBody)  =
        ServiceFactory.service.clearAccount(body)

    //签到
    suspend fun submitSign(body: RequestBody)  =
        ServiceFactory.service.submitSign(body)

    //微信绑定
    suspend fun bindWXopenid(body: RequestBody)  =
        ServiceFactory.service.bindWXopenid(body)

    //微信解绑
    suspend fun unBindWXopenid(body: RequestBody)  =
        ServiceFactory.service.unBindWXopenid(body)

    //修改头像
    suspend fun editHead(body: RequestBody): BaseResponse<EditHeadRsp> =
        ServiceFactory.service.editHead(body)

    //修改昵称
    suspend fun editNick(body: RequestBody): BaseResponse<EditNickRsp> =
        ServiceFactory.service.editNick(body)

    //时政记录列表
    suspend fun getAffairsExamRecord(body: RequestBody): BaseResponse<ArrayList<AffairsRecordItemRsp>> =
        ServiceFactory.service.getAffairsExamRecord(body)

    //获取协议
    suspend fun getAgreement(body: RequestBody): BaseResponse<AgreementRsp> =
        ServiceFactory.service.getAgreement(body)

    //协议详情
    suspend fun getAgreementDetail(body: RequestBody): BaseResponse<AgreementListRsp> =
        ServiceFactory.service.getAgreementDetail(body)

    //协议列表
    suspend fun getAgreementList(body: RequestBody): BaseResponse<ArrayList<AgreementListRsp>> =
        ServiceFactory.service.getAgreementList(body)

    //清空短信
    suspend fun getClearSms(body: RequestBody):  BaseResponse<Any> =
        ServiceFactory.service.getClearSms(body)


    //收藏的课文
    suspend fun getCollectArticles(body: RequestBody): BaseResponse<ArrayList<ArticleRsp.ArticleItem>> =
        ServiceFactory.service.getCollectArticles(body)

    //书籍课本
    suspend fun getCollectBook(body: RequestBody): BaseResponse<ArrayList<BookListRsp.Item>> =
        ServiceFactory.service.getCollectBook(body)

    //视频课表list
    suspend fun getCollectLesson(body: RequestBody): BaseResponse<ArrayList<ClassesRsp.Item>> =
        ServiceFactory.service.getCollectLesson(body)

    //收藏的题目
    suspend fun getCollectQues(body: RequestBody): BaseResponse<ArrayList<CollectQuesItemRsp>> =
        ServiceFactory.service.getCollectQues(body)

    //获取收藏的题目
    suspend fun getCollectQuestions(body: RequestBody): BaseResponse<QuestionListRsp> =
        ServiceFactory.service.getCollectQuestions(body)


    //考试记录列表
    suspend fun getExamRecordList(body: RequestBody): BaseResponse<ArrayList<RecordItemRsp>> =
        ServiceFactory.service.getExamRecordList(body)

    //我的课程
    suspend fun getMyLessons(body: RequestBody): BaseResponse<ArrayList<MyLessonRsp>> =
        ServiceFactory.service.getMyLessons(body)


    //知识点（笔记）
    suspend fun getMyNoteList(body: RequestBody): BaseResponse<MyNoteRsp> =
        ServiceFactory.service.getMyNoteList(body)

    //我的笔记
    suspend fun getMyNoteQuestions(body: RequestBody): BaseResponse<QuestionListRsp> =
        ServiceFactory.service.getMyNoteQuestions(body)


    //真题试卷
    suspend fun getPaperExamRecord(body: RequestBody): BaseResponse<ArrayList<PaperRecordItemRsp>> =
        ServiceFactory.service.getPaperExamRecord(body)


    //随机考试记录列表
    suspend fun getRandomExamRecord(body: RequestBody): BaseResponse<ArrayList<RandomRecordItemRsp>> =
        ServiceFactory.service.getRandomExamRecord(body)

    //专项考试记录列表
    suspend fun getSpecialExamRecord(body: RequestBody): BaseResponse<ArrayList<SpecialRecordItemRsp>> =
        ServiceFactory.service.getSpecialExamRecord(body)


    //教师二维码
    suspend fun getTeacherQr(body: RequestBody): BaseResponse<TeacherQrRsp> =
        ServiceFactory.service.getTeacherQr(body)

    //用户信息
    suspend fun getUserInfo(body: RequestBody): BaseResponse<UserInfo> =
        ServiceFactory.service.getUserInfo(body)

    //观看历史
    suspend fun getWatchHistory(body: RequestBody): BaseResponse<WatchHistoryRsp> =
        ServiceFactory.service.getWatchHistory(body)

    //错题本主副分类列表
    suspend fun getWrongCateMainVice(body: RequestBody): BaseResponse<ArrayList<WrongViceRsp>> =
        ServiceFactory.service.getWrongCateMainVice(body)

    //获取微信信息
    suspend fun getWxInfo(body: RequestBody): BaseResponse<WxInfoRsp> =
        ServiceFactory.service.getWxInfo(body)

}
