/*
 * Holds everything one home response lists: banners, models, mock_list entries, a nested GaugeRsp
 * and subjects. Banner, Model and Subject each carry an android_activity with a Param, so all
 * three share one link shape.
 */
package solleto.com.shenzhi.solleto.response

import java.io.Serializable

data class HomeRsp(
    var banner: ArrayList<Banner> = arrayListOf(),
    var model: ArrayList<Model> = arrayListOf(),
    var mock_list: ArrayList<MockRsp> = arrayListOf(),
    var gauge_list: GaugeRsp = GaugeRsp(),
    var subject: ArrayList<Subject> = arrayListOf()
) : Serializable {
    /** The extras of an android_activity link: each field becomes an extra of the same name. */
    data class Param(var cateId: Int = 0, var route: String = "") : Serializable

    /**
     * Banner and Model both carry route and login codes next to their android_activity link.
     */
    data class Banner(
        var id: Int = 0,
        var banner: String = "",
        var icon: String = "",
        var image: String = "",
        var name: String = "",
        var route: String = "",
        var login: Int = 0,
        var android_activity: String = "",
        var android_param: Param = Param()
    ) : Serializable

    data class Model(
        var id: Int = 0,
        var name: String = "",
        var icon: String = "",
        var route: String = "",
        var login: Int = 0,
        var android_activity: String = "",
        var android_param: Param = Param()
    ) : Serializable

    /**
     * Unlike Banner and Model, Subject has link_url and no route or login field, so code handling
     * all three cannot rely on those.
     */
    data class Subject(
        var id: Int = 0,
        var name: String = "",
        var icon: String = "",
        var link_url: String = "",
        var android_activity: String = "",
        var android_param: Param = Param()
    ) : Serializable
}
