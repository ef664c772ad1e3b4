/*
 * Wizard step showing the user agreement, which must be ticked before the wizard can move on.
 * onCreateView loads HTML text from CEYDActivity's stored value, or from a string resource when
 * that is empty, and ties the checkbox to the step's completion state. On a forward exit it
 * records "1" under formwizard, starts CEYDActivity in a fresh task, and closes the hosting
 * FormActivity.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pellatro.com.wizard.FormActivity;
import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_useragreement extends WizardStep {

    private CheckBox agreementCheckBox;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step_form_useragreement, container, false);
        CPreferences.setupPreferences(inflater.getContext());
        if (rootView != null) {
            TextView txtAgreement = rootView.findViewById(R.id.textView5);
            try {
                String sAgreement = CEYDActivity.readStoredValue(inflater.getContext(),"staUserAgreement");
                // An empty stored value uses the bundled resource; a null one throws and is
                // caught, leaving the text unset.
                if (sAgreement.isEmpty())
                    sAgreement = inflater.getContext().getString(R.string.useragreement);
                if (txtAgreement != null) {
                    // Strips every style block, matching across newlines and stopping at the first
                    // closing tag each time.
                    sAgreement = sAgreement.replaceAll("(?s)<style>.*?</style>","");
                    txtAgreement.setText(Html.fromHtml(sAgreement));
                    txtAgreement.setMovementMethod(LinkMovementMethod.getInstance());   // just make it clickable
                }
            }catch (Exception ignored){ignored.printStackTrace();}

            // chkAgreement must exist, because a missing checkbox throws outside the try;
            // exceptions from the completion calls are not caught either.
            CheckBox agreementCheckBox = rootView.findViewById(R.id.chkAgreement);
            agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        notifyCompleted();
                    } else {
                        notifyIncomplete();
                    }

                }
            });
        }
        return rootView;
    }

    @Override
    public void onExit(int exitCode){
        if (exitCode == EXIT_NEXT) {
            Activity activity = getActivity();
            if (activity != null) {
                // The completion flag is written before the new activity is launched.
                CEYDActivity.saveString(activity.getApplicationContext(), "formwizard", "1");
                Intent myIntent = new Intent(activity, CEYDActivity.class);
                // NEW_TASK with CLEAR_TASK makes CEYDActivity the root of a new task and finishes
                // every activity in the current one, so Back does not return to the wizard.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Extra naming this step as the caller of the launch.
                myIntent.putExtra("prevactivity", "formstepuseragreement");
                startActivity(myIntent);
                // Pops the fragment back stack, then assumes the host is a FormActivity; any other
                // host throws ClassCastException, which is only logged.
                activity.getFragmentManager().popBackStack();
                try {
                    ((FormActivity) activity).finishActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
