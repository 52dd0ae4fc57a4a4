/*
 * Room DAO for two local cache tables: exam rows in examCaches, split by whether level is zero,
 * and paper rows in paperCaches, looked up by paperId and type together. The single-row lookups
 * return null when nothing matches, so callers can choose between insert and update, and Room's
 * update and delete match rows by the entity's primary key.
 */
package solleto.com.shenzhi.solleto.cache

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ExamDao {

    /**
     * Only level 0 rows; the next query takes every other level, and both put the newest
     * updateTime first.
     */
    @Query("select * from examCaches where level = 0 ORDER BY updateTime DESC")
    suspend fun getAllCacheAffairsExam(): List<ExamCache>?

    @Query("select * from examCaches where level != 0 ORDER BY updateTime DESC")
    suspend fun getAllCacheSpecialExam():List<ExamCache>?

    @Query("select * from examCaches where level = :level and examId=:examId")
    suspend fun getCacheExam(level:Int,examId:Int):ExamCache?

    @Insert
    suspend fun insertCacheExam(examCache: ExamCache)

    @Delete
    suspend fun deleteCacheExam(examCache: ExamCache)

    @Update
    suspend fun updateCacheExam(examCache: ExamCache)

    /**
     * Both paperId and type must match, so one paperId can have a separate cached row for each
     * type.
     */
    @Query("select * from paperCaches where paperId=:paperId and type=:type")
    suspend fun getCachePaper(paperId:Int,type:Int):PaperCache?

    @Update
    suspend fun updateCachePaper(paperCache: PaperCache)

    @Insert
    suspend fun insertCachePaper(paperCache: PaperCache)

    @Delete
    suspend fun deleteCachePaper(paperCache: PaperCache)

}
