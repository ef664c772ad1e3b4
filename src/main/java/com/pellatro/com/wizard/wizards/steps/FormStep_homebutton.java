/*
 * Wizard step that only inflates its layout and prepares CPreferences. It reads no preference,
 * saves nothing on exit and never changes the step's completion state.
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

public class FormStep_homebutton extends WizardStep {

	private CheckBox checkBox;
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.step_form_homebutton, container, false);
		CPreferences.setupPreferences(inflater.getContext());


		return rootView;
	}
}
