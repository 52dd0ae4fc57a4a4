package solleto.com.shenzhi.solleto.cache

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import solleto.com.shenzhi.solleto.content.newexam.SaveExamBean

/**
 * An unfinished practice, keyed by (level, examId); level 0 is a current-affairs set.
 */
@Entity(tableName = "examCaches")
class ExamCache {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var level: Int = 0
    var examId: Int = 0
    var updateTime: Long = 0

    @Embedded
    var examCacheData: SaveExamBean = SaveExamBean()
}
