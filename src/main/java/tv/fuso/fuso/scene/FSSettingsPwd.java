/*
 * Lets a logged-in user change their password. Each of three rows opens an input popup, and the
 * popup's done task stores the typed text in currPwd, newPwd or newPwdAgain and shows it masked as
 * asterisks. The save button turns guests away and runs checkPassword on the two new entries. It
 * then shows a progress popup and starts LoginExistsTask, which asks the server whether the user
 * name and current password log in. On the ok callback the new password is sent to the server, and
 * only after the save succeeds is it also stored in the local user.
 */
package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.util.FSUser;

public class FSSettingsPwd extends Fragment {

	/**
	 * Host activity, set by newInstance or else taken from getActivity in onCreate; every listener
	 * and callback below reads it and checks it for null before posting UI work.
	 */
	FSBaseScene			currentActivity;
	View 				currentView;
	FSUser 				currentUser;
	
	LinearLayout 		lCurrPwd				=	null;
	TextView			tCurrPwd				=	null;
	LinearLayout 		lNewPwd					=	null;
	TextView			tNewPwd					=	null;
	LinearLayout 		lNewPwdAgain			=	null;
	TextView			tNewPwdAgain			=	null;
	/**
	 * The three entered values start empty, so the masking and the equals checks never see null
	 * before a popup fills them.
	 */
	String				newPwd					=	"";
	String				newPwdAgain				=	"";
	String				currPwd					=	"";
	Button              bSettingsPwdSave        =   null;
	
	/**
	 * A new task is created on each save click that passes validation, replacing the previous one.
	 */
	LoginExistsTask tLoginExistsTask			=	null;
	
