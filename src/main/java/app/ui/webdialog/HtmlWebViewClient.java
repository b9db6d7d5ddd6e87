package app.ui.webdialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pubmatic.sdk.common.POBError;

/**
 * Client of an HtmlRenderer's web view, for one load: tells the listener once when the page has
 * finished, tells it of a failed page load as a render error, and asks it about every link the
 * page navigates to.
 */
public class HtmlWebViewClient extends WebViewClient {
    private final RendererListener listener;
    /**
     * Set on the first onPageFinished and never cleared, so one client serves one load.
     */
    private boolean pageFinished;

    /**
     * What the renderer hears from its web view.
     */
    public interface RendererListener {
        void onWebViewCreated(WebView view);

        void onRenderError(POBError error);

        /**
         * @return true when the listener took the link, so the web view does not load it itself.
         */
        boolean onUrlClicked(String clickUrl);
    }

    public HtmlWebViewClient(RendererListener listener) {
        this.listener = listener;
    }

    // The WebResourceRequest form of this call comes here too.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return this.listener.onUrlClicked(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // onPageFinished can fire more than once per load, for redirects or frames; only the first
        // reaches the listener.
        if (!this.pageFinished) {
            this.pageFinished = true;
            this.listener.onWebViewCreated(view);
        }
    }

    // Called for the main page only; the WebResourceError form of this call comes here for it too.
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Not tied to pageFinished, so an error can still be reported after onWebViewCreated.
        this.listener.onRenderError(new POBError(errorCode, description));
    }
}
