/*
 * Shows a dialog where the user picks which channels the current EPG column displays. The filter
 * object is shared with that column, so every checkbox toggle changes it at once, not only when
 * the filter button is pressed. When the dialog opens, a full guide column is queued for loading
 * on the server behind a click-blocking overlay. On success the list gets one checkbox per loaded
 * item and the title shows "(checked/total)". On failure only the spinner is swapped for a text.
 * The filter button either restores the saved list (when nothing is checked) or applies the filter
 * to the column, passing along whether it should be saved.
 */
package tv.fuso.fuso.popup.epg;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;
import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.type.epg.FSEPGColumnData;
import tv.fuso.fuso.util.epg.FSEPGChannelColumnFilter;

public class FSEPGColumnFilterPopup {
    private FSBaseScene currentActivity = null;
    private Dialog dialog = null;
    /**
     * Created in showPopup before the load is queued; the callbacks, the adapter and the title
     * text all read its item list.
     */
    FSEPGColumnData columnData;
    TextView title;
    ListView channelList = null;
    Button bFilter = null;
    CheckBox cbEpgSaveFilter = null;
    RelativeLayout epgchannelfilterempty = null;
    ProgressBar epgchannelfilterprogress = null;
    TextView epgchannelfilterprogresstext = null;
    /**
     * The same filter instance the current EPG column holds, so edits made through the list act on
     * the column's filter directly.
     */
    FSEPGChannelColumnFilter currentColumnFilter;
    /**
     * Number of checked channels shown in the title; first raised by counting in tDone, then moved
     * by one on each toggle.
     */
    int useCount = 0;

    public FSEPGColumnFilterPopup(FSBaseScene pActivity) {
        currentActivity = pActivity;
        // The cast requires the scene to be a FusoMainActivity, otherwise it throws
        // ClassCastException.
        currentColumnFilter =((FusoMainActivity)currentActivity).getCurrentEpgColumn().getColumnFilter();
        // Called before the dialog is built, so the list and the save checkbox read the filter
        // state left by this call.
        currentColumnFilter.checkSavedList();
        showPopup();
    }

