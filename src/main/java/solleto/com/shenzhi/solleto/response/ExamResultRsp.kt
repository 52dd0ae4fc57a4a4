/*
 * Gathers an exam result: Main names it, Score holds the totals, and resultData groups answers by
 * genre with nested per-question Result rows. Rank is reused three times, as mock and as both
 * Gauge fields, so changing Rank or RankData changes all three placings at once.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class ExamResultRsp(
    var main: Main = Main(),
    var score: Score = Score(),
    var gauge: Gauge = Gauge(),
    var mock: Rank = Rank(),
    var resultData: ArrayList<ResultData> = arrayListOf()
) : Serializable {
    data class Main(var id: Int = 0, var name: String = "") : Serializable

    /**
     * score, correct, max_score and defeats are text, the counts are Int and avg_score is Double,
     * so sums or comparisons need parsing first.
     */
    data class Score(
        var score: String = "",
        var correct: String = "",
        var right_num: Int = 0,
        var wrong_num: Int = 0,
        var weida_num: Int = 0,
        var avg_time: Int = 0,
        var exam_num: Int = 0,
        var exam_time: Int = 0,
        var avg_score: Double = 0.0,
        var max_score: String = "",
        var defeats: String = ""
    ) : Serializable

    data class Gauge(var total: Rank = Rank(), var tg: Rank = Rank()) : Serializable

    data class Rank(
        var my_rank: Int = 0,
        var rank_count: Int = 0,
        var data: RankData = RankData()
    ) : Serializable

    data class RankData(var area: String = "", var company: String = "", var name: String = "") : Serializable

    data class ResultData(
        var genre: String = "",
        var count: Int = 0,
        var rightCount: Int = 0,
        var is_right: Int = 0,
        var user_answer: String? = "",
        var list: ArrayList<Result> = arrayListOf()
    ) : Serializable {
        /**
         * user_answer is nullable here and in ResultData, so readers must handle null before using
         * it.
         */
        data class Result(
            var tkey: Int = 0,
            var is_right: Int = 0,
            var user_answer: String? = ""
        ) : Serializable
    }
}
