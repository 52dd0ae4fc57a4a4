/*
 * Shows a data-load failure message on the lesson screen, then closes that screen one second later
 * from its lifecycle scope.
 */
package solleto.com.shenzhi.solleto.content.classes

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataFailHandler(val p: PlayLessonActivity) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        p.showDataFail(p1?:"")
        p.lifecycleScope.launch {
            delay(1000)
            p.finish()
        }
    }
}
