package solleto.com.shenzhi.solleto.vm

import org.json.JSONObject
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData
import solleto.com.shenzhi.solleto.repository.HomeRepository
import solleto.com.shenzhi.solleto.response.ArticleDetailRsp
import solleto.com.shenzhi.solleto.response.ArticleRsp
import solleto.com.shenzhi.solleto.response.CateRsp
import solleto.com.shenzhi.solleto.response.ChapterRsp
import solleto.com.shenzhi.solleto.response.CityRsp
import solleto.com.shenzhi.solleto.response.HomeRsp
import solleto.com.shenzhi.solleto.response.PieceRsp
import solleto.com.shenzhi.solleto.response.PositionDetailRsp
import solleto.com.shenzhi.solleto.response.PositionRsp
import solleto.com.shenzhi.solleto.response.ShareDetailRsp
import solleto.com.shenzhi.solleto.response.SubCateRsp
import solleto.com.shenzhi.solleto.response.SubjectDetailRsp
import solleto.com.shenzhi.solleto.utils.NetUtils

/**
 * Home tab data: the page of a sub-category, its practice tree, cities and categories, subject
 * detail. The requests and setters live in this package's helper files (HomeCateBannerRequest,
 * GetPieceDataRequest, CityRequest ...); this class holds their LiveData and joins them.
 */
class HomeViewModel : BaseViewModel<HomeRepository>() {
    val homeCateBannerLiveData = CommonLiveData<HomeRsp>()
    val pieceData = CommonLiveData<ArrayList<PieceRsp>>()
    val chapters = CommonLiveData<ArrayList<ChapterRsp>>()
    val articles = CommonLiveData<ArticleRsp>()
    val cities = CommonLiveData<CityRsp>()
    val mainCates = CommonLiveData<ArrayList<CateRsp>>()
    val viceCateData = CommonLiveData<ArrayList<SubCateRsp>>()
    val subjectDetailResult = CommonLiveData<SubjectDetailRsp>()
    val positions = CommonLiveData<PositionRsp>()
    val articleDetailData = CommonLiveData<ArticleDetailRsp>()
    val shareDetailData = CommonLiveData<ShareDetailRsp>()
    val positionDetailData = CommonLiveData<PositionDetailRsp>()

    /** The page of one sub-category: banner, icons, mocks, gauges, subjects. */
    fun loadHomeData(cityId: Int, cateId: Int, subId: Int) {
        val json = JSONObject().put("city_id", cityId).put("main_id", cateId).put("cate_id", subId)
        superLaunch(homeCateBannerLiveData) {
            request { requestHomeCateBanner(NetUtils.toBody(json)) }
            setSuccessBlock(homeCateBannerConsumer())
        }
    }

    /** The special-practice tree of a sub-category, of one genre when given. */
    fun loadPieceList(cityId: Int, cateId: Int, subId: Int, genreId: Int? = null) {
        val json = JSONObject().put("city_id", cityId).put("main_id", cateId).put("cate_id", subId)
        if (genreId != null) json.put("genre", genreId)
        superLaunch(pieceData) {
            request { getPieceDataRequest(NetUtils.toBody(json)) }
            setSuccessBlock(getPieceDataSetter())
        }
    }

    /** Articles of a type for the given main categories (a comma list), shown when the tree is empty. */
    fun loadArticleList(page: Int, cityId: Int, mainIds: String, type: Int) {
        val json = JSONObject().put("type", type).put("city_id", cityId).put("main_id", mainIds)
            .put("page", page).put("limit", 10)
        superLaunch(articles) {
            request { requestArticles(this@HomeViewModel, NetUtils.toBody(json)) }
            setSuccessBlock(ArticlesResultHandler(this@HomeViewModel))
        }
    }

    fun getCityList() {
        superLaunch(cities) {
            request { requestCities(this@HomeViewModel, NetUtils.toBody(JSONObject())) }
            setSuccessBlock(CityHandler(this@HomeViewModel))
        }
    }

    fun getMainCateList(cityId: Int) {
        val json = JSONObject().put("city_id", cityId)
        superLaunch(mainCates) {
            request { requestMainCate(this@HomeViewModel, NetUtils.toBody(json)) }
            setSuccessBlock(MainCateHandler(this@HomeViewModel))
        }
    }

    fun getSubCateList(cityId: Int, cateId: Int) {
        val json = JSONObject().put("city_id", cityId).put("cate_id", cateId)
        superLaunch(viceCateData) {
            request { getViceCateRequest(NetUtils.toBody(json)) }
            setSuccessBlock(getViceCateSetter())
        }
    }

    fun requestSubjectDetail(id: String) {
        superLaunch(subjectDetailResult) {
            request { getSubjectDetailRequest(JSONObject().put("id", id)) }
        }
    }

    /** Found tab: articles (type 1, 3, 4, 5) or positions (type 2) of a city and main categories, paged by 10; status and order only when chosen. */
    private fun foundBody(type: Int, cityId: Int, mainIds: String, page: Int, status: Int?, order: String?) =
        NetUtils.toBody(JSONObject().put("type", type).put("city_id", cityId).put("main_id", mainIds)
            .put("page", page).put("limit", 10).put("status", status).put("order", order))

    fun requestArticles(type: Int, cityId: Int, mainIds: String, page: Int, status: Int?, order: String?) {
        val body = foundBody(type, cityId, mainIds, page, status, order)
        superLaunch(articles) { request { repository.getArticles(body) } }
    }

    fun requestPositions(type: Int, cityId: Int, mainIds: String, page: Int, status: Int?, order: String?) {
        val body = foundBody(type, cityId, mainIds, page, status, order)
        superLaunch(positions) { request { repository.getPositions(body) } }
    }

    /** An article's detail with one page (10) of its positions. */
    fun loadArticleDetail(id: String, page: Int) = articleDetail(JSONObject().put("id", id).put("page", page))

    /** The same detail with the positions whose unit (type 1) or major (type 2) holds the keyword. */
    fun searchPosition(id: String, page: Int, type: Int, keyword: String) =
        articleDetail(JSONObject().put("id", id).put("page", page).put("search_type", type).put("keyword", keyword))

    private fun articleDetail(json: JSONObject) {
        superLaunch(articleDetailData) { request { requestArticleDetail(this@HomeViewModel, json) } }
    }

    /** One position of an article (PositionDetailActivity). */
    fun requestPositionDetail(id: String) {
        superLaunch(positionDetailData) { request { getPositionDetailRequest(JSONObject().put("id", id)) } }
    }

    /** The share link of a found-tab article. */
    fun getShareDetail(type: Int, shopType: Int, id: String) {
        val json = JSONObject().put("type", type).put("shop_type", shopType).put("id", id)
        superLaunch(shareDetailData) { request { getShareDetailDataRequest(json) } }
    }
}
