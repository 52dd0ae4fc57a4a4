/*
 * An activity that only supplies the card list layout to BaseActivity.
 */
package solleto.com.shenzhi.solleto.content.fenxiao

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

class CardListAty : BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_card_list
    }


}
