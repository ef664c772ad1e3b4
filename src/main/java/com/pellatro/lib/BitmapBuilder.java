/*
 * Static helpers that each take a bitmap or drawable and return a processed bitmap, so calls can
 * be nested with one result fed into the next. createSketch is such a chain: adjustSaturation to
 * gray, invertColors, blurBitmap through RenderScript, then blendBitmaps color-dodges the blurred
 * negative onto the gray image. Pixel work is done either with Canvas and Paint filters and
 * xfermodes, or by reading pixels into an array or IntBuffer, changing them and writing them back.
 */
package com.pellatro.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;

import java.nio.IntBuffer;

/**
 *	Bitmap utility class providing image manipulation chain builder methods.
 *	Chain methods manipulating bitmap in order and result being the Bitmap. 
 */
public class BitmapBuilder 
{
	/** Color dodge blend of the second bitmap onto the first one. */
	public static Bitmap blendBitmaps(Bitmap first, Bitmap second)
	{
		// Both inputs are copied, so the caller's bitmaps are not changed; the first copy is
		// mutable because the result is written back into it.
		first 	= first.copy(Bitmap.Config.ARGB_8888, true );
		second 	= second.copy(Bitmap.Config.ARGB_8888, false);
		// The buffers and the loop are sized by the first bitmap, so the second must hold at least
		// as many pixels or buffB.get() throws BufferUnderflowException.
		IntBuffer buffA = IntBuffer.allocate(first.getWidth() * first.getHeight());
		first.copyPixelsToBuffer(buffA);
		// copyPixelsToBuffer leaves the position after the last pixel written, so rewind is needed
		// before reading from the start.
		buffA.rewind();
		IntBuffer buffB = IntBuffer.allocate(second.getWidth() * second.getHeight());
		second.copyPixelsToBuffer(buffB);
		buffB.rewind();
		IntBuffer buffOut = IntBuffer.allocate(first.getWidth() * first.getHeight());
		buffOut.rewind();
		while(buffOut.position()<buffOut.limit()) 
		{
			int b = buffB.get();
			int a = buffA.get();
			// The a* channels come from the second bitmap and the b* channels from the first, so
			// in blendChannel the second bitmap is the base and the first sets the divisor.
			int aR = Color.red(b);
			int aG = Color.green(b);
			int aB = Color.blue(b);
			int bR = Color.red(a);
			int bG = Color.green(a);
			int bB = Color.blue(a);
			int red   = blendChannel(aR, bR);
			int green = blendChannel(aG, bG);
			int blue  = blendChannel(aB, bB);
			// The alpha of both inputs is dropped and every output pixel is opaque.
			int A 	  = 255;
			buffOut.put(Color.argb(A, red, green, blue));
		}
		buffOut.rewind();
		first.copyPixelsFromBuffer(buffOut);
		second.recycle();
		return first;
	}

