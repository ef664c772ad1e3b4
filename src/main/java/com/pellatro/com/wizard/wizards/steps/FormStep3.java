/*
 * Wizard step that sets how SMS messages are read aloud. It is backed by two preferences,
 * "prefReadSMSAloud_SMS" and "prefReadSMSBody", shown as one checkbox and three radio buttons
 * (off, aloud, aloud with body). updateRadioSelection turns the stored pair into a radio choice.
 * The checkbox writes the preferences as soon as it changes, while the radio choice is written
 * only when the step exits with code 0. That exit also requests SMS and contacts permissions for
 * either aloud choice; the permission helpers behave as in FormStep2.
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
import android.widget.CompoundButton;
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

public class FormStep3 extends WizardStep {
    View rootView;
    private CheckBox smsCheckBox;
    /**
     * Values from the last updateRadioSelection call; bSMSBody is already forced off whenever
     * bAloud is off.
     */
    boolean bAloud;
    boolean bSMSBody;

    RadioGroup smslist;
    RadioButton offRadio, aloudRadio, aloudWithBodyRadio;

    public FormStep3() {
    }


    /**
     * Returns true, after calling listener.onUpdate with empty text, only on API 23 or later with
     * all permissions granted. Otherwise it returns false, and it sends a request when some
     * permissions are missing.
     */
    private boolean requestPermissions(final CThreadListener listener, final String... permissions)
    {
        final Activity activity=getActivity();
        if(activity==null)
            return false;
        if(CUtility.isApi23OrHigher())
        {
            if(!hasPermissions(activity.getApplicationContext(), permissions)) {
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
                                super.onUpdate();
                            }
                        });
                    }
                });
                // This is the same request code 201 as in FormStep2, so the activity's result
                // callback cannot tell the two steps apart by code.
                ActivityCompat.requestPermissions(getActivity(), permissions, 201);
                return false;
            }
            else {
                listener.text = "";
                listener.onUpdate();
                return true;
            }
        }
        else
            return false;
    }
    /**
     * Stops at the first permission not granted; a null context, null array or empty array counts
     * as all granted.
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

    /**
     * Maps two preferences to one radio button. Aloud off selects offRadio and forces body off.
     * Aloud with body selects aloudWithBodyRadio, and aloud alone selects aloudRadio. For example,
     * aloud=false with body=true still reads as offRadio.
     */
    private void updateRadioSelection()
    {
        bAloud = CPreferences.getBooleanSynced("prefReadSMSAloud_SMS", false, false);
        bSMSBody = CPreferences.getBooleanSynced("prefReadSMSBody", false, false);
        if (bAloud == false)
            bSMSBody = false;
        // After the line above only three pairs remain, and each maps to one branch, so one radio
        // button is checked on every call.
        if (bAloud == false && bSMSBody == false)
            offRadio.setChecked(true);
        else if (bSMSBody == true && bAloud==true)
            aloudWithBodyRadio.setChecked(true);
        else if (bAloud==true)
            aloudRadio.setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step_form3, container, false);

        smsCheckBox=rootView.findViewById(R.id.chksmsmesajlari);
        smslist = rootView.findViewById(R.id.rdsmsoku);
        offRadio = rootView.findViewById(R.id.rdsmsoku0);
        aloudRadio = rootView.findViewById(R.id.rdsmsoku1);
        aloudWithBodyRadio = rootView.findViewById(R.id.rdsmsoku2);

        CPreferences.setupPreferences(inflater.getContext());

        updateRadioSelection();
        // Because body is already off whenever aloud is off, this equals bAloud. It is set before
        // the listener is attached, so the initial state writes nothing.
        smsCheckBox.setChecked(bAloud||bSMSBody);
        // Checking writes aloud as true and leaves body as stored; for example, a stored body of
        // true then selects aloudWithBodyRadio. Unchecking writes aloud and then body as false,
        // which selects offRadio. The radios are refreshed from storage after each change.
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String key = "prefReadSMSAloud_SMS";
                if (!isChecked) {
                    CPreferences.putBoolean(key, false);
                    key = "prefReadSMSBody";
                }
                CPreferences.putBoolean(key, isChecked);
                updateRadioSelection();
            }
        });

        return rootView;
    }

    @Override
    public void onExit(int exitCode) {
        switch (exitCode) {
            case 0:
                // The selection is read before any write. An unchecked box clears both keys first,
                // yet a selected aloudRadio or aloudWithBodyRadio below sets them again.
                int checkedId=smslist.getCheckedRadioButtonId();
                if(!smsCheckBox.isChecked()) {
                    CPreferences.putBoolean("prefReadSMSAloud_SMS", false);
                    CPreferences.putBoolean("prefReadSMSBody", false);
                }
                // aloudRadio means aloud without body; aloudWithBodyRadio means aloud with body. Both
                // then ask for SMS and contacts permissions. offRadio writes nothing further here.
                if (checkedId==R.id.rdsmsoku1) {
                    CPreferences.putBoolean("prefReadSMSAloud_SMS", true);
                    CPreferences.putBoolean("prefReadSMSBody", false);
                    // The listener is empty, so the step ignores the outcome of the request.
                    requestPermissions(new CThreadListener() {
                    }, "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS");
                }
                else if (checkedId==R.id.rdsmsoku2) {
                    CPreferences.putBoolean("prefReadSMSAloud_SMS", true);
                    CPreferences.putBoolean("prefReadSMSBody", true);
                    requestPermissions(new CThreadListener() {
                    }, "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS");
                }

                // "prefSMSSesliOku" and "prefHotword" are set to "1" on every exit with code 0,
                // whatever SMS choice was made. A missing activity skips both writes, and errors
                // are printed.
                try {
                    Activity activity = getActivity();
                    if (activity != null) {
                        CEYDActivity.saveString(activity.getApplicationContext(), "prefSMSSesliOku", "1");
                        CEYDActivity.saveString(activity.getApplicationContext(), "prefHotword", "1");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }
}
