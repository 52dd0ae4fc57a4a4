/*
 * A fun interface, so callers can pass a Kotlin lambda that receives the tapped area item in
 * AddressAreaSelector, with its tabs and line.
 */
package solleto.com.shenzhi.solleto.widget.adressselectorlib

import android.view.View
import solleto.com.shenzhi.solleto.response.ProvinceOrAreaRsp

fun interface OnAreaItemClickListener {
    fun onItemClick(
        addressAreaSelector: ArrayList<AddressAreaSelector.Tab>,
        view: View,
        line: AddressAreaSelector.Line,
        areaContent: ProvinceOrAreaRsp,
        tabCount: Int,
        from_area_posi: Int
    )
}
