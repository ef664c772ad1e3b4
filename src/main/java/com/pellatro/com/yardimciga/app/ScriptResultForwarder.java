/*
 * Passes the output of the template script on to the ScriptRunnable's listener, then completes
 * itself.
 */
package com.pellatro.com.yardimciga.app;

class ScriptResultForwarder extends CThreadListener {
  final ScriptEvalListener evalListener;

  ScriptResultForwarder(ScriptEvalListener evalListener) {
    this.evalListener = evalListener;
  }

  @Override
  public void onUpdate() {
    String input = text;
    evalListener.listener.runnable.listener.text = input;
    evalListener.listener.runnable.listener.onUpdate();
    super.onUpdate();
  }
}
