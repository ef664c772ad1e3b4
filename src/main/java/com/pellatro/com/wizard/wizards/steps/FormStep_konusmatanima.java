/*
 * Lets the user pick one of three recognition options through a radio group, backed by the flags
 * prefDefaultRecognize, prefGoogleRecognize and prefNativeRecognize. onCreateView binds the
 * buttons, prepares CPreferences and then restores the stored choice. On a forward exit, onExit
 * writes the selection back so that exactly one flag is true. A permission helper asks the system
 * for missing runtime permissions and hands a script command to a fresh CEYDActivity, whose reply
 * may be shown in a dialog.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.com.yardimciga.app.CThreadListener;
import com.pellatro.lib.CUtility;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_konusmatanima extends WizardStep {

    RadioButton defaultRadio;
    RadioButton googleRadio;
    RadioButton nativeRadio;
    /**
     * Copies of the three stored flags, filled by restoreRecognizeChoice; onExit reads the radio
     * group, not these.
     */
    private boolean googleRecognize;
    private boolean defaultRecognize;
    private boolean nativeRecognize;
    RadioGroup radioGroup;
    View rootView;

    /**
     * Returns true only on API 23+ with an activity and every permission already granted; listener
     * then runs at once with empty text. If a permission is missing, the system request (code 201)
     * is started and false is returned. Below API 23 or without an activity, it returns false and
     * asks nothing.
     */
    private boolean requestPermissions(final CThreadListener listener, final String ... permissions){
        Activity activity = getActivity();
        if (activity != null && CUtility.isApi23OrHigher()) {
            if (!hasPermissions(activity.getApplicationContext(), permissions)) {
                // A new CEYDActivity instance serves only as a script runner; the callback given
                // to prepare resets its state and then sends the command.
                final CEYDActivity ceydActivity = new CEYDActivity();
                ceydActivity.prepare(new CThreadListener() {
                    @Override
                    public void onUpdate() {
                        ceydActivity.resetState();

                        String sPermissionList = "";
                        // Appends a semicolon after each permission, e.g. {A, B} becomes "A;B;".
                        for (int pindex=0; pindex < permissions.length; pindex++)
                            sPermissionList += permissions[pindex] + ";";

                        String string_command = "!}";
                        // Joins the prefix, the app version name, a comma, the permission list and
                        // the closing marker assigned just above; e.g. version 1.0 with {A} gives
                        // "{!RET oncheckpermissions 1.0,A;!}".
                        string_command = "{!RET oncheckpermissions " +
                                CUtility.getAppVersionName(FormStep_konusmatanima.this.getContext()) +
                                "," +
                                sPermissionList +
                                string_command;

                        ceydActivity.runScript(new String[]{string_command}, new CThreadListener(){
                            @Override
                            public void onUpdate() {
                                // A dialog appears only when the reply contains that title text;
                                // its message is the whole reply, and OK just closes it.
                                if (text.contains("İzin Uyarısı")) {
                                    if (!text.trim().equals("")) {
                                        try {
                                            new AlertDialog.Builder(FormStep_konusmatanima.this.getContext(), CEYDActivity.dialogTheme)
                                                    .setTitle("İzin Uyarısı")
                                                    .setMessage(text)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Passes control on to the base listener's onUpdate after any
                                // dialog.
                                super.onUpdate();
                            }
                        });
                    }
                });
                // Request code 201 identifies this request in the activity's permission result
                // callback; false is returned because the user's answer arrives later.
                ActivityCompat.requestPermissions(getActivity(), permissions, 201);
                return false;
            } else {
                // Clears the listener text so the callback sees an empty reply rather than a
                // leftover value.
                listener.text = "";
                listener.onUpdate();
            }
        } else
            return false;
        return true;
    }

    /**
     * Stops at the first permission not granted; a null context, a null array or an empty list all
     * yield true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void restoreRecognizeChoice() {
        this.googleRecognize = CPreferences.getBooleanSynced("prefGoogleRecognize", false, false);
        this.nativeRecognize = CPreferences.getBooleanSynced("prefNativeRecognize", false, false);
        this.defaultRecognize = CPreferences.getBooleanSynced("prefDefaultRecognize", true, false);
        try {
            // Checks the flags in the order google, native, default, so the first true one decides
            // the checked button; if all three are false, no button is checked here.
            if (this.googleRecognize) {
                this.googleRadio.setChecked(true);
            } else if (this.nativeRecognize) {
                this.nativeRadio.setChecked(true);
            } else if (this.defaultRecognize) {
                this.defaultRadio.setChecked(true);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.step_form_konusmatanima, container, false);
		radioGroup = rootView.findViewById(R.id.rdsmsoku);
        defaultRadio = rootView.findViewById(R.id.rdsmsoku0);
        googleRadio = rootView.findViewById(R.id.rdsmsoku1);
        nativeRadio = rootView.findViewById(R.id.rdsmsoku2);
        CPreferences.setupPreferences(inflater.getContext());
        // Must run after the buttons are bound and CPreferences is set up, since it reads
        // preferences and checks a button.
        restoreRecognizeChoice();

		return rootView;
	}

    @Override
    public void onExit(int exitCode){
        // Only a forward move saves, so going back leaves the stored flags unchanged.
        if (exitCode == EXIT_NEXT) {
            // Each branch writes all three flags so exactly one is true; with no button checked
            // the id is -1 and nothing is written.
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.rdsmsoku0) {
                CPreferences.putBoolean("prefDefaultRecognize", true);
                CPreferences.putBoolean("prefGoogleRecognize", false);
                CPreferences.putBoolean("prefNativeRecognize", false);
            } else if  (checkedId == R.id.rdsmsoku1) {
                CPreferences.putBoolean("prefDefaultRecognize", false);
                CPreferences.putBoolean("prefGoogleRecognize", true);
                CPreferences.putBoolean("prefNativeRecognize", false);
            } else if  (checkedId == R.id.rdsmsoku2) {
                CPreferences.putBoolean("prefDefaultRecognize", false);
                CPreferences.putBoolean("prefGoogleRecognize", false);
                CPreferences.putBoolean("prefNativeRecognize", true);
            }
        }
    }
}
