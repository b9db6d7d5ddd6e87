// Stand-in for the PubMatic SDK's renderer listener, not the SDK. A renderer tells it:
// a(WebView) the content is shown, a(POBError) rendering failed, a(String) a touched link is being
// opened, b() / c() an in-app browser opened / closed, a() the app is being left for the link.
package com.pubmatic.sdk.common.k;

import android.webkit.WebView;

import com.pubmatic.sdk.common.POBError;

public interface a {
    void a(WebView view);

    void a(POBError error);

    void a(String url);

    void a();

    void b();

    void c();
}
