/*
 * One day's summed time and its per-item watch logs, with times as ints.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class DayTimeRsp(
    var date_sum_times: Int = 0,
    var watch_logs: ArrayList<WatchLog> = arrayListOf()
) : Serializable {
    data class WatchLog(var name: String = "", var times: Int = 0) : Serializable
}
