package solleto.com.shenzhi.solleto.utils

import androidx.room.Room

import solleto.com.shenzhi.solleto.BaseApplication
import solleto.com.shenzhi.solleto.cache.ExamDao
import solleto.com.shenzhi.solleto.cache.MyDataBase

object DBUtils {
    /**
     * 基于全局 application 的 applicationContext 建立 examCaches 数据库并返回其 ExamDao
     */
    fun getExamDao(): ExamDao {
        // Throws if the global application has not been set.
        val applicationContext = BaseApplication.getApplication()!!.applicationContext
        // Each call builds a new database instance. A schema version change drops the stored data
        // instead of migrating it.
        val database = Room.databaseBuilder(applicationContext, MyDataBase::class.java, "examCaches")
                .fallbackToDestructiveMigration().build()
        return database.examDao
    }

}
