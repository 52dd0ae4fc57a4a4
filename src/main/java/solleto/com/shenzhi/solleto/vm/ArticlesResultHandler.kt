/*
 * Callable handler that stores an article response, null included, in the view model's articles
 * value.
 */
package solleto.com.shenzhi.solleto.vm

import solleto.com.shenzhi.solleto.response.ArticleRsp

class ArticlesResultHandler(private val viewModel: HomeViewModel) : (ArticleRsp?) -> Unit {
    override fun invoke(rsp: ArticleRsp?) {
        viewModel.articles.value = rsp
    }
}
