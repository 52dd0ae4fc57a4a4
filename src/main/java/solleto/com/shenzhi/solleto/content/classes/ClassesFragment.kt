/*
 * Configures the shared sub-category tab base for the course tab. It supplies a tag, its own event
 * name and the home tab's event name. page gives one list fragment for each sub-category id.
 */
package solleto.com.shenzhi.solleto.content.classes

import solleto.com.shenzhi.solleto.content.home.SubCateTabsFragment
import solleto.com.shenzhi.solleto.response.SubCateRsp

/** The course tab: a ClassesItemFragment page per chosen sub-category. */
class ClassesFragment : SubCateTabsFragment() {
    override val tabTag = "class"
    override val ownEvent = "tab_changed_from_class"
    override val otherEvent = "tab_changed_from_home"

    override fun page(subCate: SubCateRsp) = ClassesItemFragment.newInstance(subCate.id)
}
