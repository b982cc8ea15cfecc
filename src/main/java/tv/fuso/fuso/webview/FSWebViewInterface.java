/*
 * Exposes methods that page JavaScript can call on a WebView: showing a toast, writing a verbose
 * log, and asking the bound activity's news-reader or ad scene to load. The activity reference is
 * shared state that the setter or the rebinding method can replace; scene loads are skipped while
 * it is null.
 */
package tv.fuso.fuso.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import tv.fuso.fuso.FusoMainActivity;

public class FSWebViewInterface{

    FusoMainActivity currentActivity;

    public FSWebViewInterface(FusoMainActivity tActivity)
    {
        this.currentActivity = tActivity;
    }

    // Rebinds this interface to another activity.
    void JavaScriptInterface(FusoMainActivity tActivity){
        this.currentActivity = tActivity;
    }


    /**
     * This annotation is the android.webkit import, which shadows this package's type of the same
     * name.
     */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(currentActivity, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void vLog(String text) {
        Log.v("FUSO WEB", text);
    }

    @JavascriptInterface
    public void LoadNews(){
        if (currentActivity != null)
            currentActivity.getFSNewsReaderScene().LoadNews();
    }

    @JavascriptInterface
    public void LoadAD(){
        if (currentActivity != null)
            currentActivity.getFSADScene().LoadAD();
    }

    // Does nothing.
    public void SwitchToAD(int tId) {
    }

    public FusoMainActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(FusoMainActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
