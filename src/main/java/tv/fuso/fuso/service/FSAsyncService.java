/*
 * Runs one background job on AsyncTask and tracks its progress as a numeric status code: 1 after
 * the two-argument constructor, 2 after Start, then 3, 4 and 5 through the AsyncTask callbacks,
 * and 6, 9 or 8 at the end. Subclasses override Start to call execute once the base Start returns
 * true, and override doInBackground to fill result or resultBitmap. onPostExecute hands off to
 * ProcessResult on the UI thread. For server-type services, the base ProcessResult and a cancelled
 * Start ask the scene's server to StartNextTask, so queued server tasks run one after another.
 */
package tv.fuso.fuso.service;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSAsyncService extends AsyncTask<String, Void, Void> {
    /**
     * serviceType takes one of these two values, and only SERVER_SERVICE makes the base class
     * advance the server's task queue.
     */
    public static int SERVER_SERVICE = 0;
    public static int IMAGE_SERVICE = 1;

    /**
     * The no-argument constructor leaves this at 0, and neither Resume nor setTarget acts on 0.
     */
    protected byte fusoStatus = 0; // STATUS_NONE
    protected FSBaseScene currentActivity;
    protected Object target;
    protected String result = null;
    Bitmap resultBitmap = null;
    HttpClient httpclient = null;
    boolean doVerifySession = true;
    private int serviceType = SERVER_SERVICE;

    /**
     * Subclasses return their own code here, for example 1 for FSClearPodcast and 10 for
     * FSFeedView.
     */
    public byte getType() { return 0; }


    public FSAsyncService() { }

    public FSAsyncService(FSBaseScene pActivity, Object pTarget) {
        Log.d("fuso", "FSAsyncService() START");

        currentActivity = pActivity;
        target = pTarget;

        httpclient = new DefaultHttpClient();

        fusoStatus = 1; // STATUS_INIT
    }

    public int getServiceType() { return serviceType; }

    public void setServiceType(int serviceType) { this.serviceType = serviceType; }

    public void setVerifySession(boolean pCheck) { doVerifySession = pCheck; }

    public boolean getVerifySession() { return  doVerifySession; }

    public byte getFusoStatus() { return  fusoStatus; }

    public Object getTarget() { return target; }


    /**
     * Returns true only when a scene is attached and the task is not cancelled, and only then sets
     * status 2. A cancelled server task returns false but still advances the queue. With no scene,
     * it returns false and changes nothing.
     */
    public boolean Start() {
        Log.i("fuso", "FSAsyncService.Start");

        if (currentActivity != null) {
            if (isCancelled()) {
                if (serviceType == SERVER_SERVICE) {
                    currentActivity.getFsServer().StartNextTask();
                }
            } else {
                fusoStatus = 2; // STATUS_START

                return true;
            }
        }

        return false;
    }

    /**
     * Continues from the stored status. A finished task (5) has its result processed, an unstarted
     * one (1) is started, and any other status does nothing.
     */
    public void Resume() {
        if (isCancelled()) {
            if (serviceType == SERVER_SERVICE) {
                currentActivity.getFsServer().StartNextTask();
            }
        } else {
            if (fusoStatus == 5) { // STATUS_POST_EXECUTE
                ProcessResult();
            } else if (fusoStatus == 1) { // STATUS_INIT
                Start();
            }
        }
    }

    public void setActivity(FSBaseScene pActivity) { currentActivity = pActivity; }

    /**
     * Acts like Resume, but without the cancellation check, so a cancelled task still at status 1
     * gets Start called and Start then returns false.
     */
    public void setTarget(Object pTarget) {
        target = pTarget;

        if (fusoStatus == 5) { // STATUS_POST_EXECUTE
            ProcessResult();
        } else if (fusoStatus == 1) { // STATUS_INIT
            Start();
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();

        fusoStatus = 8; // STATUS_CANCEL
        if (httpclient != null) {
            httpclient.getConnectionManager().shutdown();
            httpclient = null;
        }
    }

    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);

        fusoStatus = 8; // STATUS_CANCEL
    }

    @Override
    protected void onPreExecute() {
        fusoStatus = 3; // STATUS_PRE_EXECUTE
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Void tUnused) {
        // Called on the UI thread only when doInBackground finished without cancellation. If no
        // scene is attached, status 5 stays, so Resume or setTarget can process the result later.
        fusoStatus = 5; // STATUS_POST_EXECUTE

        ProcessResult();
    }

    @Override
    protected Void doInBackground(String... tParams) {
        // Does no work and leaves result null. Subclasses replace it.
        fusoStatus = 4; // STATUS_DO_IN_BACKGROUND

        return null;
    }


    /**
     * With a scene attached, a set target gives status 6 and a null target gives status 9. The
     * result itself is only logged. Without a scene, nothing changes and the status stays as it
     * was.
     */
    public void ProcessResult() {
        Log.i("fuso", "FSAsyncService.ProcessResult() - " + result);

        if (currentActivity != null) {
            if (target != null) {
                if (result != null) {
                    Log.e("fuso", "FSAsyncService() result != null");
                } else {
                    Log.e("fuso", "FSAsyncService() result == null");
                }

                fusoStatus = 6; // STATUS_PROCESS_RESULT
            } else {
                fusoStatus = 9; // STATUS_DONE
            }

            if (serviceType == SERVER_SERVICE) {
                currentActivity.getFsServer().StartNextTask();
            }
        }
    }

}
