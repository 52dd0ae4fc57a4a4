/*
 * Runs block on the main dispatcher and passes any Exception, including cancellation, to error;
 * with no callback the exception is swallowed.
 */
package solleto.com.shenzhi.solleto.mvvm.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.launchUI(block: suspend CoroutineScope.() -> Unit,error:((Exception)->Unit)?=null) : Job =
    launch(Dispatchers.Main) {
        try {

            block()
        }catch (e:Exception){
           error?.invoke(e)
        }


    }
