package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.util.FSSetupPager;

/**
 * Stellt das Settings-Menu dar, sobald innerhalb der Einstellungen "Lokale Einstellungen" ausgewählt wurde. Diese View ist ein ViewPager, und beinhaltet
 * alle Einstellungen, welche keinen Kontakt mit dem Server benötigen. Beinhaltet {@link FSSettingsFontSize}.
 */
public class FSSettingsLocal extends Fragment {
	
	/**
	 * Die Activity, bei der diese View aufgerufen wurde.
	 */
	FSBaseScene currentActivity;
	
	/**
	 * Die View, welche dieses Fragment darstellt.
	 */
	ViewPager currentView;
	
    // Setter und Getter für currentActivity, sollte diese null sein! //
    public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}
	
	
	/**
	 * Erzeugt eine neue Instanz dieses Fragemnts mit der angegebenen Activity.
     * @param pActivity Die Activity für dieses Fragment
	 * @return Fragment einer neuen Instanz
	 */
	public static FSSettingsLocal newInstance(FSBaseScene pActivity, Object... params) {
		Log.i("fuso", "FSSettingsLocal.newInstance()");
		FSSettingsLocal returnThis = new FSSettingsLocal();
		returnThis.setCurrentActivity(pActivity);
		return returnThis;
    }
	
	@Override
	public void onResume() {
		Log.i("fuso", "FSSettingsLocal.onResume");
		super.onResume();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("fuso", "FSSettingsLocal.onCreate");
		// currentActivity is not kept across recreation. A fragment rebuilt by the framework
		// without newInstance takes its host here, and the host must be an FSBaseScene.
		if (this.currentActivity == null) {
            this.currentActivity = (FSBaseScene)getActivity(); // TODO: Nicht ganz so korrekt...
        }
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fuso", "FSSettingsLocal.onCreateView");

        ((FusoMainActivity)currentActivity).setCurrentSettingsContent(9);
        currentActivity.setTitle(R.string.settings_local);
        // The layout root must be a ViewPager, or this cast fails.
        currentView = (ViewPager)inflater.inflate(R.layout.settingslocal, container, false);
    	
    	// The pages are nested fragments, so they use the child fragment manager and share this
    	// fragment's lifecycle. There is one title and one int per array, which gives a single
    	// font size page.
    	currentView.setAdapter(new FSSetupPager(
    							currentActivity, 
    							getChildFragmentManager(), 
    							new int[] {R.string.localmenu_fontsize}, 
    							new int[] {15}));
    	
    	return currentView;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("fuso", "FSSettingsLocal.onActivityCreated");

		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		Log.i("fuso", "FSSettingsLocal.onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.i("fuso", "FSSettingsLocal.onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i("fuso", "FSSettingsLocal.onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		Log.i("fuso", "FSSettingsLocal.onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i("fuso", "FSSettingsLocal.onDestroy()");
		
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("fuso", "FSSettingsLocal.onSaveInstanceState()");
		
		super.onSaveInstanceState(outState);
	}
	
}
