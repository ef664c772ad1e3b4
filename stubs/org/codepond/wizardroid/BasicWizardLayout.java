/*
 * Stand-in for WizarDroid's BasicWizardLayout (org.codepond.wizardroid, not served by any
 * registry): shows the steps of the flow that onSetup returns one at a time, with Back and Next
 * buttons. Next calls the step's onExit(EXIT_NEXT) and shows the next step (on the last one,
 * onWizardComplete); Back calls onExit(EXIT_PREVIOUS) and shows the previous one. A required step
 * that is not completed cannot be left forward. @ContextVariable fields are handed on from step
 * to step.
 */
package org.codepond.wizardroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import org.codepond.wizardroid.persistence.ContextVariable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BasicWizardLayout extends Fragment implements View.OnClickListener {
    private WizardFlow flow;
    private int position;
    private WizardStep current;
    private final Map<String, Object> context = new HashMap<String, Object>();
    private int containerId;
    private Button backButton;
    private Button nextButton;
    private String nextText = "Next";
    private String backText = "Previous";
    private String finishText = "Finish";

    /** The steps of this wizard. */
    public abstract WizardFlow onSetup();

    /** After the last step was left forward; by default the host activity finishes. */
    public void onWizardComplete() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setNextButtonText(String text) {
        nextText = text;
    }

    public void setBackButtonText(String text) {
        backText = text;
    }

    public void setFinishButtonText(String text) {
        finishText = text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flow = onSetup();
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout stepContainer = new FrameLayout(inflater.getContext());
        containerId = View.generateViewId();
        stepContainer.setId(containerId);
        root.addView(stepContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        backButton = new Button(inflater.getContext());
        nextButton = new Button(inflater.getContext());
        backButton.setText(backText);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        buttons.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showStep(position);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            goNext();
        } else if (v == backButton) {
            goBack();
        }
    }

    public void goNext() {
        if (!flow.canLeave(position)) {
            return;
        }
        leave(WizardStep.EXIT_NEXT);
        if (position == flow.getStepsCount() - 1) {
            onWizardComplete();
        } else if (!getActivity().isFinishing()) {
            showStep(++position);
        }
    }

    public void goBack() {
        if (position == 0) {
            return;
        }
        leave(WizardStep.EXIT_PREVIOUS);
        if (!getActivity().isFinishing()) {
            showStep(--position);
        }
    }

    void onStepStateChanged(WizardStep step, boolean completed) {
        if (step == current) {
            flow.setCompleted(position, completed);
            updateButtons();
        }
    }

    private void leave(int exitCode) {
        current.onExit(exitCode);
        for (Field field : current.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ContextVariable.class)) {
                try {
                    field.setAccessible(true);
                    context.put(field.getName(), field.get(current));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showStep(int index) {
        try {
            current = flow.getStep(index).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create step " + flow.getStep(index).getName(), e);
        }
        for (Field field : current.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ContextVariable.class) && context.containsKey(field.getName())) {
                try {
                    field.setAccessible(true);
                    field.set(current, context.get(field.getName()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        current.wizard = this;
        getChildFragmentManager().beginTransaction().replace(containerId, current).commitNow();
        updateButtons();
    }

    private void updateButtons() {
        backButton.setEnabled(position > 0);
        nextButton.setText(position == flow.getStepsCount() - 1 ? finishText : nextText);
        nextButton.setEnabled(flow.canLeave(position));
    }
}
