/*
 * Gives a fragment delegate the same view-model injection as the activity delegate: in onCreated
 * it sets each BindViewModel field through ViewModelCreator and then calls the fragment's
 * dataObserver. Unlike the activity version, the inherited onCreated runs before injection, so the
 * base delegate cannot see the view models. onDestroyed clears the manager, fragment and interface
 * references after the inherited cleanup.
 */
package solleto.com.shenzhi.solleto.mvvm.delegate

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field
import solleto.com.shenzhi.solleto.inject.BindViewModel
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmFragment
import solleto.com.shenzhi.solleto.mvvm.common.ViewModelCreator

class MvvmFragmentDelegateImpl (fm: FragmentManager?, f: Fragment?) : FragmentDelegateImpl(fm, f),
    IMvvmFragment {

    private var fragmentManager2: FragmentManager? = fm
    private var fragment2: Fragment? = f
    /**
     * The fragment must implement IMvvmFragment, or this cast throws during construction.
     */
    private var iMvvmFragment: IMvvmFragment? = f as IMvvmFragment

    // Injects a view model into every public field of the fragment marked with BindViewModel
    private fun initViewModel() {
        fragment2?.run {
            val findClassFields = javaClass.fields
            val candidates = mutableListOf<Field>()
            findClassFields.forEach { if (it.isAnnotationPresent(BindViewModel::class.java)) candidates.add(it) }
            candidates.forEach { injectViewModel(it, this) }
        }
    }

    private fun injectViewModel(field: Field?, fragment: Fragment): Field? {
        return field?.apply {
            isAccessible = true
            set(fragment, ViewModelCreator.createForFragment(field, fragment))
        }
    }

    override fun onCreated(savedInstanceState: Bundle?) {
        super.onCreated(savedInstanceState)
        initViewModel()
        // Runs after injection, so observers can subscribe to the filled fields.
        iMvvmFragment?.dataObserver()
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onDestroyed() {
        super.onDestroyed()
        fragmentManager2 = null
        fragment2 = null
        iMvvmFragment = null
    }
}
