/*
 * Runs the login screen: name and password fields, save and auto-login checkboxes, and buttons for
 * login, guest login, cancel and registration. A named login first registers an existence check
 * for the name with the server object. If the user exists, a UserExistsTask runs on a new thread
 * to initiate a session, and its success callback saves the credentials and opens
 * FusoMainActivity. Guest login goes through FSUser.checkGuest and then reuses UserExistsTask with
 * stored guest credentials. Each failure callback shows a failure popup, hides the splash and
 * re-enables both login buttons. At the end of onCreate the screen starts a guest login, schedules
 * a click on login, or hides the splash.
 */
package tv.fuso.fuso.scene;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.util.FSSettings;
import tv.fuso.fuso.util.FSThread;
import tv.fuso.fuso.util.FSUser;
import tv.fuso.fuso.view.FSTopAlignedImageView;

public class FSLogin extends FSBaseScene {

	/**
	 * Sent as the "sId" extra when the main activity is opened; this class only reads it, so its
	 * value comes from callers of setSessionId.
	 */
	private String sessionId = "";
	Button bLogin = null;
	Button bLoginGuest = null;
	/**
	 * Taken from the "checkGuest" intent extra; when true and no name or password is stored,
	 * onCreate starts a guest login on its own.
	 */
	boolean bCheckGuest = true;
	Button bCancel = null;
	Button bReg = null;
	EditText editN = null;
	EditText editP = null;
	CheckBox tbSave = null;
	CheckBox tbAuto = null;
	View splashLayout = null;
	FSTopAlignedImageView appBgImage = null;

	public Button getbLogin() {
		return bLogin;
	}
	
	public Button getbLoginGuest() {
		return bLoginGuest;
	}

