/*
 * Shows a list of voice-recognition matches together with three radio buttons that choose a search
 * kind, stored in type as "v", "r" or "epg". Tapping a match closes the dialog and passes that
 * text to FSSearchPopup.Search with query parameters built from it. The constructor only stores
 * its inputs; showPopup builds and shows the dialog, and dismissPopup needs the dialog that
 * showPopup creates.
 */
package tv.fuso.fuso.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSMainScene;
import tv.fuso.fuso.scene.epg.FSEPGChannelLanding;
import tv.fuso.fuso.scene.epg.FSEPGMainScene;
import tv.fuso.fuso.scene.epg.FSEPGProgramLanding;

public class FSVoiceSearchPopup {
	private ArrayList<String> matches = null;
	private FSBaseScene currentActivity = null;
	private RadioButton rbWatch = null;
	private RadioButton rbNews = null;
	private RadioButton rbEpg = null;
	/**
	 * Search kind code read when a match is tapped. It defaults to "v" and is set to "epg" when
	 * the popup opens over an EPG scene.
	 */
	private String type = "v";
	private Dialog dialog = null;
	private ListView list = null;

	public FSVoiceSearchPopup(FSBaseScene pActivity, ArrayList<String> pMatches) {
		this.currentActivity = pActivity;
		this.matches = pMatches;
	}

	public void showPopup() {
		// Opening over any of the three EPG scenes makes EPG the preselected search kind.
		if (currentActivity.getCurrentScene() instanceof FSEPGMainScene || currentActivity.getCurrentScene() instanceof FSEPGChannelLanding || currentActivity.getCurrentScene() instanceof FSEPGProgramLanding) {
			type = "epg";
		}
		dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
		dialog.setContentView(R.layout.voicesearchpopup);

		rbWatch = (RadioButton) dialog.findViewById(R.id.searchradiowatch);
		// Each radio handler unchecks the other two buttons by hand, so exactly one stays checked
		// and type matches it.
		rbWatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (rbWatch.isChecked()) {
					rbWatch.setChecked(true);
					rbNews.setChecked(false);
					rbEpg.setChecked(false);
					type = "v";
				}
			}
		});
		rbNews = (RadioButton) dialog.findViewById(R.id.searchradionews);
		rbNews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (rbNews.isChecked()) {
					rbNews.setChecked(true);
					rbWatch.setChecked(false);
					rbEpg.setChecked(false);
					type = "r";
				}
			}
		});
		rbEpg = (RadioButton) dialog.findViewById(R.id.searchradioepg);
		rbEpg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (rbEpg.isChecked()) {
					rbNews.setChecked(false);
					rbWatch.setChecked(false);
					rbEpg.setChecked(true);
					type = "epg";
				}
			}
		});
		// The checked button is set from type; any code other than "epg" or "r" falls back to the
		// watch button.
		if (type.equalsIgnoreCase("epg")) {
			rbNews.setChecked(false);
			rbWatch.setChecked(false);
			rbEpg.setChecked(true);
		} else if (type.equalsIgnoreCase("r")) {
			rbWatch.setChecked(false);
			rbNews.setChecked(true);
			rbEpg.setChecked(false);
		} else if (type.equalsIgnoreCase("v")) {
			rbWatch.setChecked(true);
			rbNews.setChecked(false);
			rbEpg.setChecked(false);
		} else {
			rbWatch.setChecked(true);
			rbNews.setChecked(false);
			rbEpg.setChecked(false);
		}
		list = (ListView) dialog.findViewById(R.id.lvVoiceSearchList);
		list.setAdapter(new SearchListAdapter(currentActivity, matches));

		dialog.show();
	}

	public void dismissPopup() {
		// The dialog is only created in showPopup, so this must not be called before showPopup.
		dialog.dismiss();
	}

	/**
	 * Each row is a button labelled with one match; pressing it starts a search for that text.
	 */
	private class SearchListAdapter extends ArrayAdapter<String> {
		private final FSBaseScene currentActivity;
		private final ArrayList<String> values;

		public SearchListAdapter(FSBaseScene currentActivity, ArrayList<String> matches) {
			super(currentActivity, R.layout.searchadaptivelistpoint, matches);
			this.currentActivity = currentActivity;
			this.values = matches;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call, and convertView is ignored.
			LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.searchadaptivelistpoint, parent, false);
			Button tBtn = (Button) rowView.findViewById(R.id.searchadaptive_btn);

			tBtn.setText(values.get(position));

			tBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					String returnString = ((Button) view).getText().toString();
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// type is read when the button is pressed, so a radio change made after the
					// list was built still applies. A type starting with "a" sends an artist query
					// with empty song and album fields; every other type sends the text as
					// query[text].
					if (type.startsWith("a")) {
						nameValuePairs.add(new BasicNameValuePair("query[artist]", returnString));
						nameValuePairs.add(new BasicNameValuePair("query[song]", ""));
						nameValuePairs.add(new BasicNameValuePair("query[album]", ""));

					} else if (type.startsWith("r")) {
						nameValuePairs.add(new BasicNameValuePair("query[text]", returnString));

					} else if (type.equalsIgnoreCase("v")) {
						nameValuePairs.add(new BasicNameValuePair("query[text]", returnString));

					} else {
						nameValuePairs.add(new BasicNameValuePair("query[text]", returnString));

					}
					// The popup is closed before the search starts.
					dismissPopup();
					if (type.equalsIgnoreCase("epg")) {
						// currentActivity must be a FusoMainActivity or this cast throws. The last
						// argument is true only when the current scene is the home scene for this
						// kind: FSEPGMainScene for EPG, FSMainScene for the rest.
						if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSEPGMainScene) {
							FSSearchPopup.Search(currentActivity, returnString, nameValuePairs, type, false, true);
						} else {
							FSSearchPopup.Search(currentActivity, returnString, nameValuePairs, type, false, false);
						}
					} else {
						if (((FusoMainActivity) currentActivity).getCurrentScene() instanceof FSMainScene) {
							FSSearchPopup.Search(currentActivity, returnString, nameValuePairs, type, false, true);
						} else {
							FSSearchPopup.Search(currentActivity, returnString, nameValuePairs, type, false, false);
						}
					}
				}
			});

			return rowView;
		}
	}
}
