/*
 * Shows one news item in a WebView, with previous/next buttons and a row of colour icons.
 * onActivityCreated binds the two FSPrevNextButton views to this reader and sets up the shared
 * static WebView with JavaScript, same-host link handling and the fsAndroid bridge. It then calls
 * onFire with the item given earlier through setNews. onFire loads the news page and, once per
 * onCreate, seeds the buttons with the item's neighbours. LoadNews passes the session id and item
 * id to the page and records the view with the server. onResume and onPause show and hide the
 * icons, and onDestroyView destroys the WebView.
 */
package tv.fuso.fuso.scene;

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
import tv.fuso.fuso.button.FSColorIconsBig;
import tv.fuso.fuso.button.FSPrevNextButton;
import tv.fuso.fuso.item.FSItem;
import tv.fuso.fuso.webview.FSWebViewInterface;

public class FSNewsReaderScene extends Fragment {

	View currentView;
	FusoMainActivity currentActivity;
	FSNewsReaderScene currentThis;
	FSColorIconsBig colorIcons;
    
	private FSPrevNextButton prevNews;
	private FSPrevNextButton nextNews;

	int stackLevel;
	/**
	 * Static, so every reader uses the one WebView looked up last; onDestroyView destroys it and
	 * clears the field.
	 */
	static WebView webView;

	private FSItem currentItem = null;
	/**
	 * Set in onCreate and cleared by the first visible onFire, so neighbour lookup runs once per
	 * created fragment, not on every reload.
	 */
	private boolean fisrtInit = true;

	public static FSNewsReaderScene newInstance(int tStackLevel) {
		FSNewsReaderScene fragment = new FSNewsReaderScene();
		Bundle args = new Bundle();
		args.putInt("stackLevel", tStackLevel);
		fragment.setArguments(args);
		return fragment;
	}

	public FSPrevNextButton getPrevNews() {
		return prevNews;
	}

	/**
	 * Links the button back to this reader; a null button only clears the field.
	 */
	public void setPrevNews(FSPrevNextButton prevNews) {
		this.prevNews = prevNews;
		if(this.prevNews != null){
			this.prevNews.setReader(this);
		}
	}

	public FSPrevNextButton getNextNews() {
		return nextNews;
	}

	public void setNextNews(FSPrevNextButton nextNews) {
		this.nextNews = nextNews;
		if(this.nextNews != null){
			this.nextNews.setReader(this);
		}
	}
	
	public FSItem getNews() {
		return getCurrentItem();
	}

	public void setNews(FSItem news) {
		this.setCurrentItem(news);
	}

