/*
 * Compares the installed versionCode with the one saved in private preferences. When they differ,
 * it saves the new code and shows a dialog with only an OK button. A first install also counts as
 * new, since the missing key reads as -1.
 */
package com.symeza.classifiednotifier.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.symeza.classifiednotifier.R;

/**
 * Shows a short what's-new dialog once for each app versionCode. The last shown versionCode is
 * kept in SharedPreferences.
 */
public class WhatsNewDialog {

	private static final String PREFS_NAME = "whats_new_prefs";

	private static final String LAST_VERSION_CODE = "last_version_code";

	private final Activity mActivity;

	public WhatsNewDialog(Activity activity) {
		mActivity = activity;
	}

	public void showIfNewVersion() {
		int versionCode;
		try {
			versionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without a version code there is nothing to compare, so no dialog is shown.
			return;
		}
		SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getInt(LAST_VERSION_CODE, -1) != versionCode) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(LAST_VERSION_CODE, versionCode);
			// The code is stored before the dialog appears, so the dialog does not come back even
			// if the activity goes away before OK is pressed.
			editor.commit();

			new AlertDialog.Builder(mActivity)
					.setTitle(R.string.whats_new_title)
					.setMessage(R.string.whats_new_message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}
}
