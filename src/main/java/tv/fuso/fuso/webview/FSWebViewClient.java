/*
 * Logs each URL a page tries to open, then lets the WebView load it itself.
 */
package tv.fuso.fuso.webview;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FSWebViewClient extends WebViewClient {

    Context context;

    public FSWebViewClient(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Log.i("RELOAD.............",url);
        // Returning false hands loading back to the WebView, so navigation continues in place.
        return false;
    }


}
