/*
 * Stand-in for WizarDroid's WizardFlow (org.codepond.wizardroid, not served by any registry): the
 * steps of a wizard in their order, which of them must be completed, and which are.
 */
package org.codepond.wizardroid;

import java.util.ArrayList;
import java.util.List;

public class WizardFlow {
    private final List<Class<? extends WizardStep>> steps;
    private final List<Boolean> required;
    private final boolean[] completed;

    private WizardFlow(List<Class<? extends WizardStep>> steps, List<Boolean> required) {
        this.steps = steps;
        this.required = required;
        this.completed = new boolean[steps.size()];
    }

    public int getStepsCount() {
        return steps.size();
    }

    Class<? extends WizardStep> getStep(int position) {
        return steps.get(position);
    }

    /** A step may be left forward unless it is required and not completed. */
    boolean canLeave(int position) {
        return !required.get(position) || completed[position];
    }

    void setCompleted(int position, boolean done) {
        completed[position] = done;
    }

    public static class Builder {
        private final List<Class<? extends WizardStep>> steps = new ArrayList<Class<? extends WizardStep>>();
        private final List<Boolean> required = new ArrayList<Boolean>();

        public Builder addStep(Class<? extends WizardStep> step) {
            return addStep(step, false);
        }

        public Builder addStep(Class<? extends WizardStep> step, boolean isRequired) {
            steps.add(step);
            required.add(isRequired);
            return this;
        }

        public WizardFlow create() {
            if (steps.isEmpty()) {
                throw new IllegalStateException("a wizard needs at least one step");
            }
            return new WizardFlow(steps, required);
        }
    }
}
