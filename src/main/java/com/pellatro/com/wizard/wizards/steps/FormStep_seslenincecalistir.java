/*
 * Wizard step with a single checkbox backed by prefBackgroundListening: any non-empty stored value
 * shows it ticked. On a forward exit it saves "prefHotword" or "" and records "1" under
 * prefHotword through CEYDActivity.saveString. onCreateView also sets a fixed notice and, on API
 * 28 or higher, disables the box and clears the other label.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.lib.CUtility;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_seslenincecalistir extends WizardStep {

	private CheckBox backgroundCheckBox;
	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.step_form_seslenincecalistir, container, false);
		backgroundCheckBox = rootView.findViewById(R.id.chkseslenincecalistir);
		context = inflater.getContext();
		CPreferences.setupPreferences(context);

		// Any non-empty value counts as ticked, including "prefOnlyCeyda", which the sohbetmodu
		// step writes.
		boolean isBackgroundListening = !CPreferences.getString("prefBackgroundListening", "").isEmpty();
		backgroundCheckBox.setChecked(isBackgroundListening);

		try {
			TextView label7 = rootView.findViewById(R.id.textView7);

			TextView label8 = rootView.findViewById(R.id.textView8);
			label8.setText("ÖNEMLİ BİLGİ: Android 9 ve üzeri sistemlerde sesli aktivasyon özelliği, mikrofon ve kameralar için sistemin verdiği güvenlik kısıtlamaları nedeniyle desteklenmeyebilir. Bu durumda uygulama kapalı iken CEYD-A ya seslenme desteği verilmemektedir.");

			// On API 28+ the box is disabled but keeps its restored state, so onExit still saves
			// whatever was already stored.
			if( CUtility.isApi28OrHigher() ) {
				backgroundCheckBox.setEnabled(false);
				label7.setText("");
			}
		}catch (Exception ignored){ignored.printStackTrace();}
		return rootView;
	}

	@Override
	public void onExit(int exitCode){
		if (exitCode == EXIT_NEXT) {
			if (backgroundCheckBox.isChecked())
				CPreferences.putString("prefBackgroundListening","prefHotword");
			else
				CPreferences.putString("prefBackgroundListening","");
			// Written on every forward exit, whether the box is ticked or not.
			CEYDActivity.saveString(context, "prefHotword", "1");
		}
	}
}
