/*
 * Downloads an update APK into the public Downloads folder through DownloadManager. When a
 * download completes, it opens the file with an ACTION_VIEW intent and closes the activity. update
 * runs the whole flow: delete the old file, enqueue the download, then register a receiver that
 * unregisters itself after its first completion broadcast.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;

import java.io.File;

public class UpdateApp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_app);
	}
	
	
public void update(View v){
	 StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	    StrictMode.setVmPolicy(builder.build());

   final String myLocation   = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/";
   final String updateURL    = getString(R.string.update_url);
   final String destination  = "file://"+myLocation+"AppName.apk";
   final String desc 		= getString(R.string.update_description);
   
   java.io.File file = new File(myLocation+"AppName.apk");
   // A file left from an earlier run is removed so the download is written to the path that
   // destination names.
   if(file.exists())
    file.delete();


    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateURL));
    request.setDescription(desc);
    request.setTitle(getString(R.string.update_title));
    request.setDestinationUri(Uri.parse(destination));

   final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE); 
   // Without a DownloadManager nothing is enqueued and the id falls back to 0.
   final long downloadID = dm != null ? dm.enqueue(request) : 0L;

   // Exported, so the completion broadcast from the download service can reach this receiver.
   ContextCompat.registerReceiver(this, new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {

           Intent promptinstall = new Intent(Intent.ACTION_VIEW);
           promptinstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           // The MIME type comes from DownloadManager for this download's id. Without a manager
           // the intent carries no data.
           if (dm != null) {
               promptinstall.setDataAndType(Uri.parse(destination),
                   dm.getMimeTypeForDownloadedFile(downloadID));
           }
           startActivity(promptinstall);
          // unregisters the receiver after installation has been called...
          unregisterReceiver(this);
          // Closes the update screen once the installer prompt has been started.
          finish();
        }
   }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
}

}
