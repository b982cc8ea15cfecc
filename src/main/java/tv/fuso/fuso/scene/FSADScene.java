/*
 * Shows an ad inside a WebView and hands the ad's data to the page's script. Once the activity
 * exists, the WebView is set up with JavaScript, a progress hook, same-host link handling and the
 * fsAndroid bridge. onFire is then called with the ad given earlier through setAD. onFire loads
 * the ad page, or blanks it and clears the ad. LoadAD calls the page's fsMain.LoadAD with the ad's
 * URL as a quoted string and its fuso id. The WebView sits in a static field, so all instances
 * share the last one looked up.
 */
package tv.fuso.fuso.scene;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.webview.FSWebViewInterface;

@SuppressLint("SetJavaScriptEnabled")
public class FSADScene extends Fragment {
	
	View currentView;

	FusoMainActivity currentActivity;
	int stackLevel;
	
	/**
	 * Must be set through setAD before onActivityCreated; while it is null, onFire changes
	 * nothing.
	 */
	FSItem ad = null;
	
	static WebView webView;

	public static FSADScene newInstance(int tStackLevel) {
		FSADScene fragment = new FSADScene();
		Bundle args = new Bundle();
		args.putInt("stackLevel", tStackLevel);
		fragment.setArguments(args);
		return fragment;
	}
	
	public FSItem getAD() {
		return ad;
	}

	public void setAD(FSItem tAD) {
		this.ad = tAD;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stack level falls back to 1 when no arguments were set.
		stackLevel = (getArguments() != null) ? getArguments().getInt("stackLevel") : 1;
		currentActivity = (FusoMainActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.fsadscene, container, false);
		currentView.setFocusableInTouchMode(true);
		return currentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// Looked up in the activity's view tree, not in currentView, so the inflated layout must
		// already be attached.
		webView = (WebView)getActivity().findViewById(R.id.fsADWebView);
		webView.setFocusableInTouchMode(true);
	    
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
	    webView.setWebChromeClient(new WebChromeClient() {
	    	   public void onProgressChanged(WebView view, int progress) {

	    	     //Update the progress bar with page loading progress
	    		   currentActivity.setProgress(progress * 1000);
	    	   }
	    	  });
	 
	    webView.setWebViewClient(new WebViewClient() {
	    	public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {

	    		Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
	            }
	    	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("FUSO", "FSADScene - WebViewClient()");
                // only the ad page's own host stays here, beside the fsAndroid bridge; other links open in the browser
                String currentUrl = view.getUrl();
                String host = Uri.parse(url).getHost();
                // A null current URL or a link without a host never matches, so such links go to
                // an external viewer.
                if(currentUrl != null && host != null && host.equals(Uri.parse(currentUrl).getHost())){
                    return false;
                }
                // If no app can open the link, the failure is logged and dropped. The method still
                // returns true, so the WebView does not load the link itself.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.v("FUSO", "FSADScene - no activity for link");
                }
                return true;
            }
        });

	    webView.addJavascriptInterface(new FSWebViewInterface(currentActivity), "fsAndroid");

	    onFire(View.VISIBLE, ad);
	}

	/**
	 * Always returns true. A visible call loads the ad page; any other visibility clears the ad
	 * and loads about:blank.
	 */
	public boolean onFire(int tVisible, FSItem tAD){
		Log.d("FUSO", "onFire()");
		
		if(tAD != null){
			currentView.setVisibility(tVisible);
			if(tVisible == View.VISIBLE){
				webView.loadUrl("https://media-portal.example/app/tab/ad.html");
			} else {
				setAD(null);
				webView.loadUrl("about:blank");
			}
		}

		return true;
	}

	public void LoadAD(){
		if(getAD() != null){
	        // The fuso id is concatenated as is. The URL goes through toJsString so it stays a
	        // single string argument of the call.
	        webView.loadUrl("javascript:fsMain.LoadAD(" + toJsString(getAD().getUrl()) +", "+getAD().getFusoId()+")");
		}
	}

	/**
	 * Wraps the value in single quotes. Letters, digits and the listed URL punctuation are kept;
	 * every other char is written as backslash-u plus four hex digits. Example: a quote becomes
	 * backslash-u0027, so quotes, backslashes and spaces cannot end the literal. A null value
	 * becomes 'null'.
	 */
	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| ":/.-_?=&#,;~+!*@".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

}
