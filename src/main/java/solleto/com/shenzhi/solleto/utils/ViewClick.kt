/*
 * Debounces clicks. setOnClick runs its block only when at least 500 ms have passed since the last
 * accepted click. That time is shared by every view using it.
 */
package solleto.com.shenzhi.solleto.utils

import android.view.View

private var clickDelay = 500L // 延时时长

private var clickLastTime = 0L  // 记录上次执行点击的时间

private fun clickEnable(): Boolean {
  var flag = false
  val currentClickTime = System.currentTimeMillis()
  if (currentClickTime - clickLastTime >= clickDelay) {
    flag = true
    clickLastTime = currentClickTime
  }
  return flag
}

infix fun View.setOnClick(block: (View) -> Unit) {
  setOnClickListener { if (clickEnable()) block(this) }
}
