/*
 * Runs when the text output ends. It resumes listening on the task's activity through the stored
 * TextResultListener, then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class TextResultReadyListener extends CThreadListener
{

    TextResultReadyListener(TextResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onUpdate()
    {
        listener.task.owner.resumeListening(true);
        super.onUpdate();
    }

    final TextResultListener listener;
}
