/*
 * Wizard step for picking a theme, stored as prefTheme. onCreateView checks the first button when
 * the stored value is "1", or when nothing is stored, since the call passes "1" as its default.
 * onExit saves "1" or "3" depending on whether that button is checked.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_theme extends WizardStep {

    private RadioGroup themeGroup;
    private RadioButton theme1Radio;
    private RadioButton theme3Radio;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.step_form_theme, container, false);
        themeGroup = rootView.findViewById(R.id.rdTheme);
        theme1Radio = rootView.findViewById(R.id.rdTheme1);
        theme3Radio = rootView.findViewById(R.id.rdTheme3);
        context = inflater.getContext();
        CPreferences.setupPreferences(context);

        // For any other stored value nothing is checked here, so the layout keeps whatever state
        // it defines.
        if(CPreferences.getString("prefTheme", "1").equals("1")) {
            if (theme1Radio != null)
                theme1Radio.setChecked(true);
        }
        return rootView;
    }

    @Override
    public void onExit(int exitCode){
        // Only a forward move saves; going back leaves prefTheme and prefWallPaper as they were.
        if (exitCode == EXIT_NEXT) {
            // Anything other than theme1 is saved as "3", which also turns on prefWallPaper. The
            // value goes to both stores; if theme1Radio is missing, nothing is saved.
            if (theme1Radio != null) {
                String sTheme = "1";
                if (theme1Radio.isChecked()) {
                    sTheme = "1";
                    CPreferences.putString("prefTheme", sTheme);
                } else {
                    sTheme = "3";
                    CPreferences.putString("prefTheme", sTheme);
                    CPreferences.putBoolean("prefWallPaper", true);
                }
                // Also written through CEYDActivity.saveString so both stores hold the same theme
                // value.
                CEYDActivity.saveString(context, "prefTheme", sTheme);
            }
        }
    }
}
