/*
 * Holds eight Int counters, all 0 by default, one per category such as collect, wrong and note
 * counts.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class MyAllTestRsp(
    var collect_num: Int = 0,
    var wrong_num: Int = 0,
    var note_num: Int = 0,
    var specialized_exercises: Int = 0,
    var historical_true_questions: Int = 0,
    var model_exam_competition: Int = 0,
    var exam_score_estimation: Int = 0,
    var current_affairs_quizzes: Int = 0
) : Serializable
