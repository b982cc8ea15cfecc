/*
 * Search input fragment that turns a submitted query into a search column on the main grid. When
 * the editor action fires, the current type picks which query fields are sent. The grid's first
 * column is then rebuilt from an FSColumnData, the keyboard is hidden and the activity's back
 * action closes the search. setType can change the type before a query is submitted.
 */
package tv.fuso.fuso.popup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.grid.FSGrid;
import tv.fuso.fuso.type.FSColumnData;

public class FSSearch extends Fragment {

	public int index = 0;
	EditText editText;
	/**
	 * Only the first letter matters. "a..." sends an artist query and "r..." sends a text query
	 * under that type. Anything else is reset to "v".
	 */
	String type = "v";

	public static FSSearch newInstance(int tIndex) {
		FSSearch returnMenu = new FSSearch();
		Bundle args = new Bundle();
		args.putInt("index", tIndex);
		returnMenu.setArguments(args);
		return returnMenu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			index = args.getInt("index", index);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.fssearch, container, false);
		
		editText = (EditText)currentView.findViewById(R.id.searchEditText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            // A null event comes from an IME action rather than a key. ACTION_UP key events
	            // fall through and return false. Every ACTION_DOWN returns true, even when it is
	            // not Enter.
	            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
	                // Submits on an IME action with id 3 or an Enter key press. Other ACTION_DOWN
	                // keys are consumed without searching.
	                if (event == null || actionId == 3 || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

	                	String returnString = v.getText().toString();

	                	FSGrid tmpGrid = (FSGrid)getActivity().getFragmentManager().findFragmentById(R.id.mainGrid);

	                	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	                	// Example: type "radio" takes the text branch and stays "radio", while
	                	// type "x" is rewritten to "v".
	                	if(type.startsWith("a")){
	                		nameValuePairs.add(new BasicNameValuePair("query[artist]", returnString));
	                		// Song and album are sent empty, so only the artist restricts the
	                		// search.
	                		nameValuePairs.add(new BasicNameValuePair("query[song]", ""));
	                		nameValuePairs.add(new BasicNameValuePair("query[album]", ""));
	                	} else if(type.startsWith("r")){
	                		nameValuePairs.add(new BasicNameValuePair("query[text]", returnString));
	                	} else {
	                		type = "v";
	                		nameValuePairs.add(new BasicNameValuePair("query[text]", returnString));
	                	}

	                	// Replaces the column at index 0, so each new search overwrites the
	                	// previous results column.
	                	tmpGrid.RefreshColumnAt(new FSColumnData(
	        					"SearchPodcast",
	        					type,
	        					FusoMainActivity.fsMainActivity.getResources().getString(R.string.titleSearch),
	        					0, 
	        					nameValuePairs
	        					), 0);
	                	
	                	// Hide keyboard
	    	       	 	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	       	 	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

	    		       	// Closes this search fragment once the column has been replaced.
	    		       	getActivity().onBackPressed();
	                }
	                return true;
	            }
	            return false;
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				}
			}
		});
		// Focus is requested after the listener is attached, so this focus gain can force the soft
		// keyboard open.
		editText.requestFocus();

		return currentView;
	}

	public String getType() {
		return type;
	}

	public void setType(String tType) {
		this.type = tType;
	}

}
