/*
 * Checks the bitmap helpers on a 4x2 red and blue test image whose pixels are easy to trace after
 * rotation, mirroring, resizing, cropping and Base64 embedding, plus the splash resource for the
 * overloads that take a resource id.
 */
package fr.evtetra.android.tools.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.norvevex.happygames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DVImageTest {

	private static final int SPLASH_COLOR = Color.rgb(0xFF, 0x8C, 0x00);

	private final Context context = RuntimeEnvironment.getApplication();

	/** 4x2: the left half red, the right half blue. */
	private static Bitmap redBlue() {
		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		for (int y = 0; y < 2; y++) {
			bitmap.setPixel(2, y, Color.BLUE);
			bitmap.setPixel(3, y, Color.BLUE);
		}
		return bitmap;
	}

	@Test
	public void drawablesRotateMirrorCloneAndResize() {
		Bitmap source = redBlue();
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), source);
		// A 180 degree turn moves the blue pixel at (3,1) to (0,0); a horizontal mirror brings
		// (3,0), which is blue, there, and a vertical one brings (0,1), which is red.
		assertEquals(Color.BLUE, DVImage.newRotatedDrawable(drawable, 180).getBitmap().getPixel(0, 0));
		assertEquals(Color.BLUE, DVImage.newMirroredDrawable(drawable, true, false).getBitmap().getPixel(0, 0));
		assertEquals(Color.RED, DVImage.newMirroredDrawable(drawable, false, true).getBitmap().getPixel(0, 0));
		BitmapDrawable clone = (BitmapDrawable) DVImage.cloneDrawable(drawable);
		assertNotSame(drawable, clone);
		// The clone is a new drawable that shares the same bitmap.
		assertSame(source, clone.getBitmap());
		Bitmap resized = DVImage.resizeDrawable(drawable, 2, 4).getBitmap();
		assertEquals(2, resized.getWidth());
		assertEquals(4, resized.getHeight());
		// In the 2x4 result the right column is still blue, so (1,3) is blue.
		assertEquals(Color.BLUE, resized.getPixel(1, 3));
		assertEquals(SPLASH_COLOR, DVImage.newRotatedDrawable(context, R.drawable.splash, 90).getBitmap().getPixel(48, 48));
		assertEquals(SPLASH_COLOR, DVImage.newMirroredDrawable(context, R.drawable.splash, true, true).getBitmap().getPixel(0, 0));
	}

	@Test
	public void cropsKeepTheCentreOrPad() {
		Bitmap source = redBlue();
		// A 5x1 request, wider than the 4-pixel source, gives the source back unchanged.
		assertSame(source, DVImage.getCenterCroppedBitmap2(source, 5, 1));
		Bitmap cropped = DVImage.getCenterCroppedBitmap2(source, 2, 2);
		// The 2x2 crop keeps columns 1 and 2, red then blue.
		assertEquals(Color.RED, cropped.getPixel(0, 0));
		assertEquals(Color.BLUE, cropped.getPixel(1, 0));

		Bitmap padded = DVImage.getCenterCroppedBitmap(source, 6, 2);
		// Padding to 6 wide adds one transparent column on each side, so red and blue shift right
		// by one.
		assertEquals(Color.TRANSPARENT, padded.getPixel(0, 0));
		assertEquals(Color.RED, padded.getPixel(1, 0));
		assertEquals(Color.BLUE, padded.getPixel(4, 1));
		assertEquals(Color.TRANSPARENT, padded.getPixel(5, 1));

		Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.GREEN);
		wide.setPixel(50, 0, Color.RED);
		Bitmap square = DVImage.getSquareCenterCroppedBitmap(wide);
		assertEquals(300, square.getWidth());
		assertEquals(240, square.getHeight());
		// The crop starts at x 50, which is (400 - 300) / 2, so the red pixel at (50,0) lands at
		// (0,0).
		assertEquals(Color.RED, square.getPixel(0, 0));
	}

	@Test
	public void htmlBase64EmbedsTheEncodedImage() {
		String html = DVImage.toHtmlBase64(redBlue(), 100, DVImage.ImageType.PNG);
		String prefix = "<img alt=\"embed img\" src=\"data:image/png;base64,";
		assertTrue(html.startsWith(prefix) && html.endsWith("\" />"));
		// Strips the prefix and the four closing characters to get the PNG bytes back.
		byte[] png = Base64.decode(html.substring(prefix.length(), html.length() - 4), Base64.DEFAULT);
		assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(3, 1));
		assertTrue(DVImage.toHtmlBase64(context, R.drawable.splash, 80, DVImage.ImageType.JPEG).startsWith("<img alt=\"embed img\" src=\"data:image/jpg;base64,/9j/"));
	}
}
