/*
 * Room converters that store a page list in one column as Gson JSON text and rebuild it when read.
 */
package solleto.com.shenzhi.solleto.cache

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import solleto.com.shenzhi.solleto.content.newexam.ExamBean

/**
 * Room converter: a page list is stored as its JSON text.
 */
object TypeCover {
    @TypeConverter
    fun listToS(list: ArrayList<ExamBean>?): String? = list?.let { Gson().toJson(it) }

    /**
     * Null or empty text, or JSON null, reads back as an empty list and never as null.
     */
    @TypeConverter
    fun stringToL(s: String?): ArrayList<ExamBean> =
        if (s.isNullOrEmpty()) arrayListOf()
        else Gson().fromJson(s, object : TypeToken<ArrayList<ExamBean>>() {}.type) ?: arrayListOf()
}
