/*
 * Stores the given response, even a null one, as the view model's examingData value.
 */
package solleto.com.shenzhi.solleto.vm

import solleto.com.shenzhi.solleto.response.ExamingRsp

fun ExamingViewModel.setSpecialExamCallback(rsp: ExamingRsp?) {
    examingData.value = rsp
}
