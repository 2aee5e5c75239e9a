// Stand-in for Capacitor's Android bridge (com.getcapacitor): only what MainActivity calls. See README.
package com.getcapacitor;

import android.webkit.WebView;

public class WebViewListener {
  public void onPageStarted(WebView webView) {}

  public void onPageCommitVisible(WebView webView, String url) {}

  public void onPageLoaded(WebView webView) {}
}
