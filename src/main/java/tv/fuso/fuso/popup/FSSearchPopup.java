/*
 * A full-screen search dialog for the app's scenes, opened as soon as the object is built.
 * showPopup picks a starting search type from the current scene, wires a radio group that switches
 * the type among "r", "v" and "epg", and sets up a text field. In "v" mode, typing asks the
 * activity's server for suggestion strings, which are shown as buttons in a list. Pressing search
 * or enter, or tapping a suggestion, builds query parameters, closes the dialog and calls the
 * static Search. Search either updates the current column in place or switches scene first. The
 * fields hold the dialog's views so the listeners can share them.
 */
package tv.fuso.fuso.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSMainScene;
import tv.fuso.fuso.scene.epg.FSEPGChannelLanding;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.scene.epg.FSEPGProgramLanding;
import tv.fuso.fuso.type.FSColumnData;
import tv.fuso.fuso.type.epg.FSEPGColumnData;

public class FSSearchPopup {
	ListView    searchAdaptiveList   = null;
	private  Dialog dialog          = null;
	private  FSBaseScene currentActivity = null;
	RadioGroup  gRadio;
	EditText    editText;
	/**
	 * Search mode read by the text watcher, the editor action and the suggestion buttons;
	 * showPopup may switch it to "epg", and the radio listener and setType change it later.
	 */
	String type = "v";
	View  emptyView;
	TextView  searchadAptiveEmptyText;
	ProgressBar searchAdaptiveProgress;
	View searchAdaptiveLayout = null;
	
	boolean controlList = false;

