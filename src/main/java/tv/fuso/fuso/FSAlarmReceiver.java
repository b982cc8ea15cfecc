/*
 * Runs when a broadcast arrives, and acts only if it carries extras. It reads the "programId"
 * extra, opens an EPG database source and asks it to create a notification for that program. Once
 * that step is done, the program's alarm is deleted, and the source is closed when the deletion is
 * done.
 */
package tv.fuso.fuso;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fuso.fuso.util.epg.FSEpgDBSource;

public class FSAlarmReceiver extends BroadcastReceiver {
  @SuppressLint("NewApi")
  @Override
  public void onReceive(final Context context, Intent intent) {
    if (intent.getExtras() != null){
      final int tProgramId = intent.getExtras().getInt("programId");

      final FSEpgDBSource tSource = new FSEpgDBSource(context);
      tSource.open();

      // The callbacks are nested to keep the order: this runnable starts the deletion, and the
      // deletion's own callback closes the shared source.
      Runnable tDoneNotif = new Runnable() {
        @Override
        public void run() {
          Runnable tDoneDelete = new Runnable() {
            @Override
            public void run() {
              tSource.close();
            }
          };

          tSource.deleteProgramAlarm(tProgramId, null, tDoneDelete);
        }
      };

      // Manda a crear la notificacion y despues borra la alarma del programa
      tSource.createNotificationByProgram(context, tProgramId, tDoneNotif);
    }
  }
}