	public FSItem getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(FSItem currentItem) {
		this.currentItem = currentItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reset here so a recreated fragment seeds the prev/next buttons again.
		fisrtInit = true;
		super.onCreate(savedInstanceState);
		stackLevel = (getArguments() != null) ? getArguments().getInt("stackLevel") : 1;
		currentThis = this;
		currentActivity = (FusoMainActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.fsnewsreaderscene, container, false);
		
		// Found through the fragment manager and may be null; every use checks for that.
		colorIcons = (FSColorIconsBig)getFragmentManager().findFragmentById(R.id.fsColorIcons);
		
	    currentView.setFocusableInTouchMode(true);
		return currentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	

	@Override
	public void onDestroy() {
		Log.v("FUSO FSNewsReaderScene", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		Log.v("FUSO FSNewsReaderScene", "onDestroyView()");
		if(webView != null){
			// After destroy, the static field is nulled so no reader keeps a destroyed WebView.
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.v("FUSO FSNewsReaderScene", "onHiddenChanged() - "+hidden);
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onPause() {
		Log.v("FUSO FSNewsReaderScene", "onPause()");
		super.onPause();
		if(colorIcons != null){
			colorIcons.Hide();
		}
	}

	@Override
	public void onResume() {
		Log.v("FUSO FSNewsReaderScene", "onResume()");
		super.onResume();
		if(colorIcons != null){
			// Each resume hides the three coloured icons and points the row at this reader before
			// showing it.
			colorIcons.HideRed();
			colorIcons.HideGreen();
			colorIcons.HideYellow();
			
			colorIcons.setParent(currentThis);

			colorIcons.Show();
		}
	}

	@Override
	public void onStart() {
		Log.v("FUSO FSNewsReaderScene", "onStart()");
		super.onStart();
	}


	@Override
	public void onStop() {
		Log.v("FUSO FSNewsReaderScene", "onStop()");
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		setPrevNews((FSPrevNextButton)getActivity().findViewById(R.id.fsNewsReaderPrevNews));
		setNextNews((FSPrevNextButton)getActivity().findViewById(R.id.fsNewsReaderNextNews));
		
		webView = (WebView)getActivity().findViewById(R.id.fsNewsReaderWebView);
		webView.setFocusableInTouchMode(true);
	    
	    WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
	    webView.setWebChromeClient(new WebChromeClient() {
	    	   // Progress runs from 0 to 100; times 100 it spans 0 to 10000, the activity's full
	    	   // progress range.
	    	   public void onProgressChanged(WebView view, int progress) {

	    	     //Update the progress bar with page loading progress
		    	    	 FusoMainActivity.fsMainActivity.setProgress(progress * 100);
	    	   }
	    	  });
	 
	    webView.setWebViewClient(new WebViewClient() {
	    	public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {

	    		Toast.makeText(getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
	    	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("FUSO", "FSNewsReader - WebViewClient()");
                String currentUrl = view.getUrl();
                String host = Uri.parse(url).getHost();
                // Same-host links stay in the WebView by returning false. A null current URL or a
                // link without a host counts as a different host.
                if(currentUrl != null && host != null && host.equals(Uri.parse(currentUrl).getHost())){
                    return false;
                }
                // Other links open through ACTION_VIEW. If nothing handles them, the failure is
                // logged, and returning true still keeps the WebView from loading them.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.v("FUSO", "FSNewsReader - no activity for link");
                }
                return true;
            }
        });

	    webView.addJavascriptInterface(new FSWebViewInterface(currentActivity), "fsAndroid");

	    onFire(View.VISIBLE, getCurrentItem());
	}

	/**
	 * Always returns true and does nothing for a null item. A visible call stores the item and
	 * loads the news page; any other visibility clears the stored item and loads about:blank.
	 */
	public boolean onFire(int tVisible, FSItem tNews){
		Log.d("FUSO", "onFire()");
		
		if(tNews != null){
			// set current news
			setNews(tNews);

			currentView.setVisibility(tVisible);
			if(tVisible == View.VISIBLE){
				webView.loadUrl("https://media-portal.example/app/tab/news.html");
				
				if(fisrtInit){
					if(getPrevNews() != null){
						// Each button's own filter chooses the neighbour. Example: prevNews gets
						// tNews.getPrev(prevNews.getFilter()) as its item.
						getPrevNews().setCurrentItem(tNews.getPrev(getPrevNews().getFilter()));
					}
					if(getNextNews() != null){
						getNextNews().setCurrentItem(tNews.getNext(getNextNews().getFilter()));
					}
					
					fisrtInit = false;
				}
			} else {
				// clear current news
				setNews(null);
				webView.loadUrl("about:blank");
			}
		}

		return true;
	}

	public void LoadNews(){
		if(getNews() != null){
			// The log line masks the session id, while the call below embeds it in single quotes.
			Log.v("FUSO", "javascript:fsMain.LoadNews(<session>,  "+getNews().getFusoId()+")");
	        // Needs an FSUser on the activity; the fuso id is concatenated unquoted after the
	        // session string.
	        webView.loadUrl("javascript:fsMain.LoadNews('"+currentActivity.getFSUser().getSessionId()+"',  "+getNews().getFusoId()+")");
	        // register the view with the server
			currentActivity.getFSServer().AddSendFeedView(getNews());
		}
	}
	
	/**
	 * With tIsSave true the red icon shows the delete label, otherwise the save label. Both use
	 * the same drawable.
	 */
	public void UpdateColorIcons(FSItem tItem, boolean tIsSave){
		if(colorIcons != null){
			if(tIsSave){
				colorIcons.setRed(R.drawable.cirb2, R.string.ci_del, 0);
			} else {
				colorIcons.setRed(R.drawable.cirb2, R.string.ci_save, 0);
			}
		}
	}
}
