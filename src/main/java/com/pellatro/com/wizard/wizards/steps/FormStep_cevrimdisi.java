/*
 * Wizard step that only inflates the step_form_cevrimdisi layout and prepares CPreferences with
 * the inflater's context; it overrides no exit handling and writes no preferences itself.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_cevrimdisi extends WizardStep {
    private CheckBox checkBox;

    View rootView;

    public FormStep_cevrimdisi() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step_form_cevrimdisi, container, false);

        CPreferences.setupPreferences(inflater.getContext());

        return rootView;
    }
}
