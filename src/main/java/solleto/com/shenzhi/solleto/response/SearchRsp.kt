/*
 * Splits search hits into five groups, course, book, answer, article and station, each a list plus
 * an Int total. Nothing in these types ties total to the list size, so a list of 10 items may sit
 * under a total of 57.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class SearchRsp(
    var course: Course = Course(),
    var book: Book = Book(),
    var answer: Answer = Answer(),
    var article: Article = Article(),
    var station: Station = Station()
) : Serializable {
    /**
     * Course reuses ClassesRsp.Item rather than a nested item type.
     */
    data class Course(var list: ArrayList<ClassesRsp.Item> = arrayListOf(), var total: Int = 0) : Serializable

    data class Book(var list: ArrayList<BookItem> = arrayListOf(), var total: Int = 0) : Serializable {
        data class BookItem(var id: Int = 0, var name: String = "", var icon: String = "", var price: String = "") : Serializable
    }

    data class Answer(var list: ArrayList<AnswerItem> = arrayListOf(), var total: Int = 0) : Serializable {
        data class AnswerItem(var id: Int = 0, var title: String = "", var genre_name: String = "") : Serializable
    }

    data class Article(var list: ArrayList<ArticleItem> = arrayListOf(), var total: Int = 0) : Serializable {
        data class ArticleItem(var id: Int = 0, var title: String = "", var create_time: String = "") : Serializable
    }

    data class Station(var list: ArrayList<StationItem> = arrayListOf(), var total: Int = 0) : Serializable {
        /**
         * StationItem repeats the PositionRsp.PositionItem fields it shares, with times as Long,
         * yet it is a separate type.
         */
        data class StationItem(
            var id: Int = 0, var title: String = "", var areaname: String = "", var position: String = "", var status: Int = 0,
            var institution_name: String = "", var main_name: String = "", var invite_num: Int = 0, var create_time: Long = 0, var update_time: Long = 0
        ) : Serializable
    }
}
