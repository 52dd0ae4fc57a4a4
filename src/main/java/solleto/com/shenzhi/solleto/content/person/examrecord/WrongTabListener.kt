package solleto.com.shenzhi.solleto.content.person.examrecord

import com.google.android.material.tabs.TabLayout

/** A tab of the chosen category's sub-categories: loads the wrong-question records of that sub. */
class WrongTabListener(val act: MyExamRecordAty) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val child = act.curCate.children.getOrNull(tab?.position ?: 0) ?: return
        act.mainId = child.main_id
        act.viceId = child.vice_id
        act.vModel.loadExamRecords(act.mainId, act.viceId)
        act.showLoading()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
