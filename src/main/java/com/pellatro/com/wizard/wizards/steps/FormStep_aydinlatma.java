/*
 * Wizard step showing the lighting text as HTML with clickable links. The text comes from the
 * "staLightingText" value that FormActivity caches in the background, or from R.string.lighting
 * when nothing is stored. Exit code 0 calls acceptLighting, and exit code 1 finishes the host
 * activity, closing the wizard.
 */
package com.pellatro.com.wizard.wizards.steps;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pellatro.com.yardimciga.app.CEYDActivity;
import com.pellatro.com.yardimciga.app.CPreferences;
import com.pellatro.yardimci.app.R;

import org.codepond.wizardroid.WizardStep;

public class FormStep_aydinlatma extends WizardStep {
    private CheckBox checkBox;

    View rootView;

    public FormStep_aydinlatma() {
    }

    private void acceptLighting() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step_form_aydinlatma, container, false);

        CPreferences.setupPreferences(inflater.getContext());

        if (rootView != null) {
            TextView mTextview = rootView.findViewById(R.id.textView5);
            try {
                String lightingText = CEYDActivity.readStoredValue(inflater.getContext(), "staLightingText");
                if (lightingText.isEmpty())
                    lightingText = inflater.getContext().getString(R.string.lighting);
                if (mTextview != null) {
                    // (?s) lets "." match newlines, so style blocks that span several lines are
                    // removed. The lazy ".*?" stops at the first closing tag, so text between two
                    // blocks survives; fromHtml would otherwise show the CSS as plain text.
                    mTextview.setText(Html.fromHtml(lightingText.replaceAll("(?s)<style>.*?</style>", "")));
                    // Without this movement method, links in the text would not respond to taps.
                    mTextview.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onExit(int exitCode) {
        switch (exitCode) {
            case 0:
                acceptLighting();
                break;
            case 1: {
                try {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
