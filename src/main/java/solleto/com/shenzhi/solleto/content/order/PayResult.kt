package solleto.com.shenzhi.solleto.content.order

/**
 * The result map Alipay's PayTask.payV2 returns: resultStatus ("9000" paid, "8000" being
 * confirmed, "6001" cancelled, "6002" network error, else failed), result and memo.
 */
class PayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    override fun toString() = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
