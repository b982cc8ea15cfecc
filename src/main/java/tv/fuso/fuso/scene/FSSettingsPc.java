/*
 * Lets the user switch parental control on or off and edit the parental age, then saves the change
 * to the server after checking the current password. onCreateView reads the age from the user,
 * fills the label and wires the age popup, the checkbox and the save button. Save only starts the
 * server chain when currentUser.checkAge rejects the label text. The chain then runs password
 * popup, LoginExistsTask, AddSetParentalInfo and GetUserInfoTask in that order. Each server
 * callback returns early if currentActivity is null, otherwise it does its UI work through
 * runOnUiThread, reusing the open progress popup or opening a new one.
 */
package tv.fuso.fuso.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.util.FSThread;
import tv.fuso.fuso.util.FSUser;

/**
 * Stellt eine View dar, bei der kindersichere Inhalte an/ausgeschaltet, und die Alterseinschränkung vorgenommen werden kann (Einstellungen).
 * 
 * {@link FSSettingsPc#newInstance(FSBaseScene)}
 */
public class FSSettingsPc extends Fragment {
	
	/**
	 * Die Activity, bei der diese View aufgerufen wurde.
	 */
	FSBaseScene currentActivity;
	
	/**
	 * Der aktuelle FSUser dieser View.
	 */
	FSUser currentUser;
	
	/**
	 * Die View, welche dieses Fragment darstellt.
	 */
	View currentView;
	
	/**
	 * Das anklickbare Layout, über welches das Alter geändert wird.
	 */
	LinearLayout lSettingsPc = null;

	/**
	 * Das Label, in welchem das Alter angezeigt wird.
	 */
	TextView tSettingsPc = null;
	
	/**
	 * Wird benötigt, um kindersichere Inhalte aktiv oder inaktiv zu schalten.
	 */
	CheckBox cbEnablePc = null;
	
	/**
	 * Button, mit welchem die Daten gespeichert werden können.
	 */
	Button bSettingsPcSave = null;
	
	

    // Setter und Getter für currentActivity, sollte diese null sein! //
    public FSBaseScene getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * newInstance sets this directly; a fragment built any other way starts with null here until
	 * onCreate fills it from getActivity.
	 */
	public void setCurrentActivity(FSBaseScene pCurrentActivity) {
		this.currentActivity = pCurrentActivity;
	}
    
	
	
