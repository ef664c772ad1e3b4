/*
 * Last stage of the slot-filling chain. The answer for the third slot replaces "(third)" in the
 * shared command. The command is then run, guarded by done, with the listener first passed to
 * InputPromptRunnable.
 */
package com.pellatro.com.yardimciga.app;

class InputResultListener extends CThreadListener {
  final InputPromptListener promptListener;

  InputResultListener(InputPromptListener promptListener) {
    this.promptListener = promptListener;
  }

  @Override
  public void onUpdate() {
    promptListener.filter.whole[ 0] = promptListener.filter.whole[ 0]
        .replace("(" + promptListener.filter.third[ 0] + ")",
            text.trim());
    if(!promptListener.filter.whole[ 0].isEmpty())

      if(!done) { // thread exec çift giriyorsa dur
        promptListener.filter.runnable.activity.executeCommand(promptListener.filter.whole[ 0], promptListener.filter.runnable.listener);

      } // thread exec çift giriyorsa dur
    done = true;
    super.onUpdate();
  }
}