	public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}
	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}	

	/**
	 * Factory used in place of the constructor so the host activity is known before onCreate runs.
	 */
	public static FSSettingsPwd newInstance(FSBaseScene pActivity)
	{
    	Log.i("fuso","FSSettingsPwd.newInstance()");
		FSSettingsPwd returnThis=new FSSettingsPwd();
		returnThis.setCurrentActivity(pActivity);
		return returnThis;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Fallback for when the framework recreates the fragment through its no-argument
		// constructor and newInstance never set the activity.
		if (currentActivity==null)
			currentActivity = (FSBaseScene)getActivity();
		super.onCreate(savedInstanceState);

	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		Log.i("fuso","FSSettingsPwd.onCreateView");
    	currentView = inflater.inflate(R.layout.settingspwd,container,false);
    	// Read again on each view creation; checkPassword and LoginExistsTask use this user's
    	// data.
    	currentUser = ((FusoMainActivity)currentActivity).getFsUser();
    	
    	tCurrPwd        =   (TextView) currentView.findViewById(R.id.tCurrPwd);
    	lCurrPwd        =   (LinearLayout) currentView.findViewById(R.id.lCurrPwd);
    	lCurrPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask()
				{

					// Keeps a reference to the task itself, because inside the nested Runnable
					// below this would mean the Runnable and not the task that holds the typed
					// value.
					FSInfoPopup.FSParamTask tThis = this;

					@Override
					public void run() {
						Log.d("FSItem","tDone Run");
						if (currentActivity != null)
						{
							Log.d("fuso","currentActivity != null --> continue");
							
							// Posting to the UI thread keeps the field write and the TextView
							// update on that thread, whichever thread calls the done task.
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									currPwd	=	tThis.getParamString();
									// A char array of length n holds n NUL characters, and
									// replacing each one with an asterisk masks the value, so abc
									// shows as *** and an empty entry shows nothing.
									tCurrPwd.setText(new String(new char[currPwd.length()]).replace("\0", "*"));
								}
							});
						}
						else
							Log.d("fuso","currentActivity == null --> return");
					}
				};
				FSInfoPopup tPopup =currentActivity.getNewInfoPopup();
				tPopup.setDone(tDone);
				tPopup.setFullInput(true);
				// The popup is prefilled with the value entered before, so reopening a row edits
				// it instead of starting from scratch.
				tPopup.setInputInitial(currPwd);
				tPopup.setInputRequestFocus(true);
				// The password variation hides the typed characters in the popup's input field.
				tPopup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    tPopup.setTitleText(currentActivity.getString(R.string.setuppwd_curr_pwd));
			    tPopup.showPopup(false, true, true, true);
				
			}
		});
    	
    	tNewPwd        =   (TextView) currentView.findViewById(R.id.tNewPwd);
    	lNewPwd        =   (LinearLayout) currentView.findViewById(R.id.lNewPwd);
		// Same popup flow as the current-password row, but the result goes to newPwd and tNewPwd.
		lNewPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask()
				{

					FSInfoPopup.FSParamTask tThis = this;

					@Override
					public void run() {
						Log.d("FSItem","tDone Run");
						if (currentActivity != null)
						{
							Log.d("fuso","currentActivity != null --> continue");
							
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									newPwd	=	tThis.getParamString();
									tNewPwd.setText(new String(new char[newPwd.length()]).replace("\0", "*"));
								}
							});
						}
						else
							Log.d("fuso","currentActivity == null --> return");
					}
				};
				
				FSInfoPopup tPopup =currentActivity.getNewInfoPopup();
				tPopup.setDone(tDone);
				tPopup.setFullInput(true);
				tPopup.setInputInitial(newPwd);
				tPopup.setInputRequestFocus(true);
				tPopup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    tPopup.setTitleText(currentActivity.getString(R.string.setuppwd_new_pwd));
			    tPopup.showPopup(false, true, true, true);
				
			}
		});
		
		tNewPwdAgain        =   (TextView) currentView.findViewById(R.id.tNewPwdAgain);
    	lNewPwdAgain        =   (LinearLayout) currentView.findViewById(R.id.lNewPwdAgain);
		// Same flow again for the confirmation entry, stored in newPwdAgain and shown in
		// tNewPwdAgain.
		lNewPwdAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask()
				{

					FSInfoPopup.FSParamTask tThis = this;

					@Override
					public void run() {
						Log.d("FSItem","tDone Run");
						if (currentActivity != null)
						{
							Log.d("fuso","currentActivity != null --> continue");
							
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									newPwdAgain	=	tThis.getParamString();
									tNewPwdAgain.setText(new String(new char[newPwdAgain.length()]).replace("\0", "*"));
								}
							});
						}
						else
							Log.d("fuso","currentActivity == null --> return");
					}
				};
				
				FSInfoPopup tPopup =currentActivity.getNewInfoPopup();
				tPopup.setDone(tDone);
				tPopup.setFullInput(true);
				tPopup.setInputInitial(newPwdAgain);
				tPopup.setInputRequestFocus(true);
				tPopup.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    tPopup.setTitleText(currentActivity.getString(R.string.setuppwd_new_pwd_again));
			    tPopup.showPopup(false, true, true, true);
				
			}
		});
		
		// save button
		bSettingsPwdSave       =   (Button) currentView.findViewById(R.id.bSettingsPwdSave);
		bSettingsPwdSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Guests only get the guest popup. For everyone else the save goes on only when
				// both checkPassword calls, with the last flag false and then true, return false;
				// if either returns true, no request is made.
				if (currentActivity.getFsUser().isGuest())
				{
					((FusoMainActivity)currentActivity).showGuestPopup();
				}
				else
				{
					// check password 2 times
					if (!currentUser.checkPassword(currentActivity, newPwd,newPwdAgain,false))
						if (!currentUser.checkPassword(currentActivity, newPwd,newPwdAgain,true))
						{
							// valid -> save
							
							// show update popup
							if (currentActivity.getProgressPopup() != null)
							{
								// An existing progress popup is retitled; otherwise a
								// non-cancelable progress popup with the UI hidden is opened for
								// the login check.
								currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setupuserdata_pwdcheck_start));
							}
							else
							{
								FSInfoPopup tPopup =currentActivity.getNewInfoPopup();
								tPopup.setIsCancelable(false);
								tPopup.setShowProgress(true);
								tPopup.setHideUI(true);
								tPopup.setTitleText(currentActivity.getString(R.string.setupuserdata_pwdcheck_start));
								tPopup.showPopup(false, false, false, false);
							}

							tLoginExistsTask	=	new LoginExistsTask(currPwd);
							// run is called directly on the click's thread; the result comes back
							// only through the tOk, tWrong and tFail callbacks.
							tLoginExistsTask.run();
						}
				}
				
			}
		});
		
		return currentView;
    	
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.i("fuso","FSSettingsPwd.onActivityCreated");
    	super.onActivityCreated(savedInstanceState);

    }
	
	/**
	 * Checks the current password on the server and, if it is accepted, chains into the password
	 * update; each terminal callback hides the progress popup and shows a toast.
	 */
	class LoginExistsTask implements Runnable
	{
		String password			=	"";

		/**
		 * Final success: closes the progress popup, confirms with a toast, and only then saves
		 * newPwd locally under the user's existing name, so the local copy changes only after the
		 * server accepted the update.
		 */
		Runnable tSaveDone = new Runnable()
		{

			@Override
			public void run() {

				Log.d("LoginExistsTask","tSaveDone Run");
				
				if (currentActivity != null)
				{
					Log.d("fuso","currentActivity != null --> continue");
					
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Log.d("LoginExistsTask","tSaveDone runOnUiThread Run");
							
							currentActivity.hideProgressPopup();
							
							currentActivity.getSafeToast().show(R.string.setuppwd_saved);

							// save real login name, password
							currentActivity.getFsUser().Save(currentActivity.getFsUser().getName(), newPwd, false);
						}
					});
				}
				else
					Log.d("fuso","currentActivity == null --> return");
			}
		};
		
		/**
		 * The server update failed: progress closes, setuppwd_fail is shown, and the local user
		 * data is left unchanged.
		 */
		Runnable tSaveFail = new Runnable()
		{

			@Override
			public void run() {

				Log.d("LoginExistsTask","tSaveFail Run");
				
				if (currentActivity != null)
				{
					Log.d("fuso","currentActivity != null --> continue");
					
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Log.d("LoginExistsTask","tSaveFail runOnUiThread Run");

							currentActivity.hideProgressPopup();
							
							currentActivity.getSafeToast().show(R.string.setuppwd_fail);
						}
					});
				}
				else
					Log.d("fuso","currentActivity == null --> return");
			}
		};

		/**
		 * Current password accepted: the progress popup is retitled or recreated for the save
		 * step, and then the update request is sent.
		 */
		Runnable tOk = new Runnable()
		{

			@Override
			public void run() {

				Log.d("LoginExistsTask","tOk Run");
				
				if (currentActivity != null)
				{
					Log.d("fuso","currentActivity != null --> continue");
					
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Log.d("LoginExistsTask","tOk runOnUiThread Run");
							
							if (currentActivity.getProgressPopup() != null)
							{
								currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setupuserdata_save_start));
							}
							else
							{
								FSInfoPopup tPopup =currentActivity.getNewInfoPopup();
								tPopup.setIsCancelable(false);
								tPopup.setShowProgress(true);
								tPopup.setHideUI(true);
								tPopup.setTitleText(currentActivity.getString(R.string.setupuserdata_save_start));
								tPopup.showPopup(false, false, false, false);
							}

							// tNewPwd stays null unless at least one of the current and new values
							// is non-empty and they differ. For example, current abc with new abc
							// leaves it null, while current abc with new xyz sends xyz.
							String tNewPwd	=	null;
							
							String inputCurrPwd	=	currPwd;
							String inputNewPwd	=	newPwd;
							
							// check password
							if ((!inputNewPwd.equals("") || (inputCurrPwd!=null && !inputCurrPwd.equals(""))) && !inputNewPwd.equals(inputCurrPwd))
							{
								// we can save
								tNewPwd	=	inputNewPwd;
							}
							
							// Only the password slot is filled; tSaveDone or tSaveFail then
							// finishes the flow.
							currentActivity.getFsServer().AddSetUserInfo(tNewPwd, null, null, null, null, null, null, null, null, tSaveDone, tSaveFail);
							
						}
					});
				}
				else
					Log.d("fuso","currentActivity == null --> return");
			}
		};

		/**
		 * Second AddLoginExists callback: closes the progress popup and shows setuppwd_wrong;
		 * nothing is sent to or saved on the server.
		 */
		Runnable tWrong = new Runnable()
		{

			@Override
			public void run() {

				Log.d("LoginExistsTask","tWrong Run");
				
				if (currentActivity != null)
				{
					Log.d("fuso","currentActivity != null --> continue");
					
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Log.d("LoginExistsTask","tWrong runOnUiThread Run");
							
							currentActivity.hideProgressPopup();
							
							currentActivity.getSafeToast().show(R.string.setuppwd_wrong);
						}
					});
				}
				else
					Log.d("fuso","currentActivity == null --> return");
			}
		};

		/**
		 * Third AddLoginExists callback, separate from tWrong: closes the progress popup and shows
		 * setuppwd_fail_2.
		 */
		Runnable tFail = new Runnable()
		{

			@Override
			public void run() {

				Log.d("LoginExistsTask","tFail Run");
				
				if (currentActivity != null)
				{
					Log.d("fuso","currentActivity != null --> continue");
					
					currentActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Log.d("LoginExistsTask","tFail runOnUiThread Run");
							
							currentActivity.hideProgressPopup();
							
							currentActivity.getSafeToast().show(R.string.setuppwd_fail_2);
						}
					});
				}
				else
					Log.d("fuso","currentActivity == null --> return");
			}
		};
		
		/**
		 * Captures currPwd as it was when save was clicked, so later edits to the field do not
		 * change this request.
		 */
		LoginExistsTask(String pwd)
		{
			password	=	pwd;
		}
		
		@Override
		public void run() {
			
			// Sends currentUser's name with the captured password, and the answer is routed to
			// tOk, tWrong or tFail.
			currentActivity.getFsServer().AddLoginExists(currentUser.getName(),password, tOk,tWrong,tFail);
			
		}
		
	}
	
}
