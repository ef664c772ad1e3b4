/*
 * Runs a script with a directly constructed CEYDActivity. It sets the static appContext and
 * backgroundMode before calling initialize and prepare. The ScriptRunListener given to prepare
 * then runs the script.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;

class ScriptRunnable implements Runnable {
  final Context context;
  final String[] script, template;
  final CThreadListener listener;

  ScriptRunnable(Context context, String[] script, String[] template, CThreadListener listener) {
    this.context = context;
    this.script = script;
    this.template = template;
    this.listener = listener;
  }

  @Override
  public void run() {
    CEYDActivity activity = new CEYDActivity();
    CEYDActivity.appContext = context;
    CEYDActivity.backgroundMode = true;
    CEYDActivity.initialize(context);
    activity.prepare(new ScriptRunListener(this, activity));
  }
}
