/*
 * Settings page with three checkboxes for the premium, video and news content filters.
 * onCreateView reads the activity's FSContentFilter, ticks each box to match it and wires the save
 * button, which compares the boxes with that filter before writing. currentActivity comes from
 * newInstance; when the fragment is created without it, onCreate takes it from getActivity().
 * onCreateView depends on it being set.
 */
package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.util.FSContentFilter;

public class FSSettingsContentFilter extends Fragment
{
    View currentView;
    FSBaseScene currentActivity;
    FSContentFilter currentCotnentFilter;

    CheckBox cbCFPremium = null;
    CheckBox cbCFVideo = null;
    CheckBox cbCFNews = null;

    Button bSettingsCFSave = null;

    public FSBaseScene getCurrentActivity()
    {
        return currentActivity;
    }

    public void setCurrentActivity(FSBaseScene pCurrentActivity)
    {
        currentActivity = pCurrentActivity;
    }

    public static FSSettingsContentFilter newInstance(FSBaseScene pActivity)
    {
        Log.i("fuso", "FSSettingsContentFilter.newInstance()");
        FSSettingsContentFilter returnThis = new FSSettingsContentFilter();
        returnThis.setCurrentActivity(pActivity);
        return returnThis;
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This runs before super.onCreate, so a fragment the system recreates without newInstance
        // still has its host.
        if (currentActivity == null) currentActivity = (FSBaseScene)getActivity();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("fuso", "FSSettingsContentFilter.onCreateView");
        currentView = inflater.inflate(R.layout.settingscontentfilter, container, false);


        // Kept in a field because the save handler compares with, and writes to, this same filter
        // object.
        currentCotnentFilter = currentActivity.getFsContentFilter();
        cbCFPremium = (CheckBox) currentView.findViewById(R.id.cbCFPremium);
        cbCFPremium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        cbCFVideo = (CheckBox) currentView.findViewById(R.id.cbCFVideo);
        cbCFVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        cbCFNews = (CheckBox) currentView.findViewById(R.id.cbCFNews);
        cbCFNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Each box starts in the filter's current state.
        if(currentCotnentFilter.usePremium(  ))
            cbCFPremium.setChecked(true);
        else
            cbCFPremium.setChecked(false);

        if(currentCotnentFilter.useVideo(  ))
            cbCFVideo.setChecked(true);
        else
            cbCFVideo.setChecked(false);

        if(currentCotnentFilter.useNews(  ))
            cbCFNews.setChecked(true);
        else
            cbCFNews.setChecked(false);


        bSettingsCFSave = (Button) currentView.findViewById(R.id.bSettingsCFSave);
        bSettingsCFSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean tPremium = cbCFPremium.isChecked();
                boolean tVideo = cbCFVideo.isChecked();
                boolean tNews = cbCFNews.isChecked();

                // At least one type must stay selected; with all three unchecked nothing is saved
                // and only a toast is shown.
                if(!tPremium&&!tVideo&&!tNews){
                    currentActivity.getSafeToast().show( R.string.contentfilter_empty );
                }else{
                    // Unchanged choices are not written. For example, a filter of premium and news
                    // with the same two boxes ticked only gives the no-change toast.
                    if(currentCotnentFilter.equals(tPremium, tVideo, tNews)){
                        currentActivity.getSafeToast().show( R.string.contentfilter_nochange );
                    }else{
                        // After saving, the stored scenes are cleared and then SceneChange(1,
                        // true) is called, so the next scene is built after the new filters are
                        // set.
                        currentCotnentFilter.setFilters( tPremium, tVideo, tNews );
                        currentActivity.getSafeToast().show( R.string.contentfilter_saved );
                        ((FusoMainActivity)currentActivity).ClearScenes(true);
                        ((FusoMainActivity)currentActivity).SceneChange( 1, true );
                    }
                }


            }
        });


        return currentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.i("fuso", "FSSettingsContentFilter.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

}
