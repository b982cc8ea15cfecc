// Stand-in for the net.margaritov colour picker's ColorPickerDialog (not served here): not the real
// library. A dialog built in code: two rows of colour swatches (the first is the initial colour) and
// an optional alpha slider; tapping a swatch gives its colour to the listener and closes the dialog.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener listener = null;
	private final SeekBar alphaSlider;

	public ColorPickerDialog(Context pContext, int pInitialColor) {
		super(pContext);
		setTitle("Colour");
		int[] tColors = { pInitialColor, Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA,
				Color.RED, Color.BLUE, Color.BLACK, Color.LTGRAY, Color.GRAY, 0xFFFF8800 };
		int tSize = (int) (40 * pContext.getResources().getDisplayMetrics().density);
		int tMargin = tSize / 10;

		LinearLayout tLayout = new LinearLayout(pContext);
		tLayout.setOrientation(LinearLayout.VERTICAL);
		tLayout.setPadding(tMargin * 2, tMargin * 2, tMargin * 2, tMargin * 2);
		LinearLayout tRow = null;
		for (int i = 0; i < tColors.length; i++) {
			if (i % 6 == 0) {
				tRow = new LinearLayout(pContext);
				tLayout.addView(tRow);
			}
			final int tColor = tColors[i];
			View tSwatch = new View(pContext);
			tSwatch.setBackgroundColor(tColor);
			tSwatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
					int tPicked = tColor;
					if (alphaSlider.getVisibility() == View.VISIBLE)
						tPicked = (alphaSlider.getProgress() << 24) | (tColor & 0xFFFFFF);
					if (listener != null)
						listener.onColorChanged(tPicked);
					dismiss();
				}
			});
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(tSize, tSize);
			tParams.setMargins(tMargin, tMargin, tMargin, tMargin);
			tRow.addView(tSwatch, tParams);
		}
		alphaSlider = new SeekBar(pContext);
		alphaSlider.setMax(255);
		alphaSlider.setProgress(Color.alpha(pInitialColor));
		tLayout.addView(alphaSlider);
		setContentView(tLayout);
	}

	public void setAlphaSliderVisible(boolean pVisible) {
		alphaSlider.setVisibility(pVisible ? View.VISIBLE : View.GONE);
	}

	public void setOnColorChangedListener(OnColorChangedListener pListener) {
		listener = pListener;
	}
}
