/*
 * A Room database for the exam and paper cache tables, with the list columns converted by
 * TypeCover.
 */
package solleto.com.shenzhi.solleto.cache

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [ExamCache::class, PaperCache::class], version = 1)
@TypeConverters(TypeCover::class)
abstract class MyDataBase : RoomDatabase() {
    abstract val examDao: ExamDao
}
