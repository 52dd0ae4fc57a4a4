/*
 * A Room row for a paper's progress. It is separate from the exam table.
 */
package solleto.com.shenzhi.solleto.cache

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import solleto.com.shenzhi.solleto.content.newexam.SaveExamBean

/**
 * An unfinished paper, keyed by (paperId, type).
 */
@Entity(tableName = "paperCaches")
class PaperCache {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var paperId: Int = 0
    var type: Int = 0

    /**
     * Embedded, so SaveExamBean's fields are stored as columns of this table.
     */
    @Embedded
    var examCacheData: SaveExamBean = SaveExamBean()
}
