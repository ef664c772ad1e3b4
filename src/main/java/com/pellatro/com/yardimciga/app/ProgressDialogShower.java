/*
 * Shows the client's dialog only if the page is still loading and the activity is not finishing.
 */
package com.pellatro.com.yardimciga.app;

class ProgressDialogShower implements Runnable {
  final ProgressChromeClient chrome;

  ProgressDialogShower(ProgressChromeClient chrome) {
    this.chrome = chrome;
  }

  @Override
  public void run() {
    if(!chrome.pageLoaded && !chrome.activity.isFinishing())
      chrome.dialog.show();
  }

}
