// Stand-in for the live UI's web page with a close bar (com.baijiayun.liveuibase.widgets.webview),
// not served: a WebView under a "关闭" bar that tells the listener.
package com.baijiayun.liveuibase.widgets.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ControllerWebView extends LinearLayout {
    public interface OnOptListener {
        void onClose();
    }

    private final WebView webView;
    private OnOptListener listener;

    public ControllerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });
        addView(close);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOptListener(OnOptListener listener) {
        this.listener = listener;
    }

    public void resetUrl(String url) {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }
}
