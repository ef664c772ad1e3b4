/*
 * Wizard step offering one checkbox for the phone-button option, initialized from
 * "prefReadSMSAloud_PhoneButton". On exit with code 0 it stores the checkbox state and writes
 * "prefPhoneButton". When the box is checked, it also asks for call-log, phone-state and contacts
 * permissions through requestPermissions. That helper sends the system request with code 201 and,
 * in parallel, has a fresh CEYDActivity run a script whose reply may appear in a warning dialog.
 * The system request's result goes to the host activity, not to this step.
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
import android.widget.CheckBox;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.com.yardimciga.app.CThreadListener;
import com.pellatro.lib.CUtility;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep2 extends WizardStep {

    private CheckBox phoneButtonCheckBox;


    public FormStep2() {
    }

    /**
     * Returns true only on API 23 or later when every permission is already granted, after calling
     * listener.onUpdate with empty text. It returns false without calling the listener when there
     * is no activity, below API 23 (where permissions are granted at install), or when a request
     * has just been sent.
     */
    private boolean requestPermissions(final CThreadListener listener, final String... permissions)
    {
        final Activity activity=getActivity();
        if(activity==null)
            return false;
        if(CUtility.isApi23OrHigher())
        {
            if(!hasPermissions(activity.getApplicationContext(), permissions)) {
                // The request is made right away. In parallel, activity prepared CEYDActivity runs an
                // oncheckpermissions command with the version name and the permissions, each
                // followed by ";" (for example "A;B;"). A reply containing the warning title is
                // shown in activity dialog.
                final CEYDActivity ceydActivity=new CEYDActivity();
                ceydActivity.prepare(new CThreadListener(){
                    public void onUpdate(){
                        ceydActivity.resetState();
                        String sparams="";
                        for(int x=0;x<permissions.length;x++)
                            sparams+=permissions[x]+";";
                        ceydActivity.runScript(new String[]{"{!RET oncheckpermissions "+ CUtility.getAppVersionName(getContext())+","+sparams+"!}"}, new CThreadListener(){
                            public void onUpdate(){
                                if (text.contains("İzin Uyarısı") && !text.trim().equals("")) {
                                    try {
                                        AlertDialog.Builder dLg = new AlertDialog.Builder(getContext(), CEYDActivity.dialogTheme).setTitle("İzin Uyarısı")
                                                .setMessage(text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        dLg.show();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // The base listener behavior runs whether or not a dialog was
                                // shown.
                                super.onUpdate();
                            }
                        });
                    }
                });
                // Request code 201 identifies this request in the activity's result callback;
                // FormStep3 uses the same code.
                ActivityCompat.requestPermissions(getActivity(), permissions, 201);
                return false;
            }
            else {
                // The text is cleared so the listener does not see an earlier reply.
                listener.text = "";
                listener.onUpdate();
                return true;
            }
        }
        else
            return false;
    }

    /**
     * Returns false at the first permission not granted and true otherwise; a null context, null
     * array or empty array gives true. For example, with three permissions and the second one
     * denied, it stops after two checks.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.step_form2, container, false);
        phoneButtonCheckBox = view.findViewById(R.id.sample_form2_checkbox);

        CPreferences.setupPreferences(inflater.getContext());
        // The checkbox starts from the stored preference.
        phoneButtonCheckBox.setChecked(CPreferences.getBooleanSynced("prefReadSMSAloud_PhoneButton", false, false));

        return view;
    }

    @Override
    public void onExit(int exitCode) {
        // Any exception while saving, such as a missing checkbox when no view was built, is
        // printed and the step still exits.
        switch (exitCode) {
            case 0: {
                try {
                    Activity activity = getActivity();
                    boolean isChecked = phoneButtonCheckBox.isChecked();
                    if (isChecked) {
                        if (activity != null) {
                            CEYDActivity.saveString(activity.getApplicationContext(), "prefPhoneButton", "1");
                        }
                        CPreferences.putBoolean("prefReadSMSAloud_PhoneButton", true);
                        // The listener is empty and the return value is ignored, so this step does
                        // not act on the outcome of the request.
                        requestPermissions(new CThreadListener() {
                        }, "android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS");
                    } else {
                        if (activity != null) {
                            CEYDActivity.saveString(getActivity().getApplicationContext(), "prefPhoneButton", "1");
                        }
                        CPreferences.putBoolean("prefReadSMSAloud_PhoneButton", false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
