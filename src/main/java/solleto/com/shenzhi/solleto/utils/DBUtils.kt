package solleto.com.shenzhi.solleto.utils

import androidx.room.Room

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.cache.ExamDao
import solleto.com.shenzhi.solleto.cache.MyDataBase

object DBUtils {
    private var cachedDatabase: MyDataBase? = null
    /**
     * 基于全局 application 的 applicationContext 建立 examCaches 数据库并返回其 ExamDao
     */
    @Synchronized
    fun getExamDao(): ExamDao {
        // Throws if the global application has not been set.
        val applicationContext = BaseApplication.getApplication()!!.applicationContext
        // The database instance is built once and reused. A schema version change drops the stored data
        // instead of migrating it.
        val database = cachedDatabase ?: Room.databaseBuilder(applicationContext, MyDataBase::class.java, "examCaches")
                .fallbackToDestructiveMigration().build().also { cachedDatabase = it }
        return database.examDao
    }

}
