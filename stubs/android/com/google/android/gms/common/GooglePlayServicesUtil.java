// Stand-in for Google Play services' GooglePlayServicesUtil (not served here): not the real library.
// Play services always report available (SUCCESS) here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context pContext) {
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int pErrorCode, Activity pActivity, int pRequestCode) {
		return new AlertDialog.Builder(pActivity).setMessage("Google Play services error " + pErrorCode).create();
	}
}
