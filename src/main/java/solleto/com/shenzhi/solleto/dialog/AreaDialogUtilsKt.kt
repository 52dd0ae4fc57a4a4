/*
 * Holds a private file-level helper whose parameters mirror the selection state AddressDialog
 * stores per click.
 */
package solleto.com.shenzhi.solleto.dialog

import android.view.View
import solleto.com.shenzhi.solleto.widget.adressselectorlib.AddressAreaSelector

private fun loadAreaList(parentId: Int, tabs: ArrayList<AddressAreaSelector.Tab>?, clickedView: View?, line: AddressAreaSelector.Line?, tabPosition: Int) {
}