	public View getSplashLayout() {
		return splashLayout;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * Kept in a field because the tUserExists callback runs later and starts its thread on it;
	 * each accepted login click replaces it.
	 */
	UserExistsTask tUsesrExistTask = null;
    /**
     * Set to this activity in onCreate and used by the inner runnables to reach the server, user,
     * toast and finish().
     */
    FSBaseScene currentActivity = null;
    PackageInfo info = null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Both window calls must come before setContentView below; supportRequestWindowFeature throws
		// once content has been set.
		this.supportRequestWindowFeature( Window.FEATURE_NO_TITLE );
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        currentActivity = this;
        try {
            // A failed lookup is only printed, which leaves info null.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		bCheckGuest = this.getIntent().getBooleanExtra( "checkGuest", true );

		this.setContentView( R.layout.loginscene );
		
		// Must exist before the checkboxes are set up below, since their initial states come from
		// its beSave and autoLogin flags.
		fsUser = new FSUser( this );
        appBgImage = (FSTopAlignedImageView) this.findViewById( R.id.appbgimageup );
        // The same portrait/landscape choice is repeated in onConfigurationChanged.
        if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT) {
            Log.e("FSLogin.onCreate", "PORTRAIT");
            appBgImage.setImageResource(R.drawable.bg_upper_portrait);
        } else {
            Log.e("FSLogin.onCreate", "LANDSCAPE");
            appBgImage.setImageResource(R.drawable.bg_upper_landscape);
        }

        editN = (EditText) this.findViewById( R.id.eloginname );
        editN.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                int strLen = s.length();

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {             }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {             }
        });
        editN.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                boolean handled = false;
                // Only key-down events are acted on; the matching key-up returns false, so it is
                // not consumed.
                if( event != null && event.getAction() != KeyEvent.ACTION_DOWN )
                    return handled;

                // A null event means a soft-keyboard action; that, the search action or Enter
                // moves focus to the password field with the cursor at the end of its text.
                if( event == null || actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
                {
                    editP.requestFocus();
                    editP.setSelection( editP.getText().length() );
                }
                // Any other key-down or action is also reported as handled, so it is consumed as
                // well.
                handled = true;
                return handled;
            }
        });
        editP = (EditText) this.findViewById( R.id.eloginpw );
        editP.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                int strLen = s.length();

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {             }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {             }
        });
        editP.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                boolean handled = false;
                if( event != null && event.getAction() != KeyEvent.ACTION_DOWN )
                    return handled;

                if( event == null || actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
                {
                    // Enter on the password field runs the same validation and login path as
                    // tapping the login button.
                    bLogin.performClick();
                }
                handled = true;
                return handled;
            }
        });

        tbSave = (CheckBox) this.findViewById( R.id.tbloginsave );
        tbSave.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton pView, boolean pIsChecked )
            {
                if( tbAuto != null && pIsChecked == false )
                {
                    tbAuto.setChecked( false );
                }
            }
        });

        tbSave.setChecked( fsUser.beSave );

        // Read whether or not saving is enabled, because the startup decision at the end of
        // onCreate also uses these values.
        String tUserName = FSSettings.GetEncryptedString(this, "Global", "n");
        String tPassword = FSSettings.GetEncryptedString(this, "Global", "p");

        if (fsUser.beSave){
            editN.setText( tUserName );
            editP.setText( tPassword );
        }

		tbAuto = (CheckBox) this.findViewById( R.id.tbloginauto );
        tbAuto.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
            {
                if( tbSave != null && isChecked == true )
                {
                    tbSave.setChecked( true );
                }
            }
        });
        // If autoLogin is on, this fires the tbAuto listener, which also checks Save.
        tbAuto.setChecked( fsUser.autoLogin );

		bLogin = (Button) this.findViewById( R.id.blogin );
		bLogin.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Both fields are trimmed; an empty name shows the emptyn toast and an empty
				// password shows the emptyp toast, and in both cases no request is made.
				String tsN = editN.getText().toString().trim();
				if( !tsN.isEmpty())
				{
					String tsP = editP.getText().toString().trim();
					if( !tsP.isEmpty() )
					{
						// When the typed name equals the current user's name, the click only logs;
						// no request starts and the buttons stay enabled.
						if( fsUser.getName().equals( tsN ) )
						{
							Log.i("FSLogin","tmpUser.getOldName().equals( tmpName )");
						}
						else
						{
							Log.i("FSLogin","!tmpUser.getOldName().equals( tmpName ) ==> Login");
							// Both login buttons stay disabled until a failure callback re-enables
							// them; on success the activity finishes instead.
							bLogin.setEnabled( false );
							bLoginGuest.setEnabled( false );

							// An existing progress popup is only retitled; otherwise a new
							// non-cancelable one is shown. The same pattern is repeated in every
							// callback below.
							if( getProgressPopup() != null )
								getProgressPopup().changeTitleText( getString( R.string.login_start ) );
							else
							{
								FSInfoPopup tPopup = getNewInfoPopup();
								tPopup.setIsCancelable( false );
								tPopup.setShowProgress( true );
								tPopup.setHideUI(true);
								tPopup.setTitleText( getString( R.string.login_start ) );
								tPopup.showPopup( false, false, false, false );
							}

							tUsesrExistTask = new UserExistsTask( tsN, tsP );

							Runnable tUserExists = new Runnable()
							{
								@Override
								public void run()
								{
									// Session initiation runs on its own thread rather than on the
									// thread that delivers this callback.
									Thread t = new Thread( tUsesrExistTask );
									t.start();
								}
							};
							Runnable tUserDontExists = new Runnable()
							{
								@Override
								public void run()
								{

									// Posted to the UI thread because the popup, splash and
									// buttons may only be touched from the main thread.
									runOnUiThread( new Runnable()
									{
										@Override
										public void run()
										{
											if( getProgressPopup() != null )
												getProgressPopup().changeTitleText( getString( R.string.login_fail ) );
											else
											{
												FSInfoPopup tPopup = getNewInfoPopup();
												tPopup.setIsCancelable( false );
												tPopup.setShowProgress( true );
												tPopup.setHideUI(true);
												tPopup.setTitleText( getString( R.string.login_fail ) );
												tPopup.showPopup( false, false, false,false  );
											}
											// Hides the splash so the form is usable again for
											// another attempt.
											splashLayout.setVisibility( View.GONE );
											
											new FSThread( new Runnable()
											{
												@Override
												public void run()
												{
													hideProgressPopup();
												}
											}, 1000 ).start();

											if( bLogin != null )
												bLogin.setEnabled( true );
											if( bLoginGuest != null )
												bLoginGuest.setEnabled( true );
										}
									} );
								}
							};

							// The two runnables are the callbacks for the user-exists and
							// user-missing outcomes of the check on the trimmed name.
							currentActivity.getFsServer().AddUserExists( tsN, tUserExists, tUserDontExists );
						}
					}
					else
					{
						Log.i("FSLogin","tmpP.isEmpty()");
						currentActivity.getSafeToast().show( R.string.emptyp );
					}
				}
				else
				{
					Log.i("FSLogin","tmpName.isEmpty()");
					currentActivity.getSafeToast().show( R.string.emptyn );
				}
			}
		} );

		bLoginGuest = (Button)findViewById( R.id.bloginguest );
		bLoginGuest.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick( View pView )
			{
				// Turns off saving and auto-login on the shared user object and saves empty
				// credentials with the third argument true before starting the guest flow.
				currentActivity.getFsUser().autoLogin = false;
				currentActivity.getFsUser().beSave = false;
				currentActivity.getFsUser().Save( "", "", true );
				guestLogin();
			}
		} );

		bCancel = (Button) this.findViewById( R.id.blogincancel );
		bCancel.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
                // Reports a cancelled result to whichever activity started this one.
                currentActivity.setResult(Activity.RESULT_CANCELED);
                currentActivity.finish();
			}
		} );

		bReg = (Button) this.findViewById( R.id.bloginreg );
		bReg.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Opens the registration page in whatever app handles ACTION_VIEW for web links.
				startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://streaming.example/regisztracio" ) ) );
			}
		} );

		splashLayout = this.findViewById( R.id.splashlayout );
		// Swallows clicks so the views under the splash cannot be used
		splashLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View pView )
			{
			}
		} );

		// Startup choice. Example: on a first run nothing is stored and no extra is given, so
		// bCheckGuest is true, the stored name is null or empty, and guestLogin starts at once.
		// With both values stored, Auto checked makes login click itself after 1000 ms; otherwise
		// the splash is just hidden after 1000 ms.
		if( bCheckGuest && ( tUserName == null || tUserName.isEmpty() || tPassword == null || tPassword.isEmpty() ) )
		{
            guestLogin();
		}
        else if (tbAuto.isChecked()){
            // A Handler created here on the main thread runs the click on that thread, so it can
            // touch the views.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    bLogin.performClick();
                }
            }, 1000);
        }
        else {
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    splashLayout.setVisibility( View.GONE );
                }
            }, 1000);
        }

	}

    @Override
    protected void onResume() {
        Log.i("fuso", "FSLogin.onResume() - Started");
        super.onResume();
        AppEventsLogger.activateApp( this, "YOUR_FACEBOOK_APP_ID" );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        Log.i("fuso", "FSLogin.onConfigurationChanged()");
        super.onConfigurationChanged( newConfig );

        // Swaps the top background to match the new orientation, as onCreate does at start.
        if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
            Log.e("On Config Change", "PORTRAIT");
            appBgImage.setImageResource(R.drawable.bg_upper_portrait);
        } else {
            Log.e("On Config Change", "LANDSCAPE");
            appBgImage.setImageResource(R.drawable.bg_upper_landscape);
        }
    }

    /**
     * Disables both login buttons, shows the guest-start popup and asks FSUser.checkGuest. On
     * success it starts a session with the stored guest credentials ("gn"/"gp") through
     * UserExistsTask, with no user-exists check. On failure it shows the same failure handling as
     * a named login.
     */
    public void guestLogin() {
        Runnable tCheckGuestDone = new Runnable()
        {
            @Override
            public void run()
            {
                // Marked as guest before the task starts, so the success callback later puts
                // isGuest true into the main-activity intent.
                currentActivity.getFsUser().setGuest( true );
                String tUserName = FSSettings.GetEncryptedString( currentActivity, "Global", "gn" );
                String tPassword = FSSettings.GetEncryptedString( currentActivity, "Global", "gp" );

                Thread t = new Thread( new UserExistsTask( tUserName, tPassword ) );
                t.start();
            }
        };
        Runnable tCheckGuestFail = new Runnable()
        {
            @Override
            public void run()
            {

                runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( getProgressPopup() != null )
                            getProgressPopup().changeTitleText( getString( R.string.login_fail ) );
                        else
                        {
                            FSInfoPopup tPopup = getNewInfoPopup();
                            tPopup.setIsCancelable( false );
                            tPopup.setShowProgress( true );
                            tPopup.setHideUI(true);
                            tPopup.setTitleText(getString(R.string.login_fail));
                            tPopup.showPopup( false, false, false,false  );
                        }
                        splashLayout.setVisibility( View.GONE );

                        new FSThread( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgressPopup();
                            }
                        }, 1000 ).start();

                        if( bLogin != null )
                            bLogin.setEnabled( true );
                        if( bLoginGuest != null )
                            bLoginGuest.setEnabled( true );
                    }
                } );
            }
        };

        bLogin.setEnabled( false );
        bLoginGuest.setEnabled( false );

        if( getProgressPopup() != null )
            getProgressPopup().changeTitleText( getString( R.string.login_guest_start ) );
        else
        {
            FSInfoPopup tPopup = getNewInfoPopup();
            tPopup.setIsCancelable( false );
            tPopup.setShowProgress( true );
            tPopup.setHideUI( true );
            tPopup.setTitleText( getString( R.string.login_guest_start ) );
            tPopup.showPopup( false, false, false, false );
        }

        getFsUser().checkGuest( tCheckGuestDone, tCheckGuestFail );
    }
	
	/**
	 * A Runnable that carries one name and password pair. When it runs, it asks the server object
	 * to initiate a session with them, passing tDone and tFaild as the callbacks for the two
	 * outcomes.
	 */
	class UserExistsTask implements Runnable
	{
		String sN = "";
		String sP = "";
		
		UserExistsTask( String tsN, String tsP )
		{
			sN = tsN;
			sP = tsP;
		}
		
		/**
		 * The success callback moves to the UI thread, shows the success text, and stores the
		 * credentials. It then opens the main activity and finishes this one.
		 */
		Runnable tDone = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("FSLogin", "tDone Run" );
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						Log.d("FSLogin", "tDone runOnUiThread Run");
						if( getProgressPopup() != null )
							getProgressPopup().changeTitleText( getString( R.string.login_success ) );
						else
						{
							FSInfoPopup tPopup = getNewInfoPopup();
							tPopup.setIsCancelable( false );
							tPopup.setShowProgress( true );
							tPopup.setHideUI(true);
							tPopup.setTitleText( getString(R.string.login_success ) );
							tPopup.showPopup( false, false, false, false );
						}
						
						// beSave and autoLogin are read from the checkboxes at this moment,
						// overwriting any values set earlier, such as the false values the guest
						// button writes.
						fsUser.beSave = tbSave.isChecked();
						fsUser.autoLogin = tbAuto.isChecked();
						
						fsUser.Save( sN, sP, false );

						new FSThread( new Runnable()
						{
							@Override
							public void run()
							{
								hideProgressPopup();
								// Skipped if currentActivity is null; otherwise the main activity
								// opens and this one finishes.
								if( currentActivity != null )
								{ 
									Intent data = new Intent( currentActivity, FusoMainActivity.class );
									data.putExtra("sId", getSessionId() );
									data.putExtra("n", sN );
									data.putExtra("isGuest", fsUser.isGuest() );
									// If FusoMainActivity is already in the task, the activities
									// above it are cleared and it receives this intent instead of
									// a second copy starting.
									data.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
									currentActivity.startActivity( data );
									
									currentActivity.finish();
								}
							}
						}, 500 ).start();
					}
				} );
			}
		};
		
		/**
		 * The failure callback of the session request; it shows the failure text, hides the splash
		 * and re-enables both login buttons on the UI thread.
		 */
		Runnable tFaild = new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("FSLogin", "tDone Run" );
				runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						if( getProgressPopup() != null )
							getProgressPopup().changeTitleText( getString( R.string.login_fail ) );
						else
						{
							FSInfoPopup tPopup = getNewInfoPopup();
							tPopup.setIsCancelable( false );
							tPopup.setShowProgress( true );
							tPopup.setHideUI(true);
							tPopup.setTitleText( getString( R.string.login_fail ) );
							tPopup.showPopup( false, false, false, false );
						}
						splashLayout.setVisibility( View.GONE );
						
						new FSThread( new Runnable()
						{
							@Override
							public void run()
							{
								hideProgressPopup();
							}
						}, 1000 ).start();
						
						if( bLogin != null )
							bLogin.setEnabled( true );
						if( bLoginGuest != null )
							bLoginGuest.setEnabled( true );
					}
				} );
			}
		};

		@Override
		public void run()
		{
			// Called on the worker thread that the caller starts, not on the UI thread.
			currentActivity.getFsServer().AddInitiateSession( false, sN, sP, tDone, tFaild );
		}
	}
	
}
