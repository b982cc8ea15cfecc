/*
 * Shows a dialog listing the user's program alarms, each with a checkbox. The list is loaded
 * asynchronously from the EPG data source by user name behind a loading view. Checked program ids
 * collect in alarmsToDel. The delete button asks the data source to delete each one. When a
 * deletion completes, the code asks whether that alarm still exists and, if it does not, cancels
 * the scheduled broadcast for it. The dialog closes right after the requests are issued, so these
 * callbacks finish after it is gone.
 */
package tv.fuso.fuso.popup.epg;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fuso.fuso.FSAlarmReceiver;
import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.epg.FSEPGSearchItem;
import tv.fuso.fuso.util.FSTime;

public class FSEPGProgramAlarmPopup {
    private FSBaseScene currentActivity = null;
    private Dialog dialog = null;
    ListView alarmList = null;
    Button bDelete = null;
    View alarmloading = null;

    /**
     * Program ids marked for deletion; it holds Integer objects so that remove works by value and
     * not by index.
     */
    List<Integer> alarmsToDel = null;

    public FSEPGProgramAlarmPopup(FSBaseScene pActivity) {
        currentActivity = pActivity;
        alarmsToDel = new ArrayList<Integer>();
        showPopup();
    }

    public void showPopup() {
        dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
        dialog.setContentView(R.layout.epgalarm);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.popuptitle)).setSelected(true);    // wegen Marquee

        alarmList = (ListView) dialog.findViewById(R.id.alarmList);
        alarmloading = (View) dialog.findViewById(R.id.alarmloading);

        final FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {

            // zugriff auf dieses objekt von innerhalb dieses Objekts
            FSInfoPopup.FSParamTask tThis = this;

            @Override
            public void run() {
                if (currentActivity == null) Log.d("fuso","currentActivity == null --> return"); else{
                    Log.d("fuso","currentActivity != null --> continue");

                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The parameter list is passed through a raw List, and getView reads
                            // each element as an FSEPGSearchItem.
                            ProgramAlarmAdapter adapter = new ProgramAlarmAdapter(currentActivity, (List) tThis.getParamObjectList());
                            alarmList.setAdapter(adapter);
                            alarmloading.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        // The loading view is shown before the request, so it covers the empty list until tDone
        // hides it.
        alarmloading.setVisibility(View.VISIBLE);
        ((FusoMainActivity)currentActivity).getEpgDataSource().getAllProgramAlarm(currentActivity.getFsUser().getName(), tDone);

        bDelete = (Button) dialog.findViewById(R.id.bDelete);
        bDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each id gets its own delete request and follow-up check; no order of completion
                // between them is relied on. An empty list just closes the dialog.
                for (int i = 0; i < alarmsToDel.size(); i++) {
                    // A final copy, so the nested callbacks can capture the id of this iteration.
                    final int tProgramId = alarmsToDel.get(i);

                    final Runnable tDoneDelete = new Runnable() {
                        @Override
                        public void run() {

                            // check, ob es diesen alarm wirklich nicht mehr gibt
                            final FSInfoPopup.FSParamTask tCheckDone = new FSInfoPopup.FSParamTask() {
                                // zugriff auf dieses objekt von innerhalb dieses Objekts
                                FSInfoPopup.FSParamTask tThis = this;

                                @Override
                                public void run() {

                                    if (currentActivity == null) {
                                        Log.d("fuso", "currentActivity == null --> return");
                                    } else {
                                        Log.d("fuso", "currentActivity != null --> continue");

                                        currentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // wenn es diesen Alarm nicht mehr gibt, den geplanten Alarm abbrechen.
                                                if (!tThis.getParamBoolean()) {
                                                    AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
                                                    Intent tIntent = new Intent(currentActivity, FSAlarmReceiver.class);
                                                    // AlarmManager.cancel matches on the request code
                                                    // and the intent, so this cancels only a broadcast
                                                    // scheduled with this program id and the
                                                    // FSAlarmReceiver intent.
                                                    PendingIntent pi = PendingIntent.getBroadcast(currentActivity, tProgramId, tIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                    alarmManager.cancel(pi);
                                                }
                                            }
                                        });
                                    }
                                }
                            };

                            ((FusoMainActivity)currentActivity).getEpgDataSource().checkProgramAlarmById(tProgramId, tCheckDone);

                        }
                    };

                    ((FusoMainActivity)currentActivity).getEpgDataSource().deleteProgramAlarm(tProgramId, currentActivity.getFsUser().getName(), tDoneDelete);
                }

                // Dismissed without waiting for the deletions; the callbacks still check the scene
                // for null before touching it.
                dialog.dismiss();
            }
        });
    }

    /**
     * Inflates a new row on every getView call without recycling, so each checkbox is new and its
     * state comes only from alarmsToDel.
     */
    private class ProgramAlarmAdapter extends ArrayAdapter<FSEPGSearchItem> {
        private final List<FSEPGSearchItem> values;
        private final FSBaseScene currentActivity;

        public ProgramAlarmAdapter(FSBaseScene currentActivity, List<FSEPGSearchItem> values) {
            super(currentActivity, R.layout.epgalarmlistpoint, values);
            this.currentActivity = currentActivity;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.epgalarmlistpoint, parent, false);
            CheckBox tBtn = (CheckBox) rowView.findViewById(R.id.epgalarm_programcheckbox);

            // Any field that is missing, or an empty title or channel name, shows as "?" in the
            // row text.
            String tTitle = "?";
            String tChanneName = "?";
            String tDate = "?";
            String tStart = "?";
            String tStop = "?";



            if (values.get(position).getProgram().getTitle() != null && !values.get(position).getProgram().getTitle().isEmpty()) {
                tTitle = values.get(position).getProgram().getTitle();
            }
            if (values.get(position).getChannel().getName() != null && !values.get(position).getChannel().getName().isEmpty()) {
                tChanneName = values.get(position).getChannel().getName();
            }
            if (values.get(position).getProgram().getStartDate() != null) {
                tDate = FSTime.getFormatedMonthAndDay(currentActivity, values.get(position).getProgram().getStartDate());
            }
            // The date and the start time both come from the start date, so a null start date
            // turns both into "?" while the stop time can still appear.
            if (values.get(position).getProgram().getStartDate() != null) {
                tStart = FSTime.getFormatedTimeOnly(values.get(position).getProgram().getStartDate());
            }
            if (values.get(position).getProgram().getStopDate() != null) {
                tStop = FSTime.getFormatedTimeOnly(values.get(position).getProgram().getStopDate());
            }
            // Three lines: channel and date, then "start - stop", then the title; for example, a
            // null stop date gives "20:15 - ?" on the second line.
            tBtn.setText("" + tChanneName + ", " + tDate + "\n" + tStart + " - " + tStop + "\n" + tTitle);

            // The program id is both the key for restoring the checked state and the value the
            // listener adds or removes.
            tBtn.setTag(values.get(position).getProgram().getId());
            // The checkbox state is restored before the listener is attached, so this adds
            // nothing to alarmsToDel.
            tBtn.setChecked(alarmsToDel.contains((Integer) tBtn.getTag()));
            tBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (buttonView.isChecked()) {
                        // Checking a row appends its id and unchecking removes it. The Integer
                        // cast on the next removal selects remove by value.
                        alarmsToDel.add((Integer) buttonView.getTag());
                    } else {
                        alarmsToDel.remove((Integer) buttonView.getTag());
                    }
                }
            });

            return rowView;
        }
    }
}
