/*
 * A settings screen fragment that shows the signed-in user's name, last name, first name, email
 * and credit, plus the app's version name. It also has one row that opens this app's store page
 * and a button that opens a terms page in a browser. The host scene comes from newInstance, or
 * from getActivity() in onCreate when the system recreates the fragment without it. onCreateView
 * then casts that host to FusoMainActivity to read the user, and fills each row once. Values shown
 * are those at view creation; they change only when the view is built again.
 */
package tv.fuso.fuso.scene;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.util.FSUser;

public class FSSettingsUserData extends Fragment {
	
	/**
	 * Host scene used for strings, package info and starting activities. It is held in a plain
	 * field, not in the arguments bundle, so it does not survive system re-creation by itself.
	 */
	FSBaseScene currentActivity;

	public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}

	View currentView;
	
	FSUser currentUser;
	
    LinearLayout lSettingsAppRate = null;
    TextView tSettingsAppRate = null;
    LinearLayout lSettingsUserName = null;
    TextView tSettingsUserName = null;
    LinearLayout lSettingsLastName = null;
    TextView tSettingsLastName = null;
    LinearLayout lSettingsFirstName = null;
    TextView tSettingsFirstName = null;
    LinearLayout lSettingsEmail = null;
    TextView tSettingsEmail = null;
    LinearLayout lSettingsFusoPoints = null;
    TextView tSettingsFusoPoints = null;
    LinearLayout lSettingsFusoVersion = null;
    TextView tSettingsFusoVersion = null;
    Button bSettingsProfileLicense = null;
	
    /**
     * Sets the host directly on the new instance before it is attached, so currentActivity is
     * already non-null when onCreate runs.
     */
    public static FSSettingsUserData newInstance(FSBaseScene pActivity) {
    	Log.i("fuso", "FSSettingsUserData.newInstance()");
    	
    	FSSettingsUserData returnThis = new FSSettingsUserData();
        returnThis.setCurrentActivity(pActivity);
        return returnThis;
    }
    
    
	@Override
	public void onResume() {
		super.onResume();
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// After system re-creation the no-arg constructor leaves currentActivity null, and the
    	// attached activity is used instead. The cast requires that host to be an FSBaseScene.
    	if(currentActivity == null) currentActivity = (FSBaseScene) getActivity();
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.i("fuso", "FSSettingsUserData.onCreateView");
    	
    	currentView = inflater.inflate(R.layout.settingsuserdata, container, false);
    	// The host must be a FusoMainActivity here. The user object is read once, and every text
    	// row below is filled from it.
    	currentUser = ((FusoMainActivity)currentActivity).getFsUser();
    	
        tSettingsAppRate = (TextView)currentView.findViewById(R.id.tSettingsAppRate);
        lSettingsAppRate = (LinearLayout) currentView.findViewById(R.id.lSettingsAppRate);
        lSettingsAppRate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	// Clicks can arrive while the host field is unset; in that case nothing is
            	// started.
            	if(currentActivity != null){
		        	Intent intent = new Intent(Intent.ACTION_VIEW);
		        	// An implicit view intent keyed by this app's package name, so whichever store
		        	// app handles that URI scheme opens the app's page.
		        	intent.setData(Uri.parse("market://details?id=" + currentActivity.getPackageName()));
		        	currentActivity.startActivity(intent);
                }
            }
        });
        tSettingsUserName = (TextView)currentView.findViewById(R.id.tSettingsUserName);
        tSettingsUserName.setText(currentUser.getName());
        lSettingsUserName = (LinearLayout) currentView.findViewById(R.id.lSettingsUserName);
        lSettingsUserName.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        
        tSettingsLastName = (TextView)currentView.findViewById(R.id.tSettingsLastName);
        tSettingsLastName.setText(currentUser.getLastName());
        lSettingsLastName = (LinearLayout) currentView.findViewById(R.id.lSettingsLastName);
        lSettingsLastName.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        
        tSettingsFirstName = (TextView)currentView.findViewById(R.id.tSettingsFirstName);
        tSettingsFirstName.setText(currentUser.getFirstName());
        lSettingsFirstName = (LinearLayout) currentView.findViewById(R.id.lSettingsFirstName);
        lSettingsFirstName.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        
        tSettingsEmail = (TextView)currentView.findViewById(R.id.tSettingsEmail);
        tSettingsEmail.setText(currentUser.getEmail());
        lSettingsEmail = (LinearLayout) currentView.findViewById(R.id.lSettingsEmail);
        lSettingsEmail.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        
        tSettingsFusoPoints = (TextView)currentView.findViewById(R.id.tSettingsFusoPoints);
        tSettingsFusoPoints.setText(currentUser.getCredit());
        lSettingsFusoPoints = (LinearLayout) currentView.findViewById(R.id.lSettingsFusoPoints);
        lSettingsFusoPoints.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        
        tSettingsFusoVersion = (TextView)currentView.findViewById(R.id.tSettingsFusoVersion);
        // The fallback text is loaded first so it stays shown when the package lookup throws
        // NameNotFoundException. In that case the trace is printed and the screen keeps the
        // "unknown" string.
        String tVersion = currentActivity.getString(R.string.setupuserdata_version_unknown);
        try {
        	tVersion = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        tSettingsFusoVersion.setText(tVersion);
        lSettingsFusoVersion = (LinearLayout) currentView.findViewById(R.id.lSettingsFusoVersion);
        lSettingsFusoVersion.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        
        bSettingsProfileLicense  = (Button)currentView.findViewById(R.id.bSettingsProfileLicense);
        bSettingsProfileLicense.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	if(currentActivity != null){
            		// Opens the terms page in whatever app handles a view intent for that web
            		// address, normally a browser.
            		Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
                			Uri.parse("http://app.example/aszf"));
                    	currentActivity.startActivity(browserIntent);
                }
            }
        });
        
        
        return currentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.i("fuso", "FSSettingsUserData.onActivityCreated");
    	
    	super.onActivityCreated(savedInstanceState);
    }
    
}
