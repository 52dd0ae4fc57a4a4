/*
 * Gets a BaseViewModel for a view field from ViewModelProvider, scoped to the given activity or
 * fragment's ViewModelStore, so the same owner gets the same instance back on later calls. Each
 * public entry point creates the model first and then passes it with the host, cast to its MVVM
 * view interface, to initSharedData.
 */
package solleto.com.shenzhi.solleto.mvvm.common

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.lang.reflect.Field
import solleto.com.shenzhi.solleto.mvvm.base.BaseViewModel
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmActivity
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmView

object ViewModelCreator {

    fun createForActivity(field: Field, activity: Activity): BaseViewModel<*> {
        // The activity must be both a FragmentActivity and an IMvvmActivity, or one of the two
        // casts throws ClassCastException.
        val viewModel = createViewModel(field, activity as FragmentActivity)
        initSharedData(activity as IMvvmActivity, viewModel)
        return viewModel
    }

    fun createForFragment(field: Field, fragment: Fragment): BaseViewModel<*> {
        val viewModel = createViewModel(field, fragment)
        initSharedData(fragment as IMvvmFragment, viewModel)
        return viewModel
    }

    private fun createViewModel(field: Field, owner: ViewModelStoreOwner): BaseViewModel<*> {
        // The field must be declared with a plain class type, because a parameterized declared
        // type gives a ParameterizedType here and this cast throws.
        val viewModelClass = field.genericType as Class<BaseViewModel<*>>
        return ViewModelProvider(owner).get(viewModelClass)
    }

    private fun initSharedData(view: IMvvmView, viewModel: BaseViewModel<*>) {
    }
}
