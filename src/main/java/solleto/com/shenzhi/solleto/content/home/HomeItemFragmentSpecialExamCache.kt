/*
 * Marks which piece, chapter or sub item in the fragment's pieceList holds the latest cached
 * special exam. It reads the cached special exams from the exam DAO and uses only the first
 * record's level and examId. The level sets how deep to search: 1 checks pieces, 2 checks chapters
 * and 3 checks subs. A match also flags its parents with that level and the matched id. Once the
 * flags are set, the adapter is refreshed on the UI thread.
 */
package solleto.com.shenzhi.solleto.content.home

import android.widget.TextView
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.DBUtils

/**
 * Desc: 套題／練習題（科目）緩存標記
 */



internal suspend fun HomeItemFragment.applySpecialExamCache() {
    val dao = DBUtils.getExamDao()
    val allCacheSpecialExam = dao.getAllCacheSpecialExam()
    // A null or empty result leaves every flag untouched and skips the adapter refresh.
    if (!allCacheSpecialExam.isNullOrEmpty()) {
        // Only the first cached record counts; any further records are ignored.
        val level = allCacheSpecialExam[0].level
        val examId = allCacheSpecialExam[0].examId
        when (level) {
            // The cached exam is a piece
            1 -> {
                pieceList.forEach {
                    // Only the piece whose id equals examId is flagged, but lastCacheLevel becomes
                    // 1 on every piece.
                    it.isLastCache = it.id == examId
                    it.lastCacheLevel = 1
                }
            }
            // The cached exam is a chapter of a piece
            2 -> {
                pieceList.forEach { piece ->

                    piece.isLastCache = false

                    piece.chapter.forEach { chapter ->
                        if (examId == chapter.id) {
                            chapter.isLastCache=true
                            chapter.lastCacheLevel=2
                            piece.isLastCache=true
                            piece.lastCacheLevel=2
                            piece.lastCacheChapterId=examId
                        }else{
                            chapter.isLastCache=false
                        }

                    }
                }
            }
            // The cached exam is a sub item of a chapter
            3 -> {
                pieceList.forEach { piece ->
                    piece.isLastCache = false
                    piece.chapter.forEach { chapter ->
                        chapter.isLastCache = false
                        chapter.sub?.forEach { sub ->
                            if (examId == sub.id) {
                                sub.isLastCache=true
                                piece.isLastCache=true
                                chapter.isLastCache=true
                                chapter.lastCacheLevel=3
                                chapter.lastCacheSubId=examId
                                piece.lastCacheLevel=3
                                piece.lastCacheSubId=examId
                            }else{
                                sub.isLastCache=false
                            }

                        }
                    }
                }

            }
        }
        val textView = view!!.findViewById<TextView>(R.id.tv_special_exercise)
        // post queues the refresh on the main thread, where adapter changes must run; a level
        // outside 1 to 3 still triggers it.
        textView.post {
            pieceAdapter?.notifyDataSetChanged()
        }
    }
}
