/*
 * Wraps a CommonLiveData so that a lifecycle owner, which must also be an IMvvmView, can set
 * success, failure and exception handlers. By default, failures and exceptions show an error on
 * the view and hide loading. Call onFailure and onException before onSuccess or observe, since
 * onSuccess hands the blocks current at that moment to observerError.
 */
package solleto.com.shenzhi.solleto.mvvm.deals.actuator

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import solleto.com.shenzhi.solleto.mvvm.base.IMvvmView
import solleto.com.shenzhi.solleto.mvvm.deals.livedata.CommonLiveData

class ResponseActuator<R>(private val owner :LifecycleOwner ,private val liveData :CommonLiveData<R>) {
    /**
     * The cast throws ClassCastException when the owner does not implement IMvvmView.
     */
    private val mvvmView =owner as IMvvmView
   private var successBlock:(R?)->Unit ={}
   private var failureBlock:(String?)->Unit ={
       showFailure(it)
   }
    private  fun showException(throwable: Throwable){
        mvvmView.showNetError(throwable)
        mvvmView.hideLoading()
    }
    private fun showFailure(s:String?){
        mvvmView.showDataFail(s?:"")
        mvvmView.hideLoading()
    }
   private var exceptionBlock:(Exception)->Unit ={
       showException(it)
   }

    fun onException(block:(Exception)->Unit){
        exceptionBlock=block
    }

    fun onFailure(block:(String?)->Unit){
        failureBlock =block
    }
    fun onSuccess(block:(R?)->Unit){
        successBlock=block
        // Each call adds another observer. The wrapper reads successBlock on every emission, so it
        // always runs the latest success block.
        liveData.observerError(owner, Observer {
            successBlock(it)
        },failureBlock,exceptionBlock)
    }

    fun observe(block:(R?)->Unit) = onSuccess(block)
}