    public void showPopup (){
        dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
        dialog.setContentView(R.layout.epgchannelfilter);
        // The content view is set and the dialog shown before any findViewById, since those
        // lookups search the dialog's content.
        dialog.show();

        title = (TextView) dialog.findViewById(R.id.popuptitle);
        title.setSelected(true);    // wegen Marquee

        epgchannelfilterempty = (RelativeLayout) dialog.findViewById(R.id.epgchannelfilterempty);
        // A click listener makes the overlay clickable, so it swallows taps meant for the list
        // beneath while the guide loads.
        epgchannelfilterempty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // nix, weil nur dieses Layout wegen Ladesymbol über das richtige Layout gelegt wird, um es verschwinden zu lassen.
            }
        });
        epgchannelfilterprogress = (ProgressBar)dialog.findViewById(R.id.epgchannelfilterprogress);
        epgchannelfilterprogresstext = (TextView)dialog.findViewById(R.id.epgchannelfilterprogresstext);


        channelList = (ListView) dialog.findViewById(R.id.channelList);
        cbEpgSaveFilter = (CheckBox) dialog.findViewById(R.id.cbEpgSaveFilter);

        // Run by the server load when it succeeds; all view work is posted to the UI thread, and
        // nothing happens if the scene is null.
        final FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {

            // zugriff auf dieses objekt von innerhalb dieses Objekts
            FSInfoPopup.FSParamTask tThis = this;

            @Override
            public void run() {
                Log.d("FSItem", "tDone Run");
                if (currentActivity == null) {
                    Log.d("fuso", "currentActivity == null --> return");
                } else {
                    Log.d("fuso", "currentActivity != null --> continue");
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // ohne gespeicherte und ohne gesetzte Liste nicht speichern, bei gespeicherter Liste speichern
                            if (!currentColumnFilter.isChannelSaved() && currentColumnFilter.isChannelListEmpty()) {
                                cbEpgSaveFilter.setChecked(false);
                            } else if (currentColumnFilter.isChannelSaved()) {
                                cbEpgSaveFilter.setChecked(true);
                            }

                            // The adapter is backed by the column's own item list, so row
                            // positions match getItemsAll indices.
                            ChannelFilterAdapter adapter = new ChannelFilterAdapter(columnData.getItemsAll());
                            channelList.setAdapter(adapter);
                            for (FSEPGItem tItem : columnData.getItemsAll()) {
                                // For example, 12 loaded items of which the filter uses 5 give
                                // useCount 5 and a title ending in "(5/12)".
                                if (currentColumnFilter.useChannel(tItem.getSearchItem().getChannel().getId())) useCount++;
                            }
                            title.setText(currentActivity.getString(R.string.epg_channelfilter_title) + " (" + useCount + "/" + columnData.getItemsAll().size() + ")");
                            // The overlay is hidden only after the adapter and title are set, so
                            // the list never appears half filled.
                            epgchannelfilterempty.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        // On failure the spinner is replaced by the text, but the overlay stays visible, so the
        // list remains blocked.
        final FSInfoPopup.FSParamTask tFail = new FSInfoPopup.FSParamTask() {
            FSInfoPopup.FSParamTask tThis = this;

            @Override
            public void run() {
                Log.d("FSItem", "tDone Run");
                if (currentActivity == null) Log.d("fuso","currentActivity == null --> return"); else{
                    Log.d("fuso","currentActivity != null --> continue");
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            epgchannelfilterprogress.setVisibility(View.GONE);
                            epgchannelfilterprogresstext.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        };

        columnData = new FSEPGColumnData(currentActivity, "GetGuide", null, null, null);
        // Set before the column is handed to the server, so the queued load already carries it.
        columnData.setLimitLess(true);
        currentActivity.getFsServer().AddLoadEpgColumn(columnData,tDone, tFail);

        bFilter = (Button) dialog.findViewById(R.id.bfilter);
        bFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // wenn keine Liste gesetzt ist.
                if (currentColumnFilter.isChannelListEmpty()){
                    currentActivity.getSafeToast().show(R.string.epgchannelfilter_empty);
                    currentColumnFilter.checkSavedList();
                }else{
                    ((FusoMainActivity)currentActivity).getCurrentEpgColumn().checkWithFilter(true, cbEpgSaveFilter.isChecked());
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Caches a row's checkbox on the recycled row view, so getView skips findViewById for reused
     * rows.
     */
    private static class ViewHolderItem {
        CheckBox checkBoxItem;
    }

    /**
     * One row per loaded EPG item. Each checkbox writes straight into the shared filter and keeps
     * useCount and the title in step.
     */
    private class ChannelFilterAdapter extends ArrayAdapter<FSEPGItem> {
        private final List<FSEPGItem> values;

        public ChannelFilterAdapter(List<FSEPGItem> values) {
            super(currentActivity, R.layout.epgchannelfilterlistpoint, values);
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolder;
            // A new row is inflated only when the ListView has no recycled view to offer.
            if (convertView == null) {
                // inflate the layout
                LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.epgchannelfilterlistpoint, parent, false);
                // well set up the ViewHolder
                viewHolder = new ViewHolderItem();
                viewHolder.checkBoxItem = (CheckBox) convertView.findViewById(R.id.epgchannelfilter_checkbox);
                // store the holder with the view.
                convertView.setTag(viewHolder);
            } else {
                // we've just avoided calling findViewById() on resource everytime
                // just use the viewHolder
                viewHolder = (ViewHolderItem) convertView.getTag();
            }


            viewHolder.checkBoxItem.setText(values.get(position).getSearchItem().getChannel().getName());
            // The channel id travels on the checkbox tag because a recycled checkbox serves a
            // different row each time; the listener reads it back from there.
            viewHolder.checkBoxItem.setTag(values.get(position).getSearchItem().getChannel().getId());
            // The old listener is removed first, so setting the checked state for this row cannot
            // fire it. Otherwise a reused row showing a used channel would raise useCount and
            // rewrite the filter for whichever channel it showed before.
            viewHolder.checkBoxItem.setOnCheckedChangeListener(null);
            if (currentColumnFilter.useChannel(values.get(position).getSearchItem().getChannel().getId())) {
                viewHolder.checkBoxItem.setChecked(true);
            } else {
                viewHolder.checkBoxItem.setChecked(false);
            }
            viewHolder.checkBoxItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds one to the count and marks the tagged channel as used;
                    // unchecking does the reverse. For example, 5 of 12 becomes "(6/12)" after one
                    // check.
                    if (buttonView.isChecked()) {
                        useCount++;
                        currentColumnFilter.setUseChannel(true, (Integer) buttonView.getTag());
                    } else {
                        useCount--;
                        currentColumnFilter.setUseChannel(false, (Integer) buttonView.getTag());
                    }
                    title.setText(currentActivity.getString(R.string.epg_channelfilter_title) + " (" + useCount + "/" + columnData.getItemsAll().size() + ")");
                }
            });
            return convertView;
        }
    }
}
