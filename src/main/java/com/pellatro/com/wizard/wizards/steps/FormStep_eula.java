/*
 * Shows the agreement text for one wizard step and lets the wizard move on only while its checkbox
 * stays ticked. onCreateView inflates the layout and prepares CPreferences. It then loads HTML
 * text from CEYDActivity's stored value, or from a string resource when that value is empty, and
 * renders it with working links. Finally it ties the checkbox to the step's completion state.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_eula extends WizardStep {

    private CheckBox privacyCheckBox;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step_form_eula, container, false);
        CPreferences.setupPreferences(inflater.getContext());
        if (rootView != null) {
            TextView txtEula = rootView.findViewById(R.id.textView5);
            try {
                String sEula = CEYDActivity.readStoredValue(inflater.getContext(),"staEULA");
                // An empty stored value falls back to the bundled string resource; a null one
                // throws here and lands in the catch, leaving the text view unfilled.
                if (sEula.isEmpty())
                    sEula = inflater.getContext().getString(R.string.eula);
                if (txtEula != null) {
                    // Removes every style block before rendering; (?s) lets the dot match
                    // newlines, and the lazy .*? stops at the first closing tag, so two separate
                    // blocks are removed without the text between them.
                    sEula = sEula.replaceAll("(?s)<style>.*?</style>","");
                    txtEula.setText(Html.fromHtml(sEula));
                    txtEula.setMovementMethod(LinkMovementMethod.getInstance());   // just make it clickable
                }
            }catch (Exception ignored){ignored.printStackTrace();}

            // chkPrivacy must exist in the layout, because a missing checkbox throws outside the
            // try.
            CheckBox privacyCheckBox = rootView.findViewById(R.id.chkPrivacy);
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        // Ticking reports the step completed and unticking reports it incomplete,
                        // so the wizard can advance only while the box is ticked.
                        if (isChecked) {
                            notifyCompleted();
                        } else {
                            notifyIncomplete();
                        }
                    }catch (Exception ignored){
                        ignored.printStackTrace();
                    }
                }
            });

        }
        return rootView;
    }
}
