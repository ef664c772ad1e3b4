/*
 * Receives a camera shot's JPEG bytes, saves them to a timestamped file in a CEYD-A folder under
 * the shared Pictures directory, and rotates the file by 270 degrees. It then reports through the
 * listener's result, succeeded and notifyFinished.
 */
package com.pellatro.lib;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.Toast;

import com.pellatro.lib.models.CThreadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback 
{
	private final Context context;
	private final CThreadListener listener;

	public PhotoHandler(Context context, CThreadListener listener) 
	{
		this.context = context;
		this.listener = listener;
	}

	private File getAppDirectory() 
	{
		File gallery 	= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(gallery, "CEYD-A");
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) 
	{
		final File appFolder 	= getAppDirectory();
		if (!appFolder.exists()) 
		{
			if (!appFolder.mkdirs()) 
			{
				Toast.makeText(context, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
				listener.result = "";
				listener.notifyFinished();
				return;
			}
		}
		
		final String S_TIMESTAMP 	= "yyyyMMddHHmmss";
		final String PICTURE 		= "Picture_";
		final String JPG 			= ".jpg";
		// Names have one-second resolution, so a second shot in the same second reuses the name
		// and replaces the file.
		final String timeStamp 		= new SimpleDateFormat(S_TIMESTAMP).format(new Date());
		final String pictureName 	= PICTURE + timeStamp + JPG;
		final String filePath 		= appFolder.getAbsolutePath() + File.separator + pictureName;
		File imageFile = new File(filePath);
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
			fileOutputStream.write(data);
			fileOutputStream.close();
			// If the rotation throws, the file stays saved but failure is reported.
			CUtility.rotateImageFile( filePath, 270 );
			listener.result = filePath;
			listener.succeeded = true;
			listener.notifyFinished();
		} 
		catch (Exception error) 
		{
			Toast.makeText(context, "Image could not be saved.", Toast.LENGTH_LONG).show();
		}
		// The success path has already notified, so this branch covers a throw from saving or
		// rotating without a second notifyFinished.
		if( !listener.succeeded )
		{
			listener.result = "";
			listener.notifyFinished();
		}
	}
}
