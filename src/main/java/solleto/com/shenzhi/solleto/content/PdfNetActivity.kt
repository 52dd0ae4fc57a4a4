/*
 * Shows a PDF from a "url" extra by loading an HTML viewer bundled in app assets into a WebView
 * and passing it the encoded url as a query parameter. initView configures the WebView settings
 * and clients before initData loads the page. A progress bar follows the load and is hidden when a
 * page finishes. Back presses step through WebView history before closing the screen.
 */
package solleto.com.shenzhi.solleto.content

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.telnovel.ktwing.ext.gone
import kotlinx.android.synthetic.main.activity_pdf_net.*
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.mvvm.base.BaseActivity

class PdfNetActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_pdf_net

    override fun initData() {
        // A missing extra becomes an empty string, so the viewer still loads with an empty url
        // parameter.
        val url = intent.getStringExtra("url") ?: ""
        // Uri.encode escapes characters such as "&" and "?", so a url with its own query stays a
        // single parameter; name is always the fixed value "123".
        pdf_web.loadUrl("file:///android_asset/readPdf/index/index.html?url=" + Uri.encode(url) + "&name=" + "123")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        val settings = pdf_web.settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true//将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings.allowFileAccess = true //设置可以访问文件
        settings.allowFileAccessFromFileURLs = true //设置允许通过file url加载的Javascript读取其他的本地文件
        settings.allowUniversalAccessFromFileURLs = true //允许通过file url加载的Javascript可以访问其他的源,包括其他的文件和http,https等其他的源
        settings.savePassword = false
        settings.builtInZoomControls = true
        // 提高渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE// 关闭webview中缓存
        settings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        settings.loadsImagesAutomatically = true // 支持自动加载图片
        settings.defaultTextEncodingName = "utf-8"//设置编码格式
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true) // 启用地理定位

        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        pdf_web.setBackgroundColor(0)
        pdf_web.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY// 滚动条风格
        pdf_web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Nothing shows the bar again, so after the first finished page later navigations
                // run without progress display.
                pb_web.gone()
            }
        }
        pdf_web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // newProgress runs from 0 to 100 and is written straight into the bar.
                pb_web.progress = newProgress
            }
        }
    }

    override fun onBackPressed() {
        if (pdf_web.canGoBack()) {
            pdf_web.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
