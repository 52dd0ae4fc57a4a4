package solleto.com.shenzhi.solleto.mvvm.base

import androidx.fragment.app.Fragment
import solleto.com.shenzhi.solleto.mvvm.deals.actuator.ResponseActuator
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData

/**
 * Fragment-side helpers that hand a CommonLiveData and the implementing fragment to a
 * ResponseActuator.
 */
interface IMvvmFragment : IFragment, IMvvmView {

    /**
     * Empty by default; override it to register observers.
     */
    fun dataObserver() {

    }

    fun <R> quickObserve(liveData: CommonLiveData<R>, block: ResponseActuator<R>.() -> Unit) {
        // The implementer must be a Fragment, or this cast throws ClassCastException.
        block.invoke(ResponseActuator(this as Fragment, liveData))
    }

    fun <R> quickObserveSuccess(liveData: CommonLiveData<R>, successBlock: ((R?) -> Unit)) {
        ResponseActuator(this as Fragment, liveData).observe(
            successBlock
        )
    }
}
