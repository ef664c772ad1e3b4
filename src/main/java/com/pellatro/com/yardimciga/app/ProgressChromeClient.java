/*
 * Web view chrome client that shows a progress dialog only when a page load is still running after
 * half a second. It dismisses the dialog when progress reaches 100. pageLoaded is shared with
 * ProgressDialogShower, which checks it when the delayed post fires. In a full-screen custom view,
 * a focused VideoView is removed from its frame and started.
 */
package com.pellatro.com.yardimciga.app;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

class ProgressChromeClient extends WebChromeClient {
  final ProgressDialog dialog;
  final CEYDActivity activity;
  boolean pageLoaded;

  ProgressChromeClient(CEYDActivity activity, ProgressDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    String c = consoleMessage.message() + " -- From line "+ consoleMessage.lineNumber()
        + " of " + consoleMessage.sourceId();
    return super.onConsoleMessage(consoleMessage);
  }

  @Override
  public void onProgressChanged(WebView view, int progress) {
    // İlerleme dialogu 500 ms gecikmeli açılsın
    if(progress < 100) {
      // Each update below 100 posts another delayed shower, so several may queue. pageLoaded
      // turning true before they run keeps them from showing the dialog.
      pageLoaded = false;
      if(!activity.isFinishing())
        try {
          // new Handler() binds to the calling thread's looper. The surrounding try discards any
          // exception from creating or posting it.
          Handler handler = new Handler();
          handler.postDelayed(new ProgressDialogShower(this), 500);
        } catch(Exception e) {

        }
    }
    if(progress == 100) {
      pageLoaded = true;
      if(!activity.isFinishing())
        if(dialog != null && dialog.isShowing())
          dialog.dismiss();
    }
    return;
  }

  @Override
  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    super.onShowCustomView(view, callback);
    if(view instanceof FrameLayout) {
      FrameLayout frameLayout = (FrameLayout) view;
      if(frameLayout.getFocusedChild() instanceof VideoView) {
        VideoView videoView = (VideoView) frameLayout.getFocusedChild();
        frameLayout.removeView(videoView);
        videoView.start(); // Ses ve Görüntü oynamaya başlayacak!
      }
    }
  }
}
