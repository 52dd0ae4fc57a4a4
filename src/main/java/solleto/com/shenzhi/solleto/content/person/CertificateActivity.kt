/*
 * Displays the company certificate layout, with no view model, observers or data loading.
 */
package solleto.com.shenzhi.solleto.content.person

import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

class CertificateActivity : BaseActivity(){

    override fun getLayoutId()= R.layout.activity_company_certificate

}
