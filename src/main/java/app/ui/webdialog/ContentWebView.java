package app.ui.webdialog;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view an HtmlRenderer shows its HTML content in. HtmlRenderer sets it up (settings, touch
 * listener, client) and loads it.
 */
public class ContentWebView extends WebView {

    /**
     * Only this constructor exists, so layout XML cannot inflate this view.
     */
    public ContentWebView(Context context) {
        super(context);
    }
}