	/**
	 * showPopup reads currentActivity, so it must be assigned before the dialog is built.
	 */
	public FSSearchPopup(FSBaseScene pActivity) {
		currentActivity = pActivity;
		showPopup();
	}
	public void showPopup() {
		
		// Any of the three EPG scenes forces the "epg" type before the radio buttons are set, so
		// the initially checked button matches the scene.
		if(currentActivity.getCurrentScene() instanceof FSEPGMainScene || currentActivity.getCurrentScene() instanceof FSEPGChannelLanding || 
				currentActivity.getCurrentScene() instanceof FSEPGProgramLanding) {
			type = "epg";
		}
			
		dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.searchpopup);
		dialog.show();
		// The window size is set after show() so the dialog stretches to fill the screen.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		gRadio = (RadioGroup) dialog.findViewById(R.id.searchradio);
		gRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only a checked button changes the type; an id outside the three known buttons
				// leaves type as it was.
				RadioButton tRadio = (RadioButton) group
						.findViewById(checkedId);
				if (tRadio.isChecked())
					if (checkedId == R.id.searchradionews) {
						type = "r";
					} else if (checkedId == R.id.searchradiowatch) {
						type = "v";
					} else if (checkedId == R.id.searchradioepg) {
						type = "epg";
					}
			}
			
		});
		// Checks the one radio button matching type. From the constructor, type is only "v" or
		// "epg" here; the "r" and fallback branches matter when showPopup runs again after
		// setType.
		if (type.equalsIgnoreCase("r")) {
			((RadioButton) gRadio.findViewById(R.id.searchradionews))
					.setChecked(true);
			((RadioButton) gRadio.findViewById(R.id.searchradiowatch))
					.setChecked(false);
			((RadioButton) gRadio.findViewById(R.id.searchradioepg))
			.setChecked(false);
		} else if (type.equalsIgnoreCase("v")) {
			((RadioButton) gRadio.findViewById(R.id.searchradionews))
					.setChecked(false);
			((RadioButton) gRadio.findViewById(R.id.searchradiowatch))
					.setChecked(true);
			((RadioButton) gRadio.findViewById(R.id.searchradioepg))
			.setChecked(false);
		} else if (type.equalsIgnoreCase("epg")) {
			((RadioButton) gRadio.findViewById(R.id.searchradionews))
					.setChecked(false);
			((RadioButton) gRadio.findViewById(R.id.searchradiowatch))
			.setChecked(false);
			((RadioButton) gRadio.findViewById(R.id.searchradioepg))
			.setChecked(true);
		} else {
			((RadioButton) gRadio.findViewById(R.id.searchradionews))
			.setChecked(false);
	((RadioButton) gRadio.findViewById(R.id.searchradiowatch))
			.setChecked(true);
	((RadioButton) gRadio.findViewById(R.id.searchradioepg))
	.setChecked(false);
		}

		searchAdaptiveLayout = 				 (View) dialog.findViewById(R.id.searchadaptivelayout);
		searchAdaptiveList = 				 (ListView) dialog.findViewById(R.id.searchadaptivelist);
		emptyView = 					(View)dialog.findViewById(R.id.searchadaptivelistempty);
		
		// Starts with the spinner showing and the empty-result text hidden, ready for the first
		// suggestion request.
		searchAdaptiveProgress = 		(ProgressBar)emptyView.findViewById(R.id.searchadaptiveprogress);
		searchAdaptiveProgress.setVisibility(View.VISIBLE);
		searchadAptiveEmptyText = 		(TextView)emptyView.findViewById(R.id.searchadaptiveemptytext);
		
		searchadAptiveEmptyText.setVisibility(View.GONE);
		
		editText = (EditText) dialog
				.findViewById(R.id.searchpopupedittext);
		editText.addTextChangedListener(new TextWatcher() {
			 
            // Only the "v" mode fetches suggestions. Text longer than two characters cancels any
            // pending request and queues a new one. Shorter text cancels and hides the list: "ab"
            // hides it, "abc" sends a request.
            public void afterTextChanged(Editable s) {
               Log.d("afterTextChanged", s.toString());
               if(type == "v") {
               	 if(s.toString().length() > 2) {
                   	
                   	if(currentActivity != null && currentActivity.getFsServer() != null) {
                   		if(currentActivity != null && currentActivity.getFsServer() != null)
         	    		   currentActivity.getFsServer().ClearSearchPortHuTask();
                		
                		// tThis keeps a handle on this task because inside the inner Runnable
                		// below, this refers to the Runnable, and the response string is read from
                		// the task through getParamString.
                		FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {
                    		FSInfoPopup.FSParamTask tThis = this;
                    		public void run() {
                    			if(currentActivity == null) {
                        			Log.d("FSSearchPortHu Done", "currentActivity == null --> return");
                           			return;
                           		}
                           		else
                           			Log.d("FSSearchPortHu Done", "currentActivity != null --> continue");
                           		// The response handling changes views, so it is posted to the UI
                           		// thread instead of running on whatever thread called run.
                           		currentActivity.runOnUiThread(new Runnable() {
                           			public void run() {
                           				Log.d("FSSearchPortHu Done", "result - " + tThis.getParamString());
                    
                						JSONArray tJsonArray;
										try {
											// The response must be a JSON array of strings. For
											// example, ["abc","abcd"] gives two suggestion
											// buttons. An empty array shows the empty text, and
											// text that is not an array is handled like an empty
											// result.
											tJsonArray = new JSONArray(tThis.getParamString());
											String[] tResults = new String[tJsonArray.length()];
											
	                						for(int i = 0; i < tJsonArray.length(); i++) {
		                						tResults[i] = tJsonArray.getString(i);
		                						Log.d("FSSearchPortHu Done", "result[" + i + "] - " + tResults[i]);
	                						}
	                						
	                						if(tResults.length > 0) {
	                							SearchAdaptivListAdapter adapter = new SearchAdaptivListAdapter(currentActivity, tResults);
	                							searchAdaptiveList.setAdapter(adapter);
	                							searchAdaptiveProgress.setVisibility(View.GONE);
	                							searchadAptiveEmptyText.setVisibility(View.GONE);
	                							searchAdaptiveLayout.setVisibility(View.VISIBLE);
	                						}
	                						else {
	                							searchAdaptiveList.setAdapter(null);
	                							searchAdaptiveProgress.setVisibility(View.GONE);
	                							searchadAptiveEmptyText.setVisibility(View.VISIBLE);
	                						}
											} catch (JSONException e) {
												Log.d("FSSearchPortHu JSONException", "" + e);
												searchAdaptiveList.setAdapter(null);
                    							searchAdaptiveProgress.setVisibility(View.GONE);
                    							searchadAptiveEmptyText.setVisibility(View.VISIBLE);
											}
                           			}
                           		});
                           	}
                   		};
                   		// A failed request ends in the same visible state as an empty result: no
                   		// adapter, spinner hidden, empty text shown.
                   		Runnable tFail = new Runnable() {
                    		public void run() {
                    			if(currentActivity == null) {
                        			Log.d("FSSearchPortHu Fail", "currentActivity == null --> return");
                           			return;
                           		}
                           		else
                           			Log.d("FSSearchPortHu Fail", "currentActivity != null --> continue");
                           		currentActivity.runOnUiThread(new Runnable() {
                           			public void run() {
                           				searchAdaptiveList.setAdapter(null);
            							searchAdaptiveProgress.setVisibility(View.GONE);
            							searchadAptiveEmptyText.setVisibility(View.VISIBLE);
                           			}
                           		});
                           	}
                    		
                   		};
             
                        		// Old suggestions are cleared and the spinner is shown before the
                        		// request is queued, so stale results are not visible while
                        		// waiting.
                        		searchAdaptiveList.setAdapter(null);
                        		searchAdaptiveLayout.setVisibility(View.VISIBLE);
            					searchAdaptiveProgress.setVisibility(View.VISIBLE);
        						searchadAptiveEmptyText.setVisibility(View.GONE);
        						currentActivity.getFsServer().AddSearchPortHu(s.toString(), tDone, tFail);
        				}
                   	}
               	 else {
                   	
                   	// Too-short input drops any pending suggestion request so a late reply cannot
                   	// refill the hidden list.
                   	if(currentActivity != null && currentActivity.getFsServer() != null)
         	    		   currentActivity.getFsServer().ClearSearchPortHuTask();
                   	
	           		searchAdaptiveList.setAdapter(null);
	           		searchAdaptiveLayout.setVisibility(View.GONE);
               	 }
               }
            }
           
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               Log.d("beforeTextChanged", s.toString());
            }
           
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               Log.d("onTextChanged", s.toString());
            }
        });
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Key-up and other non-down events return false, so each enter press is handled
				// once, on its down event.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				// A null event, the search action or the enter key all start the search. Other
				// actions still return true below, which consumes them.
				if (event == null || actionId == EditorInfo.IME_ACTION_SEARCH
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					String returnString = v.getText().toString();
					Log.i("FUSO key", returnString + " - type == " + type);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Types starting with "a" send the text as the artist, with empty song and
					// album. Every other type sends it as query[text].
					if (type.startsWith("a")) {
						nameValuePairs.add(new BasicNameValuePair(
								"query[artist]", returnString));
						nameValuePairs.add(new BasicNameValuePair(
								"query[song]", ""));
						nameValuePairs.add(new BasicNameValuePair(
								"query[album]", ""));
					}
					else if (type.startsWith("r")) {
						nameValuePairs.add(new BasicNameValuePair(
								"query[text]", returnString));
					} else if (type.equalsIgnoreCase("v")) {
						nameValuePairs.add(new BasicNameValuePair(
								"query[text]", returnString));
					}
					else {
						nameValuePairs.add(new BasicNameValuePair(
								"query[text]", returnString));
					}
					// The dialog is closed first, which also cancels pending suggestion requests
					// and hides the keyboard, before any scene change.
					dismissPopup();
					
					// pStart is true when the current scene already shows that kind of result: the
					// EPG main scene for "epg", the main scene otherwise. In that case Search
					// fills the column in place instead of switching scene.
					if(type.equalsIgnoreCase("epg")) {
						if(((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSEPGMainScene) {
							Search(currentActivity, returnString, nameValuePairs, type, false, true);
						}
						else {
							Search(currentActivity, returnString, nameValuePairs, type, false, false);
						}
					}
					else {
						if(((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSMainScene)
							Search(currentActivity, returnString, nameValuePairs, type, false, true);
						else
							Search(currentActivity, returnString, nameValuePairs, type, false, false);
					}
					return true;
				}
				return true;
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus) {
							InputMethodManager imm = (InputMethodManager) currentActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
							// Forces the soft keyboard open whenever the field gains focus; the
							// requestFocus call below triggers this when the dialog opens.
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
			}
		});
		editText.requestFocus();
	}
	

	/**
	 * Cancels any pending podcast task, then builds tDone, which decides its action from the scene
	 * current when it runs. On the main scene it sets a "SearchPodcast" column with the type and
	 * parameters, titled "<search title>: term". On the EPG main scene it clears the current item
	 * and sets a "SearchGuide" EPG column with the raw term. On any other scene tDone does
	 * nothing.
	 */
	public static void Search(final Activity pActivity, final String pSearchString, final List<NameValuePair> pNameValuePairs, final String pType, final boolean pNew, final boolean pStart) {
		((FusoMainActivity) pActivity).getFsServer().ClearGetPodcastTask();
		Runnable tDone = new Runnable() {
			@Override
			public void run() {
				if(((FusoMainActivity) pActivity).getCurrentScene() instanceof FSMainScene) {
					((FusoMainActivity)pActivity).setCurrentColumn(new FSColumnData(
							(FusoMainActivity)pActivity, "SearchPodcast", pType,
							 ((FusoMainActivity)pActivity).getResources().getString(R.string.titleSearch) 
							 + ": " + pSearchString, null, pNameValuePairs), pNew, pStart, true);
				}
				else if(((FusoMainActivity) pActivity).getCurrentScene() instanceof FSEPGMainScene) {
					((FusoMainActivity)pActivity).setCurrentItem(null);
					((FusoMainActivity)pActivity).setCurrentEpgColumn(new FSEPGColumnData(
							(FusoMainActivity)pActivity, "SearchGuide", null, 
							((FusoMainActivity)pActivity).getResources().getString(R.string.titleSearchEpg) 
							+ ": " + pSearchString, pSearchString), pNew, pStart, true);
				}
					
			}
		};
		// With pStart, tDone runs at once on the current scene. Otherwise the scenes are cleared
		// and tDone is handed to SceneChange together with the target scene number.
		if(pStart) {
			tDone.run();
		}
		else {
			// The non-EPG path also clears the current item here; on the EPG path, tDone clears it
			// when the EPG main scene is current.
			if(pType != "epg") {
				((FusoMainActivity) pActivity).setCurrentItem(null);
				((FusoMainActivity)pActivity).ClearScenes(true);
				((FusoMainActivity)pActivity).SceneChange(1, true, tDone);
			}
			else {
				((FusoMainActivity)pActivity).ClearScenes(true);
				((FusoMainActivity)pActivity).SceneChange(16, true, tDone);
			}
		}
	    
	}

	/**
	 * Cancels pending suggestion requests, hides the keyboard for the text field and closes the
	 * dialog. editText and dialog are set by showPopup, so this relies on it having run.
	 */
	public void dismissPopup() {
		if(currentActivity != null && currentActivity.getFsServer() != null)
			currentActivity.getFsServer().ClearSearchPortHuTask();
		InputMethodManager imm = (InputMethodManager) currentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				0);
		dialog.dismiss();
	}

	public String getType() {
		return type;
	}

	/**
	 * Changes only later reads of type; the radio buttons are not updated until showPopup runs
	 * again.
	 */
	public void setType(String tType) {
		type = tType;
	}
	/**
	 * Shows each suggestion string as a button. A tap searches for that exact string using the
	 * popup's current type.
	 */
	private class SearchAdaptivListAdapter extends ArrayAdapter<String> {
		private final FSBaseScene currentActivity;
		private final String[] values;

		public SearchAdaptivListAdapter(FSBaseScene currentActivity, String[] values) {
			super(currentActivity, R.layout.searchadaptivelistpoint, values);
			this.currentActivity = currentActivity;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.searchadaptivelistpoint, parent, false);
			final Button tBtn = (Button) rowView.findViewById(R.id.searchadaptive_btn);
			tBtn.setText(values[position]);

			tBtn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View view) {
			    	String returnString = ((Button)view).getText().toString();

	                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	                
	                    // The suggestion is wrapped in double quotes, so abc is sent as "abc", and
	                    // query[porthu]=true is added to the parameters.
	                    nameValuePairs.add(new BasicNameValuePair(
						"query[text]", "\"" + returnString + "\""));
	                    nameValuePairs.add(new BasicNameValuePair(
							"query[porthu]", "true"));
	
	                dismissPopup();
	
	                
	                // Uses the same pStart rule as the editor action: update in place on the
	                // matching main scene, otherwise switch scene first.
	                if(type.equalsIgnoreCase("epg")) {
	                	if(((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSEPGMainScene)
	            			Search(currentActivity, returnString, nameValuePairs, type, false, true);
	                	else
	            			Search(currentActivity, returnString, nameValuePairs, type, false, false);
					}
					else {
						if(((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSMainScene)
							Search(currentActivity, returnString, nameValuePairs, type, false, true);
						else
							Search(currentActivity, returnString, nameValuePairs, type, false, false);
					}
			    }
			});
			
			return rowView;
		}
	}
}