	public static Bitmap blurBitmap(Context context, Bitmap original) 
	{
		float radius = BLUR_RADIUS; 	// range: 0.0 - 25.0
		// With SCALE_FACTOR at 1.0 the copy keeps its size; a smaller factor would blur and return
		// a smaller image, since nothing scales it back.
		original = Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * SCALE_FACTOR), 
			Math.round(original.getHeight() * SCALE_FACTOR), false);	
	    Bitmap outputBitmap = Bitmap.createBitmap(original);
	    RenderScript rs = RenderScript.create(context);
	    // U8_4 is four unsigned 8-bit channels per pixel, matching an ARGB_8888 bitmap.
	    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
	    Allocation tmpIn = Allocation.createFromBitmap(rs, original);
	    Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
	    theIntrinsic.setRadius(radius);
	    theIntrinsic.setInput(tmpIn);
	    theIntrinsic.forEach(tmpOut);
	    tmpOut.copyTo(outputBitmap);
	    return outputBitmap;
	}

	public static Bitmap cropCenter(Bitmap image)
	{
		// The window is the width minus a third by the height minus a half, offset by about a
		// quarter of each side: a 300x200 image gives 200x100 starting at (75, 50).
		int cropWidth = image.getWidth() - image.getWidth()/3;
		int cropHeight = image.getHeight() - image.getHeight()/2;
		int offsetX = image.getWidth()/2 - image.getWidth()/4;
		int offsetY = image.getHeight()/2 - image.getHeight()/4;
		return Bitmap.createBitmap(image, offsetX, offsetY, cropWidth, cropHeight); 
	}
	
	private static int blendChannel(int aC, int bC)
	{
		float aF = aC;
		float bF = bC;
		// The base times 256 (the shift by 8) is divided by what is left below 255 in the other
		// channel and capped at 255; bC 255 skips the division. For aC 50 and bC 55 this gives
		// 12800 / 200 = 64, and for aC 100 and bC 155 it gives 256, capped to 255.
		return (int) (bF !=255 ? Math.min(255, (((long)(aF))<<8)/(255-bF)):bF);
	}

	/** Returns the drawable as Bitmap. */
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{
	    if (drawable instanceof BitmapDrawable)
	    { 
	        return ((BitmapDrawable)drawable).getBitmap();
	    }

	    int width = drawable.getIntrinsicWidth();
	    // Drawables with no size, such as a plain color, report -1; clamping to 1 keeps
	    // createBitmap from rejecting a zero or negative size.
	    width = width > 0 ? width : 1;
	    int height = drawable.getIntrinsicHeight();
	    height = height > 0 ? height : 1;
	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    // The drawable keeps these new bounds for its later draws.
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}

	/** Returns the bitmap mirrored horizontally. */
	public static Bitmap flipHorizontal(Bitmap s)
	{
		Matrix m = new Matrix();
		// A negative x scale mirrors around x = 0; createBitmap shifts the result back into a new
		// bitmap of the same size.
		m.preScale(-1, 1);
		Bitmap d = Bitmap.createBitmap(s, 0, 0, s.getWidth(), s.getHeight(), m, false);
		// The result is tagged 160 dpi whatever the source density was, which changes how it is
		// scaled when drawn.
		d.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		return d;
	}

	/** Returns a round edged version of the given bitmap in a radius. */
    public static Bitmap roundCorners(Bitmap bitmap, float radius)
    {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only this color's full alpha matters here: it turns the rounded rectangle into an opaque
        // mask.
        paint.setColor(COLOR_SILVER);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps the bitmap only where the mask has alpha, so the cut corners stay clear and
        // the anti-aliased edges come out partly transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }
	
	/** Returns bitmap that has been added soft drop shadow. */
	public static Bitmap addShadow(Bitmap img, int size, int color) 
	{
		// An alpha-only copy of the image's shape; drawn with shadowPaint, that shape is painted
		// in the given color.
		Bitmap alpha = img.extractAlpha();
		// A fixed 12 px margin on each side gives the blur room, and any blur wider than that is
		// clipped; a 100x50 image gives a 124x74 result.
		int gap = 12;
		Bitmap out = Bitmap.createBitmap(img.getWidth() + 2 * gap, img.getHeight() + 2 * gap, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint shadowPaint = new Paint();
		shadowPaint.setColor(color);
		// OUTER blurs only outside the shape, so the image drawn over it is not darkened.
		shadowPaint.setMaskFilter(new BlurMaskFilter(size,  BlurMaskFilter.Blur.OUTER));
		canvas.drawBitmap(alpha, gap, gap, shadowPaint);
		canvas.drawBitmap(img, gap, gap, null);
		alpha.recycle();
		return out;
	}

	/** Returns an image with its RGB colors inverted, alpha kept. */
	public static Bitmap invertColors(Bitmap s)
	{
		Bitmap d = s.copy(Bitmap.Config.ARGB_8888, true);
		final int w = d.getWidth();
		final int h = d.getHeight();
		final int length = w * h;
		final int pixels[] = new int[length];
		d.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < length; i++)
		{
			// XOR flips the RGB bits and leaves alpha alone: 0xFF336699 becomes 0xFFCC9966.
			pixels[i] ^= WHITE_MASK; 
		}
		d.setPixels(pixels, 0, w, 0, 0, w, h);
		return d;
	}

	/** 
	 * Returns bitmap with soft drop reflection. 
	 * Gap is the space inbetween image and its reflection. 
	 */
	public static Bitmap addReflection(Bitmap image, int gap)
	{
		final int w = image.getWidth();
		final int h = image.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// The lower h/2 rows flipped vertically; for odd h the last row is left out.
		Bitmap reflection = Bitmap.createBitmap(image, 0, h/2, w, h/2, matrix, false);
		// The canvas is h + h/2 high, so the reflection drawn below the gap loses its last gap
		// rows: for h 200 and gap 4 it spans 204 to 304 on a 300 high canvas.
		Bitmap out = Bitmap.createBitmap(w, h + h / 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(image, 0, 0, null);
		Paint paint = new Paint();
		// A default Paint is opaque black, so the gap strip is filled black.
		canvas.drawRect(0, h, w, h + gap, paint);
		canvas.drawBitmap(reflection, 0, h + gap, null);
		Paint fadePaint = new Paint();
		// Alpha runs from 0x70 at the image's lower edge to 0; with DST_IN the gap strip and the
		// reflection keep their colors but take this alpha, fading out downward.
		LinearGradient shader = new LinearGradient(0, image.getHeight(), 0, out.getHeight() + gap, 
												   COLOR_TRANSLUCENT_WHITE, 0x00FFFFFF, 
												   Shader.TileMode.CLAMP);
		fadePaint.setShader(shader);
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, out.getHeight() + gap, fadePaint);
		return out;
	}

	/** Returns a rotated X degrees version of the given bitmap. */
	public static Bitmap rotateBitmap(Bitmap o, float degrees)
	{	
    	Matrix matrix = new Matrix();
    	// The turn is around the origin, and createBitmap moves the turned bounds into a new
    	// bitmap, so 45 degrees on 100x100 gives about 142x142.
    	matrix.postRotate(degrees);
    	return Bitmap.createBitmap(o, 0, 0, o.getWidth(), o.getHeight(), matrix, true);
	}

	public static Bitmap createSketch(Context context, Bitmap original)
	{
		float saturation = 0 ;
		original = adjustSaturation(original, saturation);
		// The blurred negative divides the gray base. In flat areas it is about 255 minus the gray
		// value, so gray 100 meets 155 and turns white; near an edge the blur moves it, so 120
		// against 100 gives 25600 / 135 = 189, a dark line.
		return blendBitmaps(blurBitmap(context, invertColors(original)), original);
	}
	
	/** 
	 * Returns bitmap which saturation is adjusted as provided. 
	 * Use 0 for grayscale image.
	 */
	public static Bitmap adjustSaturation(Bitmap src, float value)
	{
		final int w = src.getWidth();
		final int h = src.getHeight();
		Bitmap d = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(d);
		Paint paint = new Paint();	
		// Create a saturation color matrix.
		ColorMatrix saturationMatrix = new ColorMatrix();
		// A value of 0 gives gray, 1 leaves the colors as they are, and values above 1 strengthen
		// them.
		saturationMatrix.setSaturation(value);

		// Apply the saturation to the img using the appropriate method.
		paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
		canvas.drawBitmap(src, 0, 0, paint);

		return d;
	}
	
	/**
	 * Only blurBitmap reads SCALE_FACTOR and BLUR_RADIUS.
	 */
	private static final float SCALE_FACTOR 			= 1.0f;	
	private static final float BLUR_RADIUS 				= 15.0f;
	private static final int COLOR_SILVER 				= 0xFF424242;
	private static final int COLOR_TRANSLUCENT_WHITE 	= 0x70FFFFFF;
	private static final int WHITE_MASK   				= 0x00FFFFFF;

	/** Returns a warm tinted grayscale version of the bitmap. */
	public static Bitmap tintGray(Bitmap buffer) 
	{
		int height = buffer.getHeight();
		int width = buffer.getWidth();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int pixels[] = new int[width * height];
		buffer.getPixels(pixels, 0, width, 0, 0, width, height);
		int R, G, B, gray, color;
		final int RED_BOOST = 40;
		final int GREEN_BOOST = 20;
		int k = 0;
		int length = width * height;
		while (k < length)
		{
			color = pixels[k];
			// Plain average with alpha ignored: (200, 100, 60) gives 120, then R 160, G 140, B
			// 120; at gray 240 both boosts clamp to 255.
			gray = (((color >> 16) & 0xFF) + ((color >> 8) & 0xFF) + (color & 0xFF)) / 3;
			R = gray + RED_BOOST > 255 ? 255 : gray + RED_BOOST;
			G = gray + GREEN_BOOST > 255 ? 255 : gray + GREEN_BOOST;
			B = gray;
			// Alpha is forced to 255, so transparent source areas turn opaque.
			pixels[k] = (255 << 24) | (R << 16) | (G << 8) | B;
			k++;
		}
		output.setPixels(pixels, 0, width, 0, 0, width, height);
		return output;
	}
}
