/*
 * First wizard step, which collects the assistant's name and the owner's name. onCreateView
 * inflates step_form, fills both fields from CPreferences with defaults chosen by the package
 * version name, and hides the soft keyboard on touches that reach the root view. Only onExit with
 * code 0 copies the text into the two context-variable fields and stores it under "prefASISTANADI"
 * and "prefSAHIBINADI"; on any other exit code the typed text is kept nowhere.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;
import org.codepond.wizardroid.persistence.ContextVariable;

public class FormStep1 extends WizardStep {

    /**
     * Annotated for the wizard library's context, so the value can be shared with the wizard's
     * other steps.
     */
    @ContextVariable
    private String assistantName;

    @ContextVariable
    private String ownerName;

    EditText assistantNameField;

    EditText ownerNameField;
    public FormStep1() {
    }

    /**
     * onCreateView must have run first, because both fields are read directly. Without a context
     * the member fields still change, but nothing is stored.
     */
    private void saveValues() {
        assistantName = assistantNameField.getText().toString();
        ownerName = ownerNameField.getText().toString();
        Context context=getContext();
        if(context!=null) {
            CPreferences.setupPreferences(context.getApplicationContext());

            CPreferences.putStringInContext(context.getApplicationContext(), "prefASISTANADI",assistantName);
            CPreferences.putStringInContext(context.getApplicationContext(), "prefSAHIBINADI",ownerName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.step_form, container, false);

        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and printed. Returning false leaves the touch unconsumed, so normal handling goes on.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {ex.printStackTrace();}
                return false;
            }
        });

        // firstnameField holds the assistant name and lastnameField the owner name.
        assistantNameField = view.findViewById(R.id.firstnameField);

        ownerNameField = view.findViewById(R.id.lastnameField);
        CPreferences.setupPreferences(inflater.getContext().getApplicationContext());

        // Shows the saved name or a string resource. The version check below shows the saved names
        // too, with that version's defaults for a name not saved yet.
        ownerNameField.setText(CPreferences.getString("prefSAHIBINADI", getString(R.string.multilangefendim)));

        try {
            PackageInfo pckMgr = inflater.getContext().getApplicationContext().getPackageManager().getPackageInfo(inflater.getContext().getPackageName(), 0);
            // For example, with nothing saved, a version name containing "EN" shows "Jade" and
            // "Sir", and any other shows "Ceyd-a" and "Efendim". If the package lookup fails, the
            // assistant field stays as inflated and the owner field keeps the value set above.
            if (pckMgr.versionName.contains("EN")) {
                assistantNameField.setText(CPreferences.getString("prefASISTANADI", "Jade"));
                ownerNameField.setText(CPreferences.getString("prefSAHIBINADI", "Sir"));
            } else {
                assistantNameField.setText(CPreferences.getString("prefASISTANADI", "Ceyd-a"));
                ownerNameField.setText(CPreferences.getString("prefSAHIBINADI", "Efendim"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onExit(int exitCode) {
        // Exit code 0 is the only case that saves.
        switch (exitCode) {
            case 0:
                saveValues();
        }
    }
}
