/*
 * Fills the host activity's BindViewModel fields with view models from ViewModelCreator during
 * onCreate, then asks the host to register its observers through dataObserver. Injection runs
 * before the inherited onCreate, so the fields are set by the time the base delegate and
 * dataObserver run. onDestroy drops the held references.
 */
package solleto.com.shenzhi.solleto.mvvm.delegate

import android.app.Activity
import android.os.Bundle
import java.lang.reflect.Field
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmActivity
import solleto.com.shenzhi.solleto.mvvm.common.ViewModelCreator

class MvvmActivityDelegateImpl(activity: Activity?) : ActivityDelegateImpl(activity),IMvvmActivity {
    private var hostActivity: Activity? = activity
    /**
     * The constructor requires the activity to implement IMvvmActivity; if it does not, this cast
     * throws.
     */
    private var iMvvmActivity: IMvvmActivity? = activity as IMvvmActivity

    // Injects a view model into every public field of the host marked with BindViewModel
    private fun initViewModel() {
        hostActivity?.run {
            // javaClass.fields lists only public fields, inherited ones included, so private
            // annotated fields are skipped.
            val findClassFields = javaClass.fields
            val candidates = mutableListOf<Field>()
            findClassFields.forEach { if (it.isAnnotationPresent(BindViewModel::class.java)) candidates.add(it) }
            candidates.forEach { injectViewModel(it, this) }
        }
    }

    private fun injectViewModel(field: Field?, activity: Activity) {
        field?.apply {
            isAccessible = true
            set(activity, ViewModelCreator.createForActivity(field, activity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()
        super.onCreate(savedInstanceState)
        iMvvmActivity?.dataObserver()
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onDestroy() {
        super.onDestroy()
        hostActivity = null
        iMvvmActivity = null
    }
}
