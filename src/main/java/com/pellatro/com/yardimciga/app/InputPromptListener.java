/*
 * Third stage of the slot-filling chain. The answer for the second slot replaces "(second)" in the
 * shared command. Then the third slot is asked for through InputResultListener, or, if there is
 * none, the command runs once with the original listener. Unlike the first stage, this is a
 * literal replace, so it matches the slot text exactly.
 */
package com.pellatro.com.yardimciga.app;

class InputPromptListener extends CThreadListener {
  final InputFilterListener filter;

  InputPromptListener(InputFilterListener filter) {
    this.filter = filter;
  }

  @Override
  public void onUpdate() {
    filter.whole[ 0] = filter.whole[ 0]
        .replace("(" + filter.second[ 0] + ")", text.trim());
    if(!filter.third[ 0].isEmpty()) {
      filter.runnable.activity
          .runScript(new String[]{"{!RET inputbox " + CEYDActivity.getResString(R.string.ve) + " "
                  + filter.third[ 0]
                  + " " + CEYDActivity.getResString(R.string.ye) + " !}"},
              new InputResultListener(this));
    } else {
      if(!filter.whole[ 0].isEmpty())

        if(!done) { // thread exec çift giriyorsa dur
          filter.runnable.activity.executeCommand(filter.whole[ 0], filter.runnable.listener);

        } // thread exec çift giriyorsa dur
      done = true;
      super.onUpdate();
    }
  }
}
