/*
 * Forwards exam requests to the service object from ServiceFactory.getServices(), one suspend
 * method per call. Each method passes its caller-built RequestBody through unchanged and returns
 * whatever the matching service method returns. The class keeps no state, so its calls need no
 * order and any instance behaves the same.
 */
package solleto.com.shenzhi.solleto.repository

import okhttp3.RequestBody
import solleto.com.shenzhi.solleto.common.api.ServiceFactory

class ExamingRepository {
    /**
     * The return type comes from the service method, so changing that signature changes this one
     * too without an edit here.
     */
    suspend fun getAppEasyExam(body: RequestBody) = ServiceFactory.getServices().getAppEasyExam(body)

    suspend fun resetAppAnswer(body: RequestBody) = ServiceFactory.getServices().resetAppAnswer(body)

    suspend fun getSpecialExam(body: RequestBody) = ServiceFactory.getServices().getSpecialExam(body)

    suspend fun submitSpecialExam(body: RequestBody) = ServiceFactory.getServices().submitSpecialExam(body)

    suspend fun getSpecialExamResult(body: RequestBody) = ServiceFactory.getServices().getSpecialExamResult(body)

    suspend fun getExamAnalysis(body: RequestBody) = ServiceFactory.getServices().getExamAnalysis(body)

    suspend fun getLastPaperList(body: RequestBody) = ServiceFactory.getServices().getLastPaperList(body)

    suspend fun getPaperRecordList(body: RequestBody) = ServiceFactory.getServices().getPaperRecordList(body)

    suspend fun getLastPaperExam(body: RequestBody) = ServiceFactory.getServices().getLastPaperExam(body)

    suspend fun addUserNote(body: RequestBody) = ServiceFactory.getServices().addUserNote(body)

    suspend fun setCorrectionOrNote(body: RequestBody) = ServiceFactory.getServices().setCorrectionOrNote(body)

    suspend fun setUserCollect(body: RequestBody) = ServiceFactory.getServices().setUserCollect(body)

    suspend fun getWrongQuesList(body: RequestBody) = ServiceFactory.getServices().getWrongQuesList(body)

    suspend fun deleteWrongQues(body: RequestBody) = ServiceFactory.getServices().deleteWrongQues(body)

    /**
     * Each method asks getServices() again on every call, so it uses whatever object that returns
     * at call time; as suspend functions they must run inside a coroutine.
     */
    suspend fun submitWrongQues(body: RequestBody) = ServiceFactory.getServices().submitWrongQues(body)
}
