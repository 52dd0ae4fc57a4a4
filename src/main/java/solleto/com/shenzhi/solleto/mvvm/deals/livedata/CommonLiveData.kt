/*
 * Pairs a value LiveData with side channels for error messages and exceptions, so one owner can
 * observe success, failure and exceptions together.
 */
package solleto.com.shenzhi.solleto.mvvm.deals.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class CommonLiveData<T> : MutableLiveData<T>() {
    val errorLiveData = MutableLiveData<String>()
    val exceptionLiveData = MutableLiveData<Exception>()

    fun observerError(
        owner: LifecycleOwner, observer: Observer<in T>,
        failure: (message: String?) -> Unit,
        exception: (e: Exception) -> Unit
    ) {
        // The error and exception observers are new lambda wrappers each time, so a repeat call
        // registers the failure and exception callbacks again.
        super.observe(owner, observer)
        errorLiveData.observe(owner) {
            failure.invoke(it)
        }
        exceptionLiveData.observe(owner) {
            exception.invoke(it)
        }
    }
}
