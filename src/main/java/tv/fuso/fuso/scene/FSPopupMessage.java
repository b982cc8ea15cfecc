/*
 * A popup fragment that shows a title, a description and two rounded buttons with a glow
 * highlight. The text and the action of each button depend on msgType, which the caller sets after
 * newInstance and before the fragment is attached. onActivityCreated builds both buttons into the
 * activity's popup layout and fills in the text. The first button opens a browser link, retries
 * login, or resumes the interrupted server task. The second button dismisses the popup, exits the
 * process, or finishes the activity. SetFocus keeps at most one button highlighted at a time.
 */
package tv.fuso.fuso.scene;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.fsDraw;
import tv.fuso.fuso.fsDrawItems;
import tv.fuso.fuso.fsFirst;
import tv.fuso.fuso.fsUtil;
import tv.fuso.fuso.type.FSVersion;
import tv.fuso.fuso.util.FSAsyncTask;
import tv.fuso.fuso.util.server.FSADView;
import tv.fuso.fuso.util.server.FSAdNext;
import tv.fuso.fuso.util.server.FSClearPodcast;
import tv.fuso.fuso.util.server.FSCreateDeleteBookmark;
import tv.fuso.fuso.util.server.FSFeedView;
import tv.fuso.fuso.util.server.FSGetBookmark;
import tv.fuso.fuso.util.server.FSGetPodcast;
import tv.fuso.fuso.util.server.FSGetPodcastItem;
import tv.fuso.fuso.util.server.FSGetPodcastToAudio;
import tv.fuso.fuso.util.server.FSSearchPodcast;
import tv.fuso.fuso.util.server.FSSimilarPodcast;
import tv.fuso.fuso.util.server.FSViewEnd;

public class FSPopupMessage extends Fragment{
    FusoMainActivity currentActivity;
    Context mContext;
    View currentView;
    /**
     * Read from the fragment arguments in onCreate and not used anywhere else in this class.
     */
    int stackLevel;
    private RelativeLayout fsPopupMessageLayout = null;
    private TextView fsPopupMainTitle = null;
    private TextView fsPopupDesc = null;
    
    /**
     * i_e draws the rounded border behind the first button (bte), and i_es is its glow, which is
     * shown only while that button is focused.
     */
    private ImageView i_e = null;
    private ImageView i_es = null;
    
    private Button bte;  
    /**
     * i_ee, i_ees and btee are the second button's border, glow and button, set up the same way as
     * the first.
     */
    private ImageView i_ee = null;
    private ImageView i_ees = null;
    private Button btee; 
    /**
     * Holds only the most recent instance made by newInstance; nothing else in this class reads
     * it.
     */
    static FSPopupMessage fragment;
    /**
     * Stays -1 until setMsgType is called; both click handlers and onActivityCreated compare it
     * against the fsFirst popup constants.
     */
    int msgType = -1;
    /**
     * Set through setCancelVisible and only read for the new-version popup, where a value of 1
     * makes both buttons end the process instead of dismissing it.
     */
    int msgRequired = 0;

