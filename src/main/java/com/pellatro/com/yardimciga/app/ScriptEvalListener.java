/*
 * Receives a script result and resets the host's script, input field and view. It puts the result
 * in place of $timerresult in the template and removes single quotes. A template starting with IF,
 * RET, GET, EVAL or FOR is wrapped in {! !} and run as a script, and ScriptResultForwarder relays
 * its output. Any other text goes straight to the ScriptRunnable's listener.
 */
package com.pellatro.com.yardimciga.app;

class ScriptEvalListener extends CThreadListener {
  final ScriptRunListener listener;

  ScriptEvalListener(ScriptRunListener listener) {
    this.listener = listener;
  }

  @Override
  public void onUpdate() {
    CEYDActivity.resultReceived = true;
    listener.host.finishScript();
    listener.host.clearInputField();
    listener.host.refreshView();

    listener.runnable.template[ 0] = listener.runnable.template[ 0].replace("$timerresult", text).replace("'", "");

    if(listener.runnable.template[ 0].startsWith("IF ")

        || listener.runnable.template[ 0].startsWith("RET ")
        || listener.runnable.template[ 0].startsWith("GET ")
        || listener.runnable.template[ 0].startsWith("EVAL ")
        || listener.runnable.template[ 0].startsWith("FOR ")
       ) {
      listener.runnable.template[ 0] = "{!" + listener.runnable.template[ 0] + "!}";
    }

    if(listener.runnable.template[ 0].contains("{!")) {
      listener.host.runScript(new String[]{listener.runnable.template[ 0]}, new ScriptResultForwarder(this));
    } else {
     listener.runnable.listener.text = listener.runnable.template[ 0];
     listener.runnable.listener.onUpdate();
    }

    super.onUpdate();
  }
}
