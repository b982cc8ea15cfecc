package tv.fuso.fuso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.List;

import tv.fuso.fuso.item.epg.FSEPGItem;
import tv.fuso.fuso.popup.FSInfoPopup;
import tv.fuso.fuso.type.epg.FSEPGSearchItem;
import tv.fuso.fuso.util.epg.FSEpgDBSource;

/* Este BroadcastReceiver es lanzado automaticamente cuando se reinicia el sistema
 * y nos permite poder volver a crear todas las alarmas EPG de nuestra tabla de alarmas
 */
public class FSBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, Intent intent) {
    // Only the boot-completed broadcast is handled; any other action leaves this receiver doing
    // nothing.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      // Compruebo si tengo que arrancar la aplicacion o no
      int tmpInt = Settings.System.getInt(context.getContentResolver(), "fuso_autostart", 0);
      // The "fuso_autostart" system setting defaults to 0, meaning off; any nonzero value launches
      // the app's own launch intent.
      if (tmpInt != 0){
        Intent tmpIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A receiver context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(tmpIntent);
      }

      // Compruebo si tengo que relanzar las alarmas EPG (* para esto no necesito la instancia de la actividad)
      final FSEpgDBSource tSource = new FSEpgDBSource(context);
      tSource.open();

      FSInfoPopup.FSParamTask tDone = new FSInfoPopup.FSParamTask() {
        // Keeps a reference to this anonymous task so run() can read the parameter list set on it.
        FSInfoPopup.FSParamTask tThis = this;

        @Override
        public void run() {
          List<FSEPGSearchItem> tList = (List<FSEPGSearchItem>) tThis.getParamObjectList();
          // One alarm is recreated per stored program; an empty list recreates none and still
          // closes the source.
          for (int i=0; i < tList.size(); i ++){
            FSEPGItem.crateAlarm(context, tList.get(i).getProgram());
          }

          tSource.close();
        }
      };

      // The source is closed only inside the callback, after all alarms have been recreated.
      tSource.getAllProgramAlarm(null, tDone);
    }
  }
}
