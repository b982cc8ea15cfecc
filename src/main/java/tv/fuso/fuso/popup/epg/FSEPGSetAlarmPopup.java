/*
 * Shows a dialog where the user picks one of two alarm types for an EPG programme and then hands
 * the choice to a caller-supplied task. Each checkbox listener clears the other box and swaps the
 * explanatory message, so at most one box is checked at a time. On confirm, the choice is checked
 * first: neither box may be empty, and the second option also needs at least one entry from
 * FSEPGItem.getCalendarInfo. If the checks pass, the done task gets a boolean that is true for the
 * first option, runs, and the dialog closes.
 */
package tv.fuso.fuso.popup.epg;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;

/**
 * Zobrazuje popup s moznostami nastavenia zobrazovania alarmu.
 */
public class FSEPGSetAlarmPopup {

    private FSBaseScene currentActivity = null;
    private Dialog dialog = null;
	private Button doneBtn = null;
	private Button cancelBtn = null;
	private CheckBox fusoCheckBox = null;
	private CheckBox googleCheckBox = null;
    private TextView setAlarmMsg = null;
	
	/**
	 * Both callbacks may be null; the button handlers then only dismiss the dialog.
	 */
	private Runnable doneRun = null;
	private Runnable cancelRun = null;

	public FSEPGSetAlarmPopup( FSBaseScene pActivity, Runnable pDone, Runnable pCancel ){
		this.currentActivity = pActivity;
		this.doneRun = pDone;
		this.cancelRun = pCancel;
	}
	
	public void showPopup(){
		// USTANOVME MAIN OBRAZOVKU POMOCOU LAYOUTU
		dialog = new Dialog( currentActivity, R.style.FusoDialogTheme );
		dialog.setContentView( R.layout.epgsetalarm );
		// Back or outside-touch cancellation dismisses the dialog without running cancelRun,
		// because no cancel listener is set.
		dialog.setCancelable(true);
        
        doneBtn     = (Button) dialog.findViewById(R.id.bSetAlarmOk);
		cancelBtn   = (Button) dialog.findViewById(R.id.bSetAlarmCancel);

        fusoCheckBox = (CheckBox) dialog.findViewById( R.id.cbSetAlarmFusoCheckBox );
        // setSelected changes the view's selected state, not its checked state; the actual initial
        // check happens after show().
        fusoCheckBox.setSelected(true);
        // Reacts only when this box becomes checked. Unchecking it does not re-check the other
        // box, so both can end up unchecked; the done handler catches that case.
        fusoCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( fusoCheckBox.isChecked() ){
                    googleCheckBox.setChecked( false );
                    // The listener reads googleCheckBox and setAlarmMsg, which are assigned
                    // further down. This works only because the first check change is triggered
                    // after both lookups.
                    setAlarmMsg.setText( currentActivity.getString( R.string.firststart_epgfusoalarm_msg ) );
                }
            }
        });

        googleCheckBox = (CheckBox) dialog.findViewById( R.id.cbSetAlarmGoogleCheckBox );
        googleCheckBox.setSelected(true);
        googleCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( googleCheckBox.isChecked() ){
                    fusoCheckBox.setChecked( false );
                    setAlarmMsg.setText( currentActivity.getString( R.string.firststart_epggooglealarm_msg ) );
                }
            }
        });

        setAlarmMsg = (TextView) dialog.findViewById( R.id.tSetAlarmMsg );

        dialog.show();

        // Fires the first box's listener, which clears the second box and sets the message, so the
        // dialog opens with the first option chosen.
        fusoCheckBox.setChecked( true );
        setAlarmMsg.setText( currentActivity.getString( R.string.firststart_epgfusoalarm_msg ) );

        doneBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Copies the calendar list only to test whether it is empty when the second option
                // is chosen.
                List<String[]> tCalendarData = new ArrayList<String[]>( FSEPGItem.getCalendarInfo( currentActivity ) );

                if( !fusoCheckBox.isChecked() && !googleCheckBox.isChecked() ) {

                    currentActivity.getSafeToast().show( R.string.epgalarm_setalarmpopup_nocheck );
                }
                else if( googleCheckBox.isChecked() && tCalendarData.size() == 0 ){

                    currentActivity.getSafeToast().show( currentActivity.getString( R.string.epgalarm_no_google ) );
                }
				else {
					if( doneRun != null ) {
						// Only an FSParamTask receives the choice: true means the first option,
						// false the second.
						if( doneRun instanceof FSInfoPopup.FSParamTask )
							((FSInfoPopup.FSParamTask) doneRun).setParamBoolean( fusoCheckBox.isChecked() );

						doneRun.run();
					}

					// The dialog stays open after either validation toast, so the user can correct
					// the selection.
					dialog.dismiss();
				}
			}
		});
		cancelBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( cancelRun != null )
					cancelRun.run();
		
				dialog.dismiss();
			}
		});
	}
}