    public FSPopupMessage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to level 1 when the fragment was built without arguments; newInstance always
        // supplies them.
        stackLevel = ((getArguments() != null)?getArguments().getInt("stackLevel"):1);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fspopupmessage, container, false);
        // Making the root focusable in touch mode and requesting focus lets the popup take focus
        // from whatever screen lies beneath it.
        currentView.setFocusableInTouchMode(true);
        currentView.requestFocus();
        
        return currentView;
    }
    
   
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("FUSOPOP", "popup.....onActivityCreated");
        Log.e("FUSOPOP", "popup....."+getMsgType());
        currentActivity = (FusoMainActivity)getActivity();
        // The views are found through the activity rather than currentView, so the inflated popup
        // layout must already be part of the activity's view hierarchy by the time this runs.
        fsPopupMessageLayout = (RelativeLayout)getActivity().findViewById(R.id.fsPopupMessageLayout);
        fsPopupMainTitle = (TextView)getActivity().findViewById(R.id.fsPopupMessageMainTitle);
        // Both texts are cleared so that a msgType matching none of the branches below leaves the
        // popup without stale text.
        fsPopupMainTitle.setText("");
        
        fsPopupDesc = (TextView)getActivity().findViewById(R.id.fsPopupMessageDesc);
        fsPopupDesc.setText("");
        
        i_es = new ImageView(getActivity());
        // SetGlow returns the view that is actually used, and that returned view replaces the one
        // created just above; it starts hidden until SetFocus shows it.
        i_es = fsDrawItems.SetGlow(fsPopupMessageLayout, i_es, 740, 794, 0, 0, 608, 119, Color.argb(255, 163, 32, 195));
        i_es.setVisibility(View.INVISIBLE);
        
        // Eight radii give an x and a y value for each of the four corners, so all corners are
        // rounded equally at 25.
        RoundRectShape rs_e = new RoundRectShape(new float[] { 25, 25, 25, 25, 25, 25, 25, 25}, null, null);
        ShapeDrawable inactive_e = new fsDraw( rs_e, Color.argb(0,0,0,0), Color.argb(255, 204, 204, 204), 6, false);
        ShapeDrawable active_e = new fsDraw(rs_e, Color.argb(255, 163, 32, 195), Color.argb(255, 163, 32, 195), 5, false);
        StateListDrawable stld_e = new StateListDrawable();
        // StateListDrawable uses the first state set that matches; the selected state must come
        // before the empty catch-all set, or the active drawable would never be shown.
        stld_e.addState(new int[] {android.R.attr.state_selected}, active_e);
        stld_e.addState(new int[] {}, inactive_e);
        i_e = new ImageView(getActivity());
        i_e = fsDrawItems.SetImageView(fsPopupMessageLayout, i_e, stld_e, 784, 810, 0, 0, 510, 85, false);
        bte = new Button(getActivity());    
        // The label set here is overwritten by each message type in the branches at the end of
        // this method.
        bte = fsDrawItems.SetButton(fsPopupMessageLayout, bte, getResources().getString(R.string.more_info), 393, 406, 0, 0, 253, 41, 0, 0, 0, 0, Gravity.CENTER, 0, 255, 0, 0);
        bte.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights this button before acting on it; in the cases that remove the popup,
                // the highlight goes away together with the fragment.
                SetFocus(0, true);
                if(msgType == fsFirst.popup_SONY_DEV){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fsFirst.fsSony_dev_Url));
                    startActivity(browserIntent);  
                    
                }else if(msgType == fsFirst.popup_NO_NET){
                    // Removes this popup first and then asks the server object to log in again.
                    currentActivity.getFragmentManager().beginTransaction().remove(FSPopupMessage.this).commit();
                    currentActivity.getFSServer().Login(true);
                    
                }else if(msgType == fsFirst.popup_NEW_VERSION){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fsFirst.fsFuso_Google_PLAY_Url));
                    startActivity(browserIntent);
                    // For a required update the process ends right after the store page is
                    // launched, so the old version cannot keep running.
                    if(msgRequired==1){
                        System.exit(0);
                    }
                }else if(msgType == fsFirst.popup_NET_DISCONECT){
                    // The popup is removed before the server work resumes; if no task was
                    // interrupted, the next queued task is started instead.
                    currentActivity.getFragmentManager().beginTransaction().remove(FSPopupMessage.this).commit();
                    FSAsyncTask tmpTask = currentActivity.getFSServer().getCurrentTask();
                    if(tmpTask== null){
                        currentActivity.getFSServer().StartNextTask();
                    }else{
                        // Restart the interrupted server request according to its task type
                        switch(tmpTask.type){
                            // Each case casts the task to the class that matches its type code and
                            // restarts it only when getFusoStatus() returns 1. Types 8 and 9 both
                            // map to FSCreateDeleteBookmark, and a type with no case, such as 13,
                            // leaves the task as it is.
                            case 1:
                                FSClearPodcast tmpAsyncTask = (FSClearPodcast)tmpTask.task;
                                if(tmpAsyncTask.getFusoStatus() == 1){
                                    tmpAsyncTask.Start();
                                }
                                break;
                            case 2:
                                FSGetPodcastToAudio tmpAsyncTask2 = (FSGetPodcastToAudio)tmpTask.task;
                                if(tmpAsyncTask2.getFusoStatus() == 1){
                                    tmpAsyncTask2.Start();
                                }
                                break;
                            case 3:
                                FSGetPodcast tmpAsyncTask3 = (FSGetPodcast)tmpTask.task;
                                if(tmpAsyncTask3.getFusoStatus() == 1){
                                    tmpAsyncTask3.Start();
                                }
                                break;
                            case 4:
                                FSSearchPodcast tmpAsyncTask4= (FSSearchPodcast)tmpTask.task;
                                if(tmpAsyncTask4.getFusoStatus() == 1){
                                    tmpAsyncTask4.Start();
                                }
                                break;
                            case 5:
                                FSSimilarPodcast tmpAsyncTask5= (FSSimilarPodcast)tmpTask.task;
                                if(tmpAsyncTask5.getFusoStatus() == 1){
                                    tmpAsyncTask5.Start();
                                }
                                break;
                            case 6:
                                FSGetBookmark tmpAsyncTask6= (FSGetBookmark)tmpTask.task;
                                if(tmpAsyncTask6.getFusoStatus() == 1){
                                    tmpAsyncTask6.Start();
                                }
                                break;
                            case 7:
                                FSGetPodcastItem tmpAsyncTask7= (FSGetPodcastItem)tmpTask.task;
                                if(tmpAsyncTask7.getFusoStatus() == 1){
                                    tmpAsyncTask7.Start();
                                }
                                break;
                            case 8:
                                FSCreateDeleteBookmark tmpAsyncTask8= (FSCreateDeleteBookmark)tmpTask.task;
                                if(tmpAsyncTask8.getFusoStatus() == 1){
                                    tmpAsyncTask8.Start();
                                }
                                break;
                            case 9:
                                FSCreateDeleteBookmark tmpAsyncTask9= (FSCreateDeleteBookmark)tmpTask.task;
                                if(tmpAsyncTask9.getFusoStatus() == 1){
                                    tmpAsyncTask9.Start();
                                }
                                break;
                            case 10:
                                FSFeedView tmpAsyncTask10= (FSFeedView)tmpTask.task;
                                if(tmpAsyncTask10.getFusoStatus() == 1){
                                    tmpAsyncTask10.Start();
                                }
                                break;
                            case 11:
                                FSADView tmpAsyncTask11= (FSADView)tmpTask.task;
                                if(tmpAsyncTask11.getFusoStatus() == 1){
                                    tmpAsyncTask11.Start();
                                }
                                break;
                            case 12:
                                FSViewEnd tmpAsyncTask12= (FSViewEnd)tmpTask.task;
                                if(tmpAsyncTask12.getFusoStatus() == 1){
                                    tmpAsyncTask12.Start();
                                }
                                break;
                            case 14:
                                FSAdNext tmpAsyncTask14= (FSAdNext)tmpTask.task;
                                if(tmpAsyncTask14.getFusoStatus() == 1){
                                    tmpAsyncTask14.Start();
                                }
                                break;
                        }
                    }
                }  
            }
        });
        i_ees = new ImageView(getActivity());
        i_ees = fsDrawItems.SetGlow(fsPopupMessageLayout, i_ees, 740, 904, 0, 0, 608, 119, Color.argb(255, 163, 32, 195));
        i_ees.setVisibility(View.INVISIBLE);
        
        RoundRectShape rs_ee = new RoundRectShape(new float[] { 25, 25, 25, 25, 25, 25, 25, 25}, null, null);
        ShapeDrawable inactive_ee = new fsDraw( rs_ee, Color.argb(0,0,0,0), Color.argb(255, 204, 204, 204), 6, false);
        ShapeDrawable active_ee = new fsDraw(rs_ee, Color.argb(255, 163, 32, 195), Color.argb(255, 163, 32, 195), 5, false);
        StateListDrawable stld_ee = new StateListDrawable();
        stld_ee.addState(new int[] {android.R.attr.state_selected}, active_ee);
        stld_ee.addState(new int[] {}, inactive_ee);
        i_ee = new ImageView(getActivity());
        i_ee = fsDrawItems.SetImageView(fsPopupMessageLayout, i_ee, stld_ee, 784, 920, 0, 0, 510, 85, false);
        btee = new Button(getActivity());   
        btee = fsDrawItems.SetButton(fsPopupMessageLayout, btee, getResources().getString(R.string.text_Share_Return), 393, 461, 0, 0, 253, 41, 0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 255);
        btee.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the second button and, before acting, relabels the first button with
                // the exit string.
                SetFocus(1, true);
                bte.setText(R.string.exit);
                if(msgType == fsFirst.popup_SONY_DEV){
                    // Dismissing the popup is the only action for the device and no-network
                    // messages.
                    currentActivity.getFragmentManager().beginTransaction().remove(FSPopupMessage.this).commit();
                }else if(msgType == fsFirst.popup_NO_NET){
                    currentActivity.getFragmentManager().beginTransaction().remove(FSPopupMessage.this).commit();
                }else if(msgType == fsFirst.popup_NEW_VERSION){
                    // A required update cannot be dismissed: choosing the second button ends the
                    // whole process instead.
                    if(msgRequired==1){
                        System.exit(0);
                    }else{
                        currentActivity.getFragmentManager().beginTransaction().remove(FSPopupMessage.this).commit();
                    }
                }else if(msgType == fsFirst.popup_NET_DISCONECT){
                    // After a lost connection this button closes the hosting activity instead of
                    // only removing the popup.
                    currentActivity.finish();
                }   
            }
        });
        if(msgType == fsFirst.popup_SONY_DEV){
            fsPopupMainTitle.setText(getResources().getString(R.string.invalide_device));
            fsPopupDesc.setText(getResources().getString(R.string.invalide_device_desc));
            bte.setText(getResources().getString(R.string.more_info));
            fsPopupMessageLayout.setVisibility(View.VISIBLE);
            currentView.setVisibility(View.VISIBLE);
        }else if(msgType == fsFirst.popup_NO_NET || msgType == fsFirst.popup_NET_DISCONECT){
            fsPopupMainTitle.setText(getResources().getString(R.string.there_is_not_net));
            fsPopupDesc.setText(getResources().getString(R.string.there_is_not_net_desc));
            bte.setText(getResources().getString(R.string.again));
            fsPopupMessageLayout.setVisibility(View.VISIBLE);
            currentView.setVisibility(View.VISIBLE);
        }else if(msgType == fsFirst.popup_NEW_VERSION){
            fsPopupMainTitle.setText(getResources().getString(R.string.fuso_new_version));
            // Only the last FSVersion in the array is used. Each line of its description is
            // followed by a newline, so the lines "A" and "B" become "A\nB\n" before
            // fsUtil.replaceChars runs on the result.
            FSVersion vi[] = currentActivity.getFSServer().getVersions();
            String s = "";
            for(int mIndex = 0; mIndex<vi[vi.length-1].getDescription().length; mIndex++){
                s = s + vi[vi.length-1].getDescriptionByIndex(mIndex)+"\n";
            }
            fsPopupDesc.setText(fsUtil.replaceChars(s));
            bte.setText(getResources().getString(R.string.fuso_new_version_update));
            fsPopupMessageLayout.setVisibility(View.VISIBLE);
            currentView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Clears the selection and glow of both buttons first, then selects and shows the glow of
     * button pI when focus is true. A focus of false, or any pI other than 0 or 1, leaves both
     * buttons unhighlighted.
     */
    private void SetFocus(int pI, boolean focus) {
        Log.e("FOcUS", "i:"+pI+", f:"+focus);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);       
        
        // Resetting both buttons before the switch is what keeps the highlight on a single button
        // at most.
        i_e.setSelected(false);
        i_es.setVisibility(View.INVISIBLE);
        i_ee.setSelected(false);
        i_ees.setVisibility(View.INVISIBLE);
        switch (pI) {   
            case 0:
                
                i_e.setSelected(focus);
                if(!focus){
                    i_es.setVisibility(View.INVISIBLE);
                }else{
                    i_es.setVisibility(View.VISIBLE);
                }       
                break;
            case 1:
                i_ee.setSelected(focus);
                if(!focus ){
                    i_ees.setVisibility(View.INVISIBLE);
                }else{
                    i_ees.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

     @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    /**
     * Reports the type as it stands when called; onActivityCreated logs this value before it picks
     * the text.
     */
    public int getMsgType() {
        return msgType;
    }

    /**
     * The popup text is chosen only once, in onActivityCreated, so the type must be set before the
     * fragment is added; the click handlers read the current value each time they run.
     */
    public void setMsgType(int tMsgType) {
        this.msgType = tMsgType;
    }
    
    /**
     * Despite the name, this only stores the required flag that the new-version popup checks; it
     * does not change any view's visibility.
     */
    public void setCancelVisible(int tRequired){
        msgRequired = tRequired;
    }
   
    /**
     * Each call replaces the static fragment field; the button handlers remove the instance they
     * belong to, not that field.
     */
    public static FSPopupMessage newInstance(int tStackLevel) {
        // The stackLevel put into the arguments here is what onCreate reads back.
        fragment = new FSPopupMessage();
        Bundle args = new Bundle();
        args.putInt("stackLevel", tStackLevel);
        fragment.setArguments(args);
        return fragment;
    }
    
    
    @Override
    public void onDestroy() {
        // Only the two glow image views have their drawables dropped and their references cleared
        // here, after the superclass teardown.
        Log.e("LOGOUT","DESTROY");
        super.onDestroy();
        if(i_es != null){
            i_es.setImageDrawable(null);
            i_es = null;
        }
        if(i_ees != null){
            i_ees.setImageDrawable(null);
            i_ees = null;
        }
    }
}
