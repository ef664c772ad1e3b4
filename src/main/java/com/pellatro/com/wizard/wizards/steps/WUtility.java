package com.pellatro.com.wizard.wizards.steps;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pellatro.com.yardimciga.app.BlurBuilder;
import com.pellatro.com.yardimciga.app.Cache;

public class WUtility {
	/**
	 * Sets a blurred copy of the device wallpaper as the background of backgroundViewId inside a
	 * newly inflated layoutResId, and returns that view (null if it cannot be inflated). Any failure
	 * is only logged.
	 */
	public static View setBlurredBackground(Resources resources, LayoutInflater inflater, ViewGroup container, int layoutResId, int backgroundViewId) {
		View rootView = null;
		try{
			rootView = inflater.inflate(layoutResId, container, false);
			// The blurred bitmap is cached under "bitmap_image", so the blur runs only once; later
			// calls reuse it even after the wallpaper changes.
			Bitmap blurredBitmap = (Bitmap) Cache.getInstance().getCache().get("bitmap_image");
			if( blurredBitmap == null ){
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(inflater.getContext().getApplicationContext());
				// Assumes the wallpaper is a BitmapDrawable; any other type throws
				// ClassCastException, which the catch below logs.
				BitmapDrawable wallpaper = (BitmapDrawable) wallpaperManager.getDrawable();
				blurredBitmap = BlurBuilder.blurBitmap(inflater.getContext().getApplicationContext(), wallpaper.getBitmap());
				Cache.getInstance().getCache().put("bitmap_image", blurredBitmap);
			}
			LinearLayout linearLayout = rootView.findViewById(backgroundViewId);
			if (linearLayout != null)
				linearLayout.setBackground(new BitmapDrawable(resources, blurredBitmap));
		}catch(Exception e){
			e.printStackTrace();
		}
		return rootView;
	}
}
