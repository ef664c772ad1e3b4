/*
 * Closes the given activity when any button of the dialog is pressed, whichever button was chosen.
 */
package com.pellatro.com.yardimciga.app;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
  final CEYDActivity activity;

  ExitOnClickListener(CEYDActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }

}
