package com.pellatro.com.wizard.wizards;

import com.pellatro.com.wizard.wizards.steps.FormStep1;
import com.pellatro.com.wizard.wizards.steps.FormStep2;
import com.pellatro.com.wizard.wizards.steps.FormStep3;
import com.pellatro.com.wizard.wizards.steps.FormStep_aydinlatma;
import com.pellatro.com.wizard.wizards.steps.FormStep_cevrimdisi;
import com.pellatro.com.wizard.wizards.steps.FormStep_duzeltme;
import com.pellatro.com.wizard.wizards.steps.FormStep_eula;
import com.pellatro.com.wizard.wizards.steps.FormStep_homebutton;
import com.pellatro.com.wizard.wizards.steps.FormStep_komutara;
import com.pellatro.com.wizard.wizards.steps.FormStep_konusmatanima;
import com.pellatro.com.wizard.wizards.steps.FormStep_seslenincecalistir;
import com.pellatro.com.wizard.wizards.steps.FormStep_sohbetmodu;
import com.pellatro.com.wizard.wizards.steps.FormStep_theme;
import com.pellatro.com.wizard.wizards.steps.FormStep_useragreement;

import org.codepond.wizardroid.BasicWizardLayout;
import org.codepond.wizardroid.WizardFlow;

/**
 * The set-up wizard that FormActivity hosts. The licence comes first and the user agreement last
 * (both must be accepted); the wake-on-voice step comes before the chat mode step, which may
 * overwrite its setting.
 */
public class FormWizard extends BasicWizardLayout {

    public FormWizard() {
    }

    @Override
    public WizardFlow onSetup() {
        setNextButtonText("İleri");
        setBackButtonText("Geri");
        setFinishButtonText("Bitir");
        return new WizardFlow.Builder()
                .addStep(FormStep_eula.class, true)
                .addStep(FormStep_aydinlatma.class)
                .addStep(FormStep1.class)
                .addStep(FormStep_konusmatanima.class)
                .addStep(FormStep_seslenincecalistir.class)
                .addStep(FormStep_sohbetmodu.class)
                .addStep(FormStep2.class)
                .addStep(FormStep3.class)
                .addStep(FormStep_theme.class)
                .addStep(FormStep_homebutton.class)
                .addStep(FormStep_komutara.class)
                .addStep(FormStep_duzeltme.class)
                .addStep(FormStep_cevrimdisi.class)
                .addStep(FormStep_useragreement.class, true)
                .create();
    }
}
