/*
 * A WebView set up to run page scripts and fit HTML content to its width, without scroll bars.
 */
package solleto.com.shenzhi.solleto.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** WebView for question analyses and descriptions (HTML through utils' WebView.loadHtmlData). */
@SuppressLint("SetJavaScriptEnabled")
class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        // Without a wide viewport, the page is laid out at the view's own width.
        settings.useWideViewPort = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
    }
}
