/*
 * Base ViewModel that builds its repository of type T on first access, by reflection. superLaunch
 * hands a RequestActuator, bound to viewModelScope and the given live data, to the caller's block.
 */
package solleto.com.shenzhi.solleto.mvvm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import solleto.com.shenzhi.solleto.mvvm.common.GenericTypeResolver
import solleto.com.shenzhi.solleto.mvvm.deals.actuator.RequestActuator
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData

/**
 * ViewModel的基类：根据泛型参数自动创建仓库对象。
 */
abstract class BaseViewModel<T> : ViewModel() {
    val repository: T by lazy {
        GenericTypeResolver.getSuperTypeArgument<T>(this).newInstance()
    }

    fun <R> superLaunch(liveData: CommonLiveData<R>,block: RequestActuator<R>.() -> Unit) {
        // viewModelScope is cancelled when the ViewModel is cleared.
        val actuator = RequestActuator(viewModelScope, liveData)
        block(actuator)
    }
}
