/*
 * Logs the user in by posting stored credentials, device details and the app version as an
 * InitiateSession request, then acting on the server's text reply. Start collects eleven values
 * (URL, session ID, name, the getP value, brand, model, serial, system string, version code,
 * language and region) and executes. doInBackground sends these as form fields and reduces the
 * reply to a single token. onPostExecute re-enables the login button, then handles the token: an
 * invalid login or device is reported to the activity's handler, an empty or network failure is
 * logged, and anything else is stored as the new session ID before the callback runs.
 */
package tv.fuso.fuso.util.server;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import tv.fuso.fuso.FusoMainActivity;
import tv.fuso.fuso.R;

/**
 * ====================================
 * FUSO InitiateSession
 * ====================================
 *
 */
public class FSInitiateSession extends AsyncTask<String, Void, String> {

    /**
     * Callback run only after a new session ID has been stored; the failure branches never call
     * it.
     */
    Runnable task;
    FusoMainActivity currentActivity;

    public FSInitiateSession(FusoMainActivity tActivity, Runnable tTask) {
        Log.d("FUSO - FSInitiateSession()", "START");
        // Aktuális activity
        currentActivity = tActivity;
        task = tTask;
    }

    public boolean Start() {
        if (!isCancelled() && currentActivity != null) {
            try {
                Log.d("FUSO - FSInitiateSession()", "SET");
                // Package info is needed only for versionCode. If the lookup throws, the task is
                // not executed and Start returns false.
                PackageInfo packageInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
                // Szerver ellenőrzés indítása
                this.execute(currentActivity.getFSServer().getServiceUrl(),
                        currentActivity.getFSUser().getSessionId(), currentActivity.getFSUser().getName(),
                        currentActivity.getFSUser().getP(), Build.BRAND.trim(),
                        Build.MODEL.trim(), Build.SERIAL.trim(),
                        "Android " + Build.VERSION.RELEASE, "" + packageInfo.versionCode,
                        currentActivity.getFSUser().getLang(), currentActivity.getFSUser().getRegion()
                );
                Log.d("FUSO - FSInitiateSession()", "EXECUTE");
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Megjelenítés alatt
     *
     * @param fieldsStrings szolgáltatás URL, session ID, belépési és eszköz adatok
     * @return letöltés eredménye
     */
    protected String doInBackground(String... fieldsStrings) {
        Log.d("FUSO - FSInitiateSession()", "doInBackground() - 1");
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(fieldsStrings[0]);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "InitiateSession"));
            nameValuePairs.add(new BasicNameValuePair("sessionId", fieldsStrings[1]));
            nameValuePairs.add(new BasicNameValuePair("username", fieldsStrings[2]));
            // The getP value from Start is sent under the password field name.
            nameValuePairs.add(new BasicNameValuePair("password", fieldsStrings[3]));

            // Indices 4 to 10 follow the order Start passes them: brand, model, serial, system
            // string, version code, language and region.
            nameValuePairs.add(new BasicNameValuePair("device[brand]", fieldsStrings[4]));
            nameValuePairs.add(new BasicNameValuePair("device[model]", fieldsStrings[5]));
            nameValuePairs.add(new BasicNameValuePair("device[serial]", fieldsStrings[6]));
            nameValuePairs.add(new BasicNameValuePair("device[system]", fieldsStrings[7]));
            nameValuePairs.add(new BasicNameValuePair("device[version]", fieldsStrings[8]));
            nameValuePairs.add(new BasicNameValuePair("lang", fieldsStrings[9]));
            nameValuePairs.add(new BasicNameValuePair("region", fieldsStrings[10]));

            Log.d("FUSO - FSInitiateSession()", "doInBackground() - 2");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            Log.d("FUSO - FSInitiateSession()", "doInBackground() - 3");

            try {
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                Log.d("FUSO - FSInitiateSession()", "doInBackground() - 4");

                // Response beolvasása
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    Log.d("FUSO - FSInitiateSession()", "doInBackground() - 5");
                    // Splitting on double quotes removes JSON string quoting. A quoted reply such
                    // as "abc" splits into an empty first part and abc, so the second part is
                    // used, while a bare reply like Invalid login stays in tmp[0]. A blank reply
                    // has no second part, and that exception is caught below, giving an empty
                    // result.
                    String[] tmp = sb.toString().split("\"");
                    if (tmp[0].trim().length() > 0)
                        result = tmp[0].trim();
                    else
                        result = tmp[1].trim();
                    return result;
                } catch (Exception e) {
                    // The stream is closed on this path too, with close errors ignored, before the
                    // empty result is returned.
                    try { is.close(); } catch (IOException ignored) { }
                    Log.e("FUSO", "FSInitiateSession.doInBackground() - BufferedReader Exception");
                    return "";
                }
            } catch (ClientProtocolException ex) {
                Log.v("FUSO", "FSInitiateSession.doInBackground() - httpclient.execute( httppost ) - ClientProtocolException == " + ex.toString());
            } catch (IOException ex) {
                Log.v("FUSO", "FSInitiateSession.doInBackground() - httpclient.execute( httppost ) - IOException == " + ex.toString());
                // Nem létrejött a kapcsolat ?!
                return "NETWORK_UNAVAILABLE";
            } catch (Exception ex) {
                Log.v("FUSO", "FSInitiateSession.doInBackground() - httpclient.execute( httppost ) - Exception == " + ex.toString());
            }


        } catch (Exception ex) {
        }
        // A protocol error or any other failure from the request ends here with an empty result.
        result = "";
        return result.trim();
    }

    /**
     * Megjelenítés végén
     *
     * @param result session ID, vagy "Invalid login" / "Invalid device"
     */
    protected void onPostExecute(String result) {
        try {
            Message msg;
            Bundle localBundle = new Bundle();
            // Gombok visszaállítása
            FusoMainActivity.fsLogin.finalBtl.setEnabled(true);
            // doInBackground already trims its result, so the trimmed and untrimmed comparisons
            // below behave alike.
            if (result.trim().equals("Invalid login")) {
                // Shows the wrong-credentials string for 3000 ms and sends the handler a message
                // with msgType byte 2; the invalid-device branch below sends byte 5 and shows no
                // message.
                msg = currentActivity.handler.obtainMessage();
                Log.e("LOGIN", "Login faild!");
                // Hiba kiírása
                currentActivity.getFsMessageBig().ShowMessage(currentActivity.getResources().getString(R.string.wrongnp), 3000L);
                // Üzenet küldese a Handler-nek
                localBundle.putByte("msgType", (byte) 2);
                msg.setData(localBundle);
                currentActivity.handler.sendMessage(msg);
            } else if (result.equals("Invalid device")) {
                msg = currentActivity.handler.obtainMessage();
                Log.e("LOGIN", "Login faild - visszautasítva!");
                // Üzenet küldese a Handler-nek
                localBundle.putByte("msgType", (byte) 5);
                msg.setData(localBundle);
                currentActivity.handler.sendMessage(msg);
            } else if (result.trim().length() == 0 || result.trim().equals("NETWORK_UNAVAILABLE")) {
                Log.e("LOGIN", "InitSession failed: " + result);
            } else {
                Log.i("InitSession", "Ok!");
                // Session ID mentése
                currentActivity.getFSUser().setSessionId(result.trim());
                // Login időpontjának a mentése/update-elése
                currentActivity.getFSServer().setLastSessionAction(new Date().getTime());
                if ( task != null )
                    task.run();
            }
        } catch (Exception e) {
            // Any exception in the branches above is logged and shown to the user as the same
            // wrong-credentials message.
            Log.e("LOGIN", "Loginresult ERROR: " + e.getMessage());
            currentActivity.getFsMessageBig().ShowMessage(currentActivity.getResources().getString(R.string.wrongnp), 3000L);
        }
    }
}
