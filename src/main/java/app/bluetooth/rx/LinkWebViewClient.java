/*
 * A WebView client that keeps link taps inside the same WebView by loading the URL itself and
 * returning true. The default branch and mode 0 do the same thing, so mode does not change the
 * result.
 */
package app.bluetooth.rx;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class LinkWebViewClient extends WebViewClient {
  public final int mode;

  public LinkWebViewClient(int mode) {
    super();
    this.mode = mode;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    switch (this.mode) {
      default:
        view.loadUrl(url);
        break;
      case 0:
        view.loadUrl(url);
    }
    return true;
  }
}
