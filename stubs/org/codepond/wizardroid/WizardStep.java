/*
 * Stand-in for WizarDroid's WizardStep (org.codepond.wizardroid, not served by any registry): one
 * page of a wizard. The wizard calls onExit when the page is left; a required page tells the
 * wizard whether it may be left forward.
 */
package org.codepond.wizardroid;

import androidx.fragment.app.Fragment;

public abstract class WizardStep extends Fragment {
    public static final int EXIT_NEXT = 0;
    public static final int EXIT_PREVIOUS = 1;

    BasicWizardLayout wizard;

    /** The page is left forward (EXIT_NEXT) or back (EXIT_PREVIOUS). */
    public void onExit(int exitCode) {
    }

    public final void notifyCompleted() {
        if (wizard != null) {
            wizard.onStepStateChanged(this, true);
        }
    }

    public final void notifyIncomplete() {
        if (wizard != null) {
            wizard.onStepStateChanged(this, false);
        }
    }
}
