/*
 * Checks connectivity in the background and then runs a done or fail callback. checkNetwork first
 * requires an active connected network and an HTTP 200 from a fixed URL, then classifies the
 * connection by its type. The outcome goes into the static networkState, which every instance
 * shares and which CheckNetworkTask reads. ProcessResult runs fail for NETWORK_NONE and done for
 * any other state.
 */
package tv.fuso.fuso.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tv.fuso.fuso.scene.FSBaseScene;

public class FSCheckNetwork extends FSAsyncService {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_ETHERNET = 2;
    public static final int NETWORK_UNKNOWN = 3;
	/**
	 * Holds the last result from any instance and starts as NETWORK_NONE.
	 */
	static int networkState = NETWORK_NONE;

    Runnable done;
    Runnable fail;

    public FSCheckNetwork(FSBaseScene pActivity, Runnable tDone, Runnable tFail) {
        // With a null target, the service type stays SERVER_SERVICE, so a cancelled Start still
        // advances the server queue.
        super(pActivity, null);
        Log.d("fuso", "FSCheckNetwork() START");

        done = tDone;
        fail = tFail;
    }


	@Override
    public boolean Start() {
		Log.i("fuso", "FSCheckNetwork.Start");

        if (super.Start()) {
            execute();

			return true;
		}

		return false;
	}

	@Override
    protected Void doInBackground(String... params) {
		fusoStatus = 4; // STATUS_DO_IN_BACKGROUND

		// If the task is already cancelled, networkState keeps whatever an earlier check stored.
		if (!isCancelled()) {
			try {
				// A connection failure or a connect timeout throws IOException and is recorded as
				// NETWORK_NONE.
				networkState = checkNetwork();
			} catch (MalformedURLException e) {
				networkState = NETWORK_NONE;
			} catch (IOException e) {
				networkState = NETWORK_NONE;
			}
		}

        return null;
    }

	@Override
	public void ProcessResult() {
		Log.i("fuso", "FSCheckNetwork.ProcessResult() - ");

		// Unlike the base version, this does not ask the server for its next task.
		if (currentActivity != null) {
			if (networkState == NETWORK_NONE) {
				if (fail != null) {
					fail.run();
				}
			} else {
				if (done != null) {
					done.run();
				}
			}

            fusoStatus = 6; // STATUS_PROCESS_RESULT
        }
	}

    /**
     * Any response code other than 200 returns false, as does having no active connected network.
     * The connection is disconnected in every case once it has been opened.
     */
    public boolean isNetworkAvailable() throws MalformedURLException, IOException {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            String url = "http://service.example";

            URL u = new URL(url);
            HttpURLConnection huc =  (HttpURLConnection)u.openConnection ();
            try {
                huc.setConnectTimeout(5000);
                huc.connect();

                if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }
            } finally {
                huc.disconnect();
            }
        }

        return false;
    }

    /**
     * Priority is mobile, then Wi-Fi, then Ethernet, and Ethernet is reported as NETWORK_WIFI, so
     * this method never returns NETWORK_ETHERNET. For example, mobile and Wi-Fi both connecting
     * gives NETWORK_MOBILE. A reachable server with none of the three types connected gives
     * NETWORK_UNKNOWN.
     */
    public int checkNetwork() throws MalformedURLException, IOException {
        boolean is3g = false;
        boolean isWifi = false;
        boolean isEthernet = false;
        int retCode = NETWORK_UNKNOWN;
        ConnectivityManager manager =
                (ConnectivityManager)currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (isNetworkAvailable()) {
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                is3g = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            }

            if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            }

            if (manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET) != null) {
                isEthernet = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).isConnectedOrConnecting();
            }

            Log.i("fuso", "FSServer.checkWifiOrMobile() - 3G=" + is3g + " Wifi=" + isWifi + " Ethernet=" + isEthernet);

            if (is3g) {
                retCode = NETWORK_MOBILE;
            } else if (isWifi) {
                retCode = NETWORK_WIFI;
            } else if (isEthernet) {
                retCode = NETWORK_WIFI;
            } else {
                retCode = NETWORK_UNKNOWN;
            }
        } else {
            Log.i("fuso", "FSServer.checkWifiOrMobile() - NETWORK_NONE");
            retCode = NETWORK_NONE;
        }

        return retCode;
    }

	/**
	 * Gives read access to the shared static networkState from outside this class.
	 */
	public static class CheckNetworkTask implements Runnable {

		public CheckNetworkTask() {
		}

		public int getNetworkState() { return  networkState; }

		@Override
		public void run() {
		}
	}

}
