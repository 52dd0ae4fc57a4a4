/*
 * Activity-side helpers that hand a CommonLiveData and the implementing activity to a
 * ResponseActuator.
 */
package solleto.com.shenzhi.solleto.mvvm.base

import androidx.appcompat.app.AppCompatActivity
import solleto.com.shenzhi.solleto.mvvm.deals.actuator.ResponseActuator
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData

interface IMvvmActivity : IActivity, IMvvmView {

    /**
     * Empty by default; override it to register observers.
     */
    fun dataObserver() {

    }

    fun <R> quickObserve(liveData: CommonLiveData<R>, block: ResponseActuator<R>.() -> Unit) {
        // The implementer must be an AppCompatActivity, or this cast throws ClassCastException.
        block.invoke(ResponseActuator(this as AppCompatActivity, liveData))
    }

    fun <R> quickObserveSuccess(liveData: CommonLiveData<R>, successBlock: ((R?) -> Unit)) {
        ResponseActuator(this as AppCompatActivity, liveData).observe(
            successBlock
        )
    }
}
