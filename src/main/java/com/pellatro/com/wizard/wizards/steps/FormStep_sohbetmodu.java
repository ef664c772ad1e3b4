/*
 * Lets the user choose between continuous and one-shot listening, stored as
 * prefRecognizeContinously. onCreateView restores the radio selection, then forces the native
 * recognition flags when the build name, the distribution type or a missing package requires it.
 * onExit saves the choice. Continuous mode also sets background listening to "prefOnlyCeyda" and,
 * on API 23+, asks the user to grant the overlay permission on the system settings screen.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.com.yardimciga.app.ServiceUtil;
import com.pellatro.lib.CUtility;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_sohbetmodu extends WizardStep {

	RadioButton continuousRadio;
	RadioButton oneShotRadio;
	RadioGroup radioGroup;
	boolean recognizeContinuously;
	View rootView;
	private CheckBox checkBox;

	Context context;
	/**
	 * Identifies the overlay settings request passed to startActivityForResult.
	 */
	private static final int overlayRequestCode = 23162;

	private void restoreSelection() {
		// Exactly one button ends up checked: continuous if the flag is true, otherwise one-shot.
		this.recognizeContinuously = CPreferences.getBooleanSynced("prefRecognizeContinously", false, false);
		if (this.recognizeContinuously)
			this.continuousRadio.setChecked(true);
		else
			this.oneShotRadio.setChecked(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.step_form_sohbetmodu, container, false);
		radioGroup = rootView.findViewById(R.id.rdsohbet);
		continuousRadio = rootView.findViewById(R.id.rdsohbet0);
		oneShotRadio = rootView.findViewById(R.id.rdsohbet1);
		context = inflater.getContext();
		CPreferences.setupPreferences(context);
		// Runs before the overrides below, which touch only the recognition flags and never the
		// radio selection.
		restoreSelection();

		// Switch to native recognition for .HW builds, devices without services or without the Google app
		if (CUtility.getAppVersionName(context).contains(".HW")) {
			CPreferences.putBoolean("prefNativeRecognize", true);
			CPreferences.putBoolean("prefGoogleRecognize", false);
		}
		// The three checks are independent; any match sets native true and google false, and none
		// of them touches prefDefaultRecognize. They run each time the view is created.
		if (ServiceUtil.getDistributeType(context).equals(ServiceUtil.DistributeType.NO_SERVICES)) {
			CPreferences.putBoolean("prefNativeRecognize", true);
			CPreferences.putBoolean("prefGoogleRecognize", false);
		}

		// Any result other than 1 from isPackageInstalled counts as not installed.
		if (CUtility.isPackageInstalled(context, "com.google.android.googlequicksearchbox") != 1) {
			CPreferences.putBoolean("prefNativeRecognize", true);
			CPreferences.putBoolean("prefGoogleRecognize", false);
		}

		return rootView;
	}

	@Override
	public void onExit(int exitCode){
		if (exitCode == EXIT_NEXT) {
			int checkedId = radioGroup.getCheckedRadioButtonId();
			if (checkedId == R.id.rdsohbet0) {
				CPreferences.putBoolean("prefRecognizeContinously", true);
				CPreferences.putString("prefBackgroundListening", "prefOnlyCeyda");
				// The same value is also written through CEYDActivity.saveString, under the key
				// exactly as spelled here.
				CEYDActivity.saveString(context, "pprefBackgroundListening", "prefOnlyCeyda");
				if (CUtility.isApi23OrHigher()) {
					// The dialog appears only when the permission is missing; settings open only
					// after the user taps the button, and onExit returns without waiting for the
					// result.
					if (!Settings.canDrawOverlays(context)) {
						new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL)
								.setTitle("Uyarı")
								.setMessage("Seslendiğinizde CEYD-A uygulamasının diğer uygulamalar üzerinde gösterilebilmesi için açılacak ekranda ÜSTTE GÖNDER izni veriniz.")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("Anladım", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// The package: URI opens the overlay page for this app
										// directly.
										Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
										startActivityForResult(myIntent, overlayRequestCode);
									}
								})
								.show();
					}
				}
			} else if (checkedId == R.id.rdsohbet1) {
				CPreferences.putBoolean("prefRecognizeContinously", false);
				// One-shot mode also turns on prefStartupBeep; continuous mode leaves it
				// unchanged.
				CPreferences.putBoolean("prefStartupBeep", true);
			}
			// Written on every forward exit, even when no button is checked.
			CEYDActivity.saveString(context, "prefsohbetmodu", "1");
		}
	}
}
