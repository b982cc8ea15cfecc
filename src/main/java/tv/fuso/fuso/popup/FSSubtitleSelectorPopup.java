/*
 * Shows a subtitle settings dialog in which the user picks a subtitle language, a subtitle text
 * size and a subtitle colour. Size and colour are written to FSParameters as soon as they change,
 * and the preview text updates to match. The chosen language is kept in selectedLang and handed to
 * the caller's task only when OK is pressed. The constructor opens the dialog itself, so building
 * an instance is enough to show it.
 */
package tv.fuso.fuso.popup;

import android.app.Dialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.FSParameters;
import tv.fuso.fuso.type.FSSubtitle;
import tv.fuso.fuso.type.FSSubtitleList;

public class FSSubtitleSelectorPopup {
	private FSBaseScene currentActivity = null;

	private Dialog dialog = null;

	TextView title;
	Spinner sSubSpinner = null;
	TextView tFontSizeText = null;
	LinearLayout lFontSizeTextLayout = null;
	SeekBar sbFontSizeSeek = null;
	Button bOk = null;

	String selectedLang = null;

	FSSubtitleList fsSubtitleList = null;
	FSSubtitle fsCurrentSubtitle = null;

	FSInfoPopup.FSParamTask done = null;

	public FSSubtitleSelectorPopup(FSBaseScene pActivity, FSSubtitleList pSubtitleList, FSSubtitle pCurrentSubtitle, FSInfoPopup.FSParamTask pDone) {
		this.currentActivity = pActivity;
		this.fsSubtitleList = pSubtitleList;
		this.fsCurrentSubtitle = pCurrentSubtitle;
		// With no current subtitle, the language starts as FSSubtitle.OFF so that OK never returns
		// a null code.
		if (fsCurrentSubtitle == null) {
			this.selectedLang = FSSubtitle.OFF;
		} else {
			this.selectedLang = this.fsCurrentSubtitle.getLang();
		}
		this.done = pDone;
		this.showPopup();
	}

	public void showPopup() {
		dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
		dialog.setContentView(R.layout.subtitleselector);
		// The dialog is shown before its views are looked up; setContentView has already created
		// them, so findViewById works at this point.
		dialog.show();

		title = (TextView) dialog.findViewById(R.id.popuptitle);
		title.setSelected(true);

		sSubSpinner = (Spinner) dialog.findViewById(R.id.sSubSpinner);
		List<String> tList = new ArrayList<String>();
		// The spinner lists human-readable labels, not codes, and the listener turns a label back
		// into a code, so label and code must map one to one.
		for (FSSubtitle tSubtitle : fsSubtitleList.getSubtitles()) {
			tList.add(FSSubtitle.decodeSubtitleLang(currentActivity, tSubtitle.getLang()));
		}
		ArrayAdapter<String> tDataAdapter = new ArrayAdapter<String>(currentActivity, android.R.layout.simple_spinner_item, tList);
		tDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sSubSpinner.setAdapter(tDataAdapter);
		// The current language is matched by its decoded label; if no label matches, the first
		// entry is selected.
		if (tList.indexOf(FSSubtitle.decodeSubtitleLang(currentActivity, selectedLang)) >= 0)
			sSubSpinner.setSelection(tList.indexOf(FSSubtitle.decodeSubtitleLang(currentActivity, selectedLang)));
		else
			sSubSpinner.setSelection(0);
		sSubSpinner.setOnItemSelectedListener(new SubtitleOnItemSelectedListener());

		tFontSizeText = (TextView) dialog.findViewById(R.id.tFontSizeText);

		sbFontSizeSeek = (SeekBar) dialog.findViewById(R.id.sbFontSizeSeek);
		sbFontSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				double tDefFontSize = currentActivity.getResources().getDimension(R.dimen.landing_content_def_text_s);

				// The size is the default size divided by 40, times (progress + 20). With a 40 px
				// default, progress 0 gives 20 px, progress 20 gives 40 px and progress 40 gives
				// 60 px.
				FSParameters.setVideoSubTitleTextSize(currentActivity, (float) (tDefFontSize / 40 * (progress + 20)));

				tFontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getVideoSubTitleTextSize());
			}
		});
		double tDefStep = currentActivity.getResources().getDimension(R.dimen.landing_content_def_text_s) / 40;
		// This inverts the formula above: a stored 50 px with a 40 px default gives a step of 1,
		// so the progress is 50 / 1 - 20 = 30. The listener is already attached, so a change in
		// progress here also passes through onProgressChanged and saves the size again.
		sbFontSizeSeek.setProgress((int) Math.round(FSParameters.getVideoSubTitleTextSize() / tDefStep - 20));
		tFontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getVideoSubTitleTextSize());
		tFontSizeText.setTextColor(FSParameters.getVideoSubTitleColor());

		lFontSizeTextLayout = (LinearLayout) dialog.findViewById(R.id.lFontSizeTextLayout);
		// Tapping the preview opens a colour picker that starts at the saved colour, with the
		// alpha slider hidden. A chosen colour is saved at once and applied to the preview.
		lFontSizeTextLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
						Log.i("fuso", "OnColorChangedListener - color == " + color);
						FSParameters.setVideoSubTitleColor(currentActivity, color);
						tFontSizeText.setTextColor(color);
					}
				};
				ColorPickerDialog tColorPicker = new ColorPickerDialog(currentActivity, FSParameters.getVideoSubTitleColor());
				tColorPicker.setAlphaSliderVisible(false);
				tColorPicker.setCancelable(true);
				tColorPicker.setOnColorChangedListener(listener);
				tColorPicker.show();
			}
		});

		bOk = (Button) dialog.findViewById(R.id.bOk);
		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (done != null) {
					// A null or empty language is sent as OFF. Without a task, OK only closes the
					// dialog.
					if (selectedLang == null || selectedLang.isEmpty())
						selectedLang = FSSubtitle.OFF;
					done.setParamString(selectedLang);
					done.run();
				}
				dismissPopup();
			}
		});
	}

	public void dismissPopup() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Turns the shown label back into a language code, so selectedLang always holds a code and
	 * never a label.
	 */
	public class SubtitleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			selectedLang = FSSubtitle.encodeSubtitleLang(currentActivity, parent.getItemAtPosition(pos).toString());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
