/*
 * Renders an HTML snippet in a JavaScript-enabled web view and reports page creation, render
 * errors and user clicks to a single listener. render wraps the snippet in a centered,
 * non-zoomable page and loads it with a fresh web-view client, which calls back into
 * onWebViewCreated, onRenderError and onUrlClicked. A touch listener sets the clicked flag, and
 * only a URL request that follows such a touch counts as a click. For a click, the listener is
 * told and the URL is opened through a helper built on first use. destroy tears all of this down
 * after a delay.
 */
package app.ui.webdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pubmatic.sdk.common.log.PMLog;

import java.util.Formatter;
import java.util.Locale;

@SuppressLint({"SetJavaScriptEnabled"})
public class HtmlRenderer implements HtmlWebViewClient.RendererListener {
    protected com.pubmatic.sdk.common.k.a listener;
    // The touch listener sets this on a down or up event, and tryHandleClick clears it. So each
    // touch lets at most one URL through as a click.
    protected boolean clicked;
    private com.pubmatic.sdk.common.utility.e_2 clickHelper;
    private HtmlWebViewClient webViewClient;
    protected ContentWebView webView;

    public HtmlRenderer(Context context) {
        setup(context);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setup(Context context) {
        this.webView = new ContentWebView(context);
        // Remote debugging of web contents is turned on only for debuggable app builds, and only
        // on API levels that have this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Content is loaded without using the cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setOnTouchListener(new WebViewTouchListener());
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void loadHtml(String content, String url) {
        // The client is installed before loading, so callbacks for this load reach this renderer.
        loadContent();
        this.webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
    }

    private boolean tryHandleClick(String url) {
        // Without a listener, or without a touch before it, the URL does not count as a click and
        // false is returned.
        if (this.listener == null || !this.clicked) {
            return false;
        }
        // The flag is cleared first, so a second URL request after the same touch returns false.
        this.clicked = false;
        this.listener.a(url);
        openUrl(url);
        return true;
    }

    @Override
    public void onWebViewCreated(WebView view) {
        if (this.listener != null) {
            this.listener.a(view);
        }
    }

    @Override
    public void onRenderError(com.pubmatic.sdk.common.POBError error) {
        if (this.listener != null) {
            this.listener.a(error);
        }
    }

    public void setListener(com.pubmatic.sdk.common.k.a listener) {
        this.listener = listener;
    }

    public void render(String creativeContent, String baseUrl) {
        Formatter formatter = new Formatter(Locale.getDefault());
        // The snippet is passed as a format argument, so percent signs inside it are copied as
        // text and not read as format codes. For example, render("<img src=a.png>", base) produces
        // a body holding <div align="center"><img src=a.png></div>, with zero body margin and
        // padding and user scaling off.
        formatter.format("<html><head><meta name=\"viewport\" content=\"user-scalable=0\"/><style>body{margin:0;padding:0;}</style></head><body><div align=\"center\">%s</div></body></html>", creativeContent);
        String html = formatter.toString();
        formatter.close();
        loadHtml(html, baseUrl);
    }

    @Override
    public boolean onUrlClicked(String clickUrl) {
        return tryHandleClick(clickUrl);
    }

    protected void openUrl(String url) {
        Context context = getWebView().getContext();
        // The helper is built on the first click and reused until releaseClickHelper drops it. Its
        // callbacks forward to the listener's b, c and a methods, and its error callback only
        // logs.
        if (this.clickHelper == null) {
            this.clickHelper = new com.pubmatic.sdk.common.utility.e_2(context, new com.pubmatic.sdk.common.utility.e_2.b_2() {
                @Override
                public void a(String url) {
                    HtmlRenderer.this.listener.b();
                }

                @Override
                public void b(String url) {
                    HtmlRenderer.this.listener.c();
                }

                @Override
                public void c(String error) {
                    PMLog.warn("PMHTMLRenderer", "Error opening url %s", error);
                }

                @Override
                public void d(String url) {
                    HtmlRenderer.this.listener.a();
                }
            });
        }
        this.clickHelper.a(url);
    }

    class WebViewTouchListener implements View.OnTouchListener {
        WebViewTouchListener() {
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                PMLog.debug("PMHTMLRenderer", "WebView clicked : Focus : " + view.hasFocus());
                // Only a visible and attached web view marks a click.
                if (view.getVisibility() == View.VISIBLE && view.isAttachedToWindow()) {
                    HtmlRenderer.this.clicked = true;
                }
            }
            // Returning false leaves the event unconsumed, so the web view still handles the touch
            // itself.
            return false;
        }
    }

    public ContentWebView getWebView() {
        return this.webView;
    }

    protected void releaseClickHelper() {
        if (this.clickHelper != null) {
            this.clickHelper.a();
        }
        this.clickHelper = null;
    }

    protected void loadContent() {
        // Each load gets a client of its own, which tells this renderer of the page, its errors
        // and the links it opens; destroy() takes it off again.
        this.webViewClient = new HtmlWebViewClient(this);
        this.webView.setWebViewClient(this.webViewClient);
    }

    public void destroy() {
        // Cleanup runs one second later on this thread's looper. It does its work only on the main
        // thread and only while a web view exists, then destroys the web view and drops the listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HtmlRenderer.this.webView != null && Looper.myLooper() == Looper.getMainLooper()) {
                    HtmlRenderer.this.releaseClickHelper();
                    HtmlRenderer.this.webViewClient = null;
                    // The client is removed before the blank-page load, so that load sends no
                    // callbacks into this renderer.
                    HtmlRenderer.this.webView.setWebViewClient(null);
                    HtmlRenderer.this.webView.loadUrl("about:blank");
                    HtmlRenderer.this.webView.stopLoading();
                    HtmlRenderer.this.webView.clearHistory();
                    HtmlRenderer.this.webView.destroy();
                    // Once webView is null, a later run of this cleanup does nothing, and
                    // getWebView returns null from then on.
                    HtmlRenderer.this.webView = null;
                    HtmlRenderer.this.listener = null;
                }
            }
        }, 1000);
    }
}
