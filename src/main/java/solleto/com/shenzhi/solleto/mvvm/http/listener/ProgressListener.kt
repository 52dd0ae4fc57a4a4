package solleto.com.shenzhi.solleto.mvvm.http.listener

/**
 * One listener can track several transfers at once, told apart by url.
 */
interface ProgressListener {
    /**
     * 更新进度
     *
     * @param url           唯一识别码  一般为url
     * @param bytesRead     已经读取了多少字节
     * @param contentLength 总字节数
     * @param done          是否已经完成
     */
    fun update(url: String?, bytesRead: Long, contentLength: Long, done: Boolean)
}