    /**
     * Erzeugt eine neue Instanz dieses Fragemnts mit der angegebenen Activity.
     *
     * @param pActivity Die Activity für dieses Fragment
     * @return {@link FSSettingsPc}-Fragment
     */
    public static FSSettingsPc newInstance(FSBaseScene pActivity) {
        // The activity is stored in a field rather than in fragment arguments, so only onCreate's
        // fallback covers an instance made without this factory.
        Log.i("fuso", "FSSetupPc.newInstance()");
        FSSettingsPc returnThis = new FSSettingsPc();
        returnThis.setCurrentActivity(pActivity);
        return returnThis;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that currentActivity is set before any view code needs it;
        // the cast requires the host activity to be an FSBaseScene.
        if (this.currentActivity == null) {
            this.currentActivity = (FSBaseScene)getActivity(); // TODO: Nicht ganz so korrekt...
        }

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fuso", "FSSetupPc.onCreateView");
        this.currentView = inflater.inflate(R.layout.settingspc, container, false);
        // The host must also be a FusoMainActivity. currentUser is read once here, and the save
        // handler and LoginExistsTask.run use this same reference later, so this method must run
        // before either of them.
        currentUser = ((FusoMainActivity)currentActivity).getFsUser();
        // An age of 0 stands for parental control being off, as the checkbox setup below shows.
        byte tAge = currentUser.getParentalAge();

        tSettingsPc = (TextView)this.currentView.findViewById(R.id.tSettingsPc);
        tSettingsPc.setText(Byte.toString(tAge));


        // Ändern des Alters //
        lSettingsPc = (LinearLayout)this.currentView.findViewById(R.id.lSettingsPc);
        lSettingsPc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The layout is disabled while the checkbox is unchecked, so clicks then do
                // nothing.
                if (lSettingsPc.isEnabled()) {
                    FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {

                        // Keeps a reference to the task itself, because inside the nested Runnable
                        // below "this" would mean that Runnable and getParamString would not be
                        // reachable.
                        FSInfoPopup.FSParamTask tThis = this; // Workaround für this beim an-Thread-reichen

                        @Override
                        public void run() {
                            Log.d("FSItem", "tDone Run");

                            if (currentActivity == null)
                                Log.d("fuso", "currentActivity == null --> return");
                            else {
                                Log.d("fuso", "currentActivity != null --> continue");

                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the label changes here; nothing is sent to the
                                        // server until the save button is pressed, which reads the
                                        // value back from this label.
                                        tSettingsPc.setText(tThis.getParamString());
                                    }
                                });
                            }
                        }
                    };

                    FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                    tPopup.setDone(tDone);
                    tPopup.setFullInput(true);
                    tPopup.setInputInitial((String)tSettingsPc.getText());
                    tPopup.setInputRequestFocus(true);
                    tPopup.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tPopup.setTitleText(currentActivity.getString(R.string.parental_check_title));

                    tPopup.showPopup(false, true, true, true);
                }
            }
        });

        cbEnablePc = (CheckBox)this.currentView.findViewById(R.id.cbEnablePc);
        cbEnablePc.setSelected(true);
        // The initial state is set before the change listener is attached at 424, so these
        // setChecked calls do not trigger the defaulting and resetting logic. Example: a stored
        // age of 0 gives an unchecked box and a disabled age row, while 12 gives a checked box and
        // an enabled row.
        if (tAge == 0) {
            cbEnablePc.setChecked(false);
            lSettingsPc.setEnabled(false);
        }
        else {
            cbEnablePc.setChecked(true);
            lSettingsPc.setEnabled(true);
        }

        cbEnablePc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box puts a default age of 6 into the label when it is empty or "0".
                // Example: uncheck sets "0", and checking again shows "6" instead of keeping 0.
                if (isChecked) {
                    String tAge = tSettingsPc.getText().toString();

                    if (tAge == null || tAge.length() == 0 || (tAge.equals("0"))) {
                        tSettingsPc.setText(Integer.toString(6));
                    }

                    lSettingsPc.setEnabled(true);
                }
                else {
                    // Unchecking writes "0" into the label, and that text is what a later save
                    // sends as the parental age.
                    lSettingsPc.setEnabled(false);
                    tSettingsPc.setText(Integer.toString(0));
                }
            }
        });

        bSettingsPcSave = (Button)this.currentView.findViewById(R.id.bSettingsPcSave);
        bSettingsPcSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guests only get the guest popup; no check or request is made for them.
                if (currentActivity.getFsUser().isGuest()) {
                    ((FusoMainActivity)currentActivity).showGuestPopup();
                }
                else {
                    // An empty label is treated like the default age of 6 before it is checked and
                    // saved.
                    if (tSettingsPc.getText().toString().length() == 0)
                        tSettingsPc.setText(Integer.toString(6));

                    // The password flow starts only when checkAge returns false for the label
                    // text. A true result ends the click without any request from this code.
                    if (!currentUser.checkAge(currentActivity, tSettingsPc.getText().toString())) {
                        // POPUP FÜR DIE CHECKLOGIN //
                        FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {

                            FSInfoPopup.FSParamTask tThis = this; // Workaround für this beim an-Thread-reichen

                            @Override
                            public void run() {
                                Log.d("FSItem", "tDone Run");

                                if (currentActivity == null)
                                    Log.d("fuso", "currentActivity == null --> return");
                                else {
                                    Log.d("fuso", "currentActivity != null --> continue");

                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Either reuses the progress popup that is already
                                            // open by changing its title, or opens a new progress
                                            // popup that cannot be cancelled. The later steps use
                                            // the same pattern, so one popup carries through the
                                            // whole chain.
                                            if (currentActivity.getProgressPopup() != null)
                                                currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setupuserdata_pwdcheck_start));
                                            else {
                                                FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                                                tPopup.setIsCancelable(false);
                                                tPopup.setShowProgress(true);
                                                tPopup.setHideUI(true);
                                                tPopup.setTitleText(currentActivity.getString(R.string.setupuserdata_pwdcheck_start));
                                                tPopup.showPopup(false, false, false, false);
                                            }

                                            // The password typed into the popup goes to the new
                                            // task, and run is called right away on the UI thread.
                                            // The field keeps a reference to the task while its
                                            // callbacks are pending.
                                            tLoginExistsTask = new LoginExistsTask(tThis.getParamString());
                                            tLoginExistsTask.run();
                                        }
                                    });
                                }
                            }
                        };

                        FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                        tPopup.setDone(tDone);
                        tPopup.setInputHint(currentActivity.getString(R.string.checkpwd_curr));
                        tPopup.setTitleText(currentActivity.getString(R.string.setuppc_popup_title));
                        tPopup.setMsgText(currentActivity.getString(R.string.setuppc_popup_msg));
                        // The popup shows the current-password hint, title and message, and runs
                        // tDone with the entered text when it is done.
                        tPopup.showPopup(true, true, true, true);
                    }
                }

            }
        });

        return this.currentView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("fuso", "FSSetupPc.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }
	
    
    
    
	// GETUSERINFO, wenn das PW richtig ist //
	GetUserInfoTask tGetUserInfoTask = null;
	/**
	 * Last step of the save chain: asks the server for the user info again after the parental age
	 * was stored. tDone reports success and closes the progress popup after a delay, and tFail
	 * closes it and shows the generic service-failure toast.
	 */
	class GetUserInfoTask implements Runnable {
		
		Runnable tDone = new Runnable() {

			@Override
			public void run() {
				Log.d("FSSetupUserData", "tDone Run");
        		
        		if (currentActivity == null)
        			Log.d("fuso", "currentActivity == null --> return");
        		else {
        			Log.d("fuso", "currentActivity != null --> continue");
        			
        			currentActivity.runOnUiThread(new Runnable() {
    					
						@Override
						public void run() {
							Log.d("FSSetupUserData", "tDone runOnUiThread Run");

                            if (currentActivity.getProgressPopup() != null)
                                currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setupuserdata_query_success));
                            else {
                                FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                                tPopup.setIsCancelable(false);
                                tPopup.setShowProgress(true);
                                tPopup.setHideUI(true);
                                tPopup.setTitleText(currentActivity.getString(R.string.setupuserdata_query_success));
                                tPopup.showPopup(false, false, false, false);
                            }

							// The success title stays visible for the 500 given to FSThread before
							// the popup is hidden.
							new FSThread(new Runnable() {
								
								@Override
								public void run() {
									currentActivity.hideProgressPopup();
								}
							}, 500).start();
						}
					});
        		}
			}
		};
		/**
		 * Called when the user info request fails; the age may already be stored on the server at
		 * this point, since this step only runs after tSaveDone.
		 */
		Runnable tFail = new Runnable() {
			
			@Override
			public void run() {
				if (currentActivity == null)
        			Log.d("fuso", "currentActivity == null --> return");
        		else {
        			Log.d("fuso", "currentActivity != null --> continue");
        			
        			currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							currentActivity.hideProgressPopup();
							currentActivity.getSafeToast().show(R.string.def_service_fail);
						}
					});	
        		}
			}
		};
		
		@Override
		public void run() {
			// Passes both callbacks to the server object, which decides which one runs.
			currentActivity.getFsServer().AddGetUserInfo(tDone, tFail);
		}
	}
	
	
	
	
	// Unterrutine, welche FusoLoginExists aufruft, bei richtigem Passwort die Alterseinschränkung speichert und danach GETUSERINFO aufruft //
	LoginExistsTask tLoginExistsTask = null;
	/**
	 * Checks the password against the user's login and, if it matches, saves the age. run sends
	 * the login check with tOk, tWrong and tFail; tOk sends the save with tSaveDone and tSaveFail;
	 * tSaveDone starts GetUserInfoTask. The password is kept in a field, so the save request uses
	 * the same password that passed the check.
	 */
	class LoginExistsTask implements Runnable {
		
		/**
		 * Das Passwort, mit dem die Alterseinschränkung verändert werden soll
		 */
		String password;
		
		LoginExistsTask(String pwd) {
			password = pwd;
		}
		
		/**
		 * Runs after the parental age was stored on the server. The progress title depends on
		 * whether the current user is a guest.
		 */
		Runnable tSaveDone = new Runnable() {			

			@Override
			public void run() {
				Log.d("LoginExistsTask", "tSaveDone Run");
        		
        		if (currentActivity == null)
        			Log.d("fuso", "currentActivity == null --> return");
        		else {
        			Log.d("fuso", "currentActivity != null --> continue");
        			
        			currentActivity.runOnUiThread(new Runnable() {
    					
						@Override
						public void run() {
							Log.d("LoginExistsTask", "tSaveDone runOnUiThread Run");

                            if (currentActivity.getProgressPopup() != null)
                                currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(!currentActivity.getFsUser().isGuest() ? R.string.setupuserdata_query_start : R.string.setupuserdata_guest_query_start));
                            else {
                                FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                                tPopup.setIsCancelable(false);
                                tPopup.setShowProgress(true);
                                tPopup.setHideUI(true);
                                tPopup.setTitleText(currentActivity.getString(!currentActivity.getFsUser().isGuest() ? R.string.setupuserdata_query_start : R.string.setupuserdata_guest_query_start));
                                tPopup.showPopup(false, false, false, false);
                            }
							
							// Die aktuellen Werte eintragen //
							tGetUserInfoTask = new GetUserInfoTask();
							tGetUserInfoTask.run();
							
							currentActivity.getSafeToast().show(R.string.setuppc_saved);
						}
					});
        		}
			}
		};
		/**
		 * Called when storing the age fails after the password was accepted; it shows
		 * setuppc_fail, which is a different message from the login-check failure in tFail.
		 */
		Runnable tSaveFail = new Runnable() {
			
			@Override
			public void run() {
				Log.d("LoginExistsTask", "tSaveFail Run");
        		
        		if (currentActivity == null)
        			Log.d("fuso", "currentActivity == null --> return");
        		else {
        			Log.d("fuso", "currentActivity != null --> continue");
        			
        			currentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.d("LoginExistsTask", "tSaveFail runOnUiThread Run");
						
						currentActivity.hideProgressPopup();
						currentActivity.getSafeToast().show(R.string.setuppc_fail);
					}
				});
        		}
			}
		};

		/**
		 * Runs when the server accepts the password, and moves from the check step to the save
		 * step.
		 */
		Runnable tOk = new Runnable() {

			@Override
			public void run() {
				Log.d("LoginExistsTask", "tOk Run");
        		
        		if (currentActivity == null)
        			Log.d("fuso", "currentActivity == null --> return");
        		else {
        			Log.d("fuso", "currentActivity != null --> continue");
        			
        			currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("LoginExistsTask", "tOk runOnUiThread Run");

                            if (currentActivity.getProgressPopup() != null)
                                currentActivity.getProgressPopup().changeTitleText(currentActivity.getString(R.string.setupuserdata_save_start));
                            else {
                                FSInfoPopup tPopup = currentActivity.getNewInfoPopup();
                                tPopup.setIsCancelable(false);
                                tPopup.setShowProgress(true);
                                tPopup.setHideUI(true);
                                tPopup.setTitleText(currentActivity.getString(R.string.setupuserdata_save_start));
                                tPopup.showPopup(false, false, false, false);
                            }
			        		
							// The age is read from the label at the moment the password is
							// accepted, not when save was pressed, so any edit made in between is
							// what gets sent.
							String tAge = tSettingsPc.getText().toString();
							currentActivity.getFsServer().AddSetParentalInfo(null, password, tAge, tSaveDone, tSaveFail);
						}
					});
        		}
			}
		};

		/**
		 * Runs when the login check rejects the password; it closes the progress popup and shows
		 * setuppc_wrong, and nothing is saved.
		 */
		Runnable tWrong = new Runnable() {

			@Override
			public void run() {
				Log.d("LoginExistsTask", "tWrong Run");
				
				if (currentActivity == null) {
	    			Log.d("fuso", "currentActivity == null --> return");
	    		}
	    		else {
	    			Log.d("fuso", "currentActivity != null --> continue");
					
	    			currentActivity.runOnUiThread(new Runnable() {
					
						@Override
						public void run() {
							Log.d("LoginExistsTask", "tWrong runOnUiThread Run");
							
							currentActivity.hideProgressPopup();
							currentActivity.getSafeToast().show(R.string.setuppc_wrong);
						}
					});
				}
			}
		};
		
		/**
		 * Runs when the login check itself fails rather than giving a yes or no answer; it shows
		 * setuppc_fail_2 so the user can tell this case from a failed save.
		 */
		Runnable tFail = new Runnable() {

			@Override
			public void run() {
				Log.d("LoginExistsTask", "tFail Run");

				if (currentActivity == null)
	    			Log.d("fuso", "currentActivity == null --> return");
	    		else {
	    			Log.d("fuso", "currentActivity != null --> continue");
					
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("LoginExistsTask", "tFail runOnUiThread Run");
							
							currentActivity.hideProgressPopup();
							currentActivity.getSafeToast().show(R.string.setuppc_fail_2);
						}
					});
				}
			}
		};
		
		
		@Override
		public void run() {
			// Uses the user name from the currentUser captured in onCreateView, together with the
			// password typed into the popup.
			currentActivity.getFsServer().AddLoginExists(currentUser.getName(), password, tOk, tWrong, tFail);
		}
		
	}
}
