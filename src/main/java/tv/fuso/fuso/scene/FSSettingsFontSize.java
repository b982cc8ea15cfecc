package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.fuso.fuso.R;
import tv.fuso.fuso.type.FSParameters;

/**
 * Stellt eine View zur Einstellung der Fontgröße der "landing"-Box dar (Einstellungen).
 * 
 * {@link FSSettingsFontSize#newInstance(FSBaseScene)}
 */
public class FSSettingsFontSize extends Fragment {
	
	/**
	 * Die Activity, bei der diese View aufgerufen wurde.
	 */
	FSBaseScene currentActivity;
	
	/**
	 * Die View, welche dieses Fragment darstellt.
	 */
	View currentView;
	
	/**
	 * Das Label, in welcher die aktuelle Fontgröße angezeigt wird.
	 */
	TextView tSettingsFontSizeText = null;
	
	/**
	 * Der SeekBar, mit welchem die Font-Größe verändert werden kann.
	 */
	SeekBar bSettingsFontSizeSeek = null;
	
    // Setter und Getter für currentActivity, sollte diese null sein! //
    public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}

    /**
     * Erzeugt eine neue Instanz dieses Fragemnts mit der angegebenen Activity.
     *
     * @param pActivity Die Activity für dieses Fragment
     * @return {@link FSSettingsFontSize}-Fragment
     */
    public static FSSettingsFontSize newInstance(FSBaseScene pActivity) {
        Log.i("fuso", "FSSetupFontSize.newInstance()");
        FSSettingsFontSize returnThis = new FSSettingsFontSize();
        returnThis.setCurrentActivity(pActivity);
        return returnThis;
    }

    
    @Override
    public void onResume() {
        super.onResume();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// currentActivity is a plain field and is lost when the framework recreates the fragment.
		// In that case the host activity is taken here, and it must be an FSBaseScene.
		if (this.currentActivity == null) {
            this.currentActivity = (FSBaseScene)getActivity(); // TODO: Nicht ganz so korrekt...
        }
		
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("fuso", "FSSetupFontSize.onCreateView");
    	this.currentView = inflater.inflate(R.layout.settingsfontsize, container, false);
        tSettingsFontSizeText = (TextView)this.currentView.findViewById(R.id.tSettingsFontSizeText);
    	
        bSettingsFontSizeSeek = (SeekBar)this.currentView.findViewById(R.id.bSettingsFontSizeSeek);
        bSettingsFontSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p maps to size = default / 40 * (20 + p). With p 20 you get the default
				// size, and with p 0 half of it. With a 40 px default, p 30 gives 50 px.
				double tDefFontSize = currentActivity.getResources().getDimension(R.dimen.landing_content_def_text_s);
				
				// The size is always derived from the default dimension, never from the previous
				// size, so repeated moves do not drift.
				FSParameters.setLandingTextSize(currentActivity, (float)(tDefFontSize / 40.0 * (20 + progress)));
				// getDimension returns pixels, so the preview uses raw pixels to match the stored
				// size.
				tSettingsFontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
			}
		});
        
        return this.currentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("fuso", "FSSetupFontSize.onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		// One progress step is 1/40 of the default size.
		double tDefStep = currentActivity.getResources().getDimension(R.dimen.landing_content_def_text_s) / 40.0;
		
		// This is the inverse of the mapping in onProgressChanged, rounded to a whole step. A
		// stored 30 px with a 40 px default gives progress 10. If the progress changes, the
		// listener runs and stores the size snapped to that step. This relies on onCreateView
		// having created the seek bar.
		bSettingsFontSizeSeek.setProgress((int)Math.round(FSParameters.getLandingTextSize() / tDefStep - 20));
		tSettingsFontSizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FSParameters.getLandingTextSize());
	}
	
	
	
}
