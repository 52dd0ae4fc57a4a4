package solleto.com.shenzhi.solleto.content.home

import solleto.com.shenzhi.solleto.response.SubCateRsp

/** The home tab: a HomeItemFragment page per chosen sub-category. */
class HomeFragment : SubCateTabsFragment() {
    override val tabTag = "home"
    override val ownEvent = "tab_changed_from_home"
    override val otherEvent = "tab_changed_from_class"

    override fun page(subCate: SubCateRsp) = HomeItemFragment.newInstance(subCate)
}
