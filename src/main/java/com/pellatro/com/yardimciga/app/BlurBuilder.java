/*
 * Shrinks a captured image and blurs it with the RenderScript blur intrinsic, and copies a view's
 * drawn content into a standalone bitmap. The two static methods share no state; a caller can pass
 * the result of captureView straight into blurBitmap.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

/**
 * 		Downscales a bitmap and blurs it with RenderScript.
 */
public class BlurBuilder {
    /**
     * Each side is scaled to 3 percent, so a 1080×1920 capture becomes round(32.4)=32 by
     * round(57.6)=58 pixels before blurring. The blur radius of 7.8 lies within the intrinsic's
     * accepted range of above 0 up to 25.
     */
    private static final float BLUR_SCALE=0.03F,BLUR_RADIUS=7.8F;
    public static Bitmap blurBitmap(Context context,Bitmap capture) {
        // Filtering is off, so scaling uses nearest-neighbour sampling. A side of 16 pixels or
        // less rounds to 0 (16 × 0.03 = 0.48), which createScaledBitmap rejects.
        Bitmap bitmap = Bitmap.createScaledBitmap(capture, Math.round(capture.getWidth() * BLUR_SCALE), Math.round(capture.getHeight() * BLUR_SCALE),false);
        // The output bitmap starts as a copy of the small image, so it already has matching size
        // and config for the output allocation.
        Bitmap blurred = Bitmap.createBitmap(bitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurred);
        // Below API 17 the blur is skipped, and the result is only the downscaled copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            theIntrinsic.setRadius(BLUR_RADIUS);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
        }
        // Pixels written by forEach live in the allocation until copyTo moves them back into the
        // bitmap that is returned.
        tmpOut.copyTo(blurred);
        return blurred;
    }

    /**
     *
     * @param view - capture
     * @return 	Returns a Bitmap representation of the content of a view.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        // Copies the cache so the returned bitmap stays valid after the drawing cache is disabled
        // on the next line.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

}
