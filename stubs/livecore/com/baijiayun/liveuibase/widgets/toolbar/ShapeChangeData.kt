// Stand-in for the live UI's drawing change (com.baijiayun.liveuibase.widgets.toolbar), not served.
package com.baijiayun.liveuibase.widgets.toolbar

import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.liveuibase.base.BaseUIConstant

data class ShapeChangeData(
    val selectSrc: BaseUIConstant.SelectSrc,
    val pptEditMode: LPConstants.PPTEditMode,
    val shapeType: LPConstants.ShapeType?
)
