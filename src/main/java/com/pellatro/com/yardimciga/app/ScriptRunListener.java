/*
 * Runs once the host has been prepared. It resets state and wraps a script that lacks a leading {!
 * as RET, e.g. "x" becomes "{!RET x!}". It then runs the script from step zero, with
 * ScriptEvalListener receiving the result.
 */
package com.pellatro.com.yardimciga.app;

class ScriptRunListener extends CThreadListener {
  final ScriptRunnable runnable;
  final CEYDActivity host;

  ScriptRunListener(ScriptRunnable runnable, CEYDActivity host) {
    this.runnable = runnable;
    this.host = host;
  }

  @Override
  public void onUpdate() {

    host.resetState();

    if(!runnable.script[ 0].startsWith("{!"))
      runnable.script[ 0] = "{!RET " + runnable.script[ 0] + "!}";

    host.scriptStep = 0;
    host.runScript(runnable.script, new ScriptEvalListener(this));

    super.onUpdate();
  }
}
