/*
 * Static helpers that make new images from bitmap-backed drawables and bitmaps: rotated, mirrored,
 * resized or center-cropped copies, plus an HTML img tag that carries the compressed image inline
 * as base64. The overloads that take a Context and a resource id only load the drawable and pass
 * it to the Drawable or Bitmap versions. Those versions cast to BitmapDrawable, so any other
 * drawable type throws ClassCastException.
 */
package fr.evtetra.android.tools.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class DVImage 
{

	/**
	 * Shared paint with anti-aliasing, bitmap filtering and dithering, used by
	 * getCenterCroppedBitmap. It is public and mutable, so a change made by any caller affects
	 * that method.
	 */
	public static Paint perfectPaint = new Paint();
	static {
		perfectPaint.setAntiAlias(true);
	    perfectPaint.setFilterBitmap(true);
	    perfectPaint.setDither(true);
	}
	
	public static BitmapDrawable newRotatedDrawable(Context c, int drawResId, float degrees)
	{
		return newRotatedDrawable(c.getResources().getDrawable(drawResId), degrees);
	}
	
	/**
	 * Draws the bitmap rotated about its center (halves rounded down) into a new bitmap of the
	 * same size, so corners that leave the frame are clipped and uncovered areas stay transparent.
	 * For example, 90 degrees on a 100x50 image keeps only the middle half of the original's
	 * width, with 25-pixel transparent strips left and right.
	 */
	public static BitmapDrawable newRotatedDrawable(Drawable original, float degrees)
	{
		Bitmap bmpOriginal = ((BitmapDrawable)original).getBitmap();
		Bitmap bmpResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bmpResult);
		tempCanvas.rotate(degrees, bmpOriginal.getWidth()/2, bmpOriginal.getHeight()/2);
		tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
		return new BitmapDrawable(bmpResult);
	}

	public static BitmapDrawable newMirroredDrawable(Context c, int drawResId, boolean flipX, boolean flipY)
	{
		return newMirroredDrawable(c.getResources().getDrawable(drawResId), flipX, flipY);
	}
	
	public static BitmapDrawable newMirroredDrawable(Drawable original, boolean flipX, boolean flipY)
	{
		Bitmap bmpOriginal = ((BitmapDrawable)original).getBitmap();
		Bitmap bmpResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(bmpResult);
		// Scaling by -1 about the center maps each coordinate x to 2*center - x, so the bitmap
		// drawn at 0,0 lands back inside the same bounds, flipped.
		tempCanvas.scale(flipX ? -1f : 1f  , flipY ? -1f : 1f, bmpOriginal.getWidth()/2, bmpOriginal.getHeight()/2);
		tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
		return new BitmapDrawable(bmpResult);
	}
	
	/**
	 * 
	 * @param d 	input Drawable
	 * @return		the clone!
	 */
	public static Drawable cloneDrawable(Drawable d)
	{
		// The new drawable is built from the same constant state, so it shares resources such as
		// the bitmap but has its own bounds.
		return d.getConstantState().newDrawable();
	}
	
	/**
	 * 
	 * @param sourceBD	input Drawable
	 * @param width		desired result Drawable width
	 * @param height	desired result Drawable height
	 * @return			the resized image
	 */
    public static BitmapDrawable resizeDrawable(BitmapDrawable sourceBD, int width, int height) { 
         // The result is stretched to exactly width by height, and the aspect ratio is not kept.
         Bitmap newBitmap = getResizedBitmap(sourceBD.getBitmap(), width, height); 
         return new BitmapDrawable(newBitmap);
    }
	
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight)
	{ 
		int width = bm.getWidth();
		int height = bm.getHeight(); 
	    // Each axis has its own factor: 200x100 to 50x50 gives 0.25 across and 0.5 down. The float
	    // cast avoids integer division, which would give 0.
	    float scaleWidth = (float) newWidth / width; 
	    float scaleHeight = (float) newHeight / height; 
	    
	    // create a matrix for the manipulation 
	    Matrix matrix = new Matrix(); 
	    // resize the bit map 
	    matrix.postScale(scaleWidth, scaleHeight); 
	    	    
	    // recreate the new Bitmap 
	    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
	} 
	
	 public static Bitmap getCenterCroppedBitmap2(Bitmap bm, int newWidth, int newHeight)
	 { 
		 int width = bm.getWidth();
		 int height = bm.getHeight(); 

		// Returns bm itself when either target dimension exceeds the source. Otherwise it cuts the
		// centered rectangle: 300x200 to 100x100 starts at (100, 50).
		return newWidth > width || newHeight > height ? bm : Bitmap.createBitmap(bm,(width - newWidth)/2, (height - newHeight)/2, newWidth, newHeight, null, true);
	 } 

	 public static Bitmap getCenterCroppedBitmap(Bitmap bm, int newWidth, int newHeight)
	 { 
		 int width = bm.getWidth();
		 int height = bm.getHeight(); 
		 Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(dest);
		 // The offsets are negative when the target is smaller, so only the centered part lands in
		 // dest: 300x200 into 100x100 draws at (-100, -50). A larger target leaves a transparent
		 // border.
		 canvas.drawBitmap(bm, (newWidth - width) / 2, (newHeight - height) / 2, perfectPaint);
		 return dest;
	 }
	 
	 public static Bitmap getSquareCenterCroppedBitmap(Bitmap bm)
	 { 
		 int w0 = bm.getWidth(), h0 = bm.getHeight();
		 
		 int w1 = Math.min(w0, h0);
		 // The height is 80 percent of the shorter side, truncated: a 400x300 source gives a
		 // 300x240 result.
		 int h1 = (int) (w1 * 0.8);
		 
		 Bitmap dest = Bitmap.createBitmap(w1, h1,Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(dest);
		 // The vertical offset is computed from w1: for 400x300 it draws at (-50, 0), so the image
		 // is centered across, top-aligned, and its bottom 60 rows fall outside dest.
		 canvas.drawBitmap(bm, (w1 - w0) / 2, (w1 - h0) / 2, null);
		 return dest;
	 } 
	 
	 public static String toHtmlBase64(Context c, int drawableResId, int qualityFrom0To100, ImageType imageType)
	 {
		 return toHtmlBase64(((BitmapDrawable)c.getResources().getDrawable(drawableResId)).getBitmap(), qualityFrom0To100, imageType);
	 }
	 
	 public enum ImageType {JPEG, PNG};
		
	 public static String toHtmlBase64(Bitmap image, int qualityFrom0To100, ImageType imageType){
			ByteArrayOutputStream baos=new  ByteArrayOutputStream();
			// JPEG uses the quality value, while PNG is lossless and the platform ignores quality
			// for it.
			if (imageType == ImageType.JPEG)
				image.compress(Bitmap.CompressFormat.JPEG, qualityFrom0To100, baos);
			else
				image.compress(Bitmap.CompressFormat.PNG, qualityFrom0To100, baos);
			byte [] imageAsBytes=baos.toByteArray();
			String base64Img = Base64.encodeToString(imageAsBytes,Base64.DEFAULT);
			return String.format("<img alt=\"embed img\" src=\"data:image/%s;base64,%s\" />", imageType == ImageType.JPEG ? "jpg" : "png", base64Img);
	 }

}
