// Stand-in for im.delight.android.webview's AdvancedWebView: the app uses it as a plain WebView.
package im.delight.android.webview;

import android.content.Context;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }
}
