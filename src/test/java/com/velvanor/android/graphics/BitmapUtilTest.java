/*
 * Checks BitmapUtil's three scaling modes on a solid red 200x100 bitmap, then its PNG compression
 * round trip. Native graphics mode is needed so that pixels are actually drawn and decoded.
 */
package com.velvanor.android.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class BitmapUtilTest {

	@Test
	public void bitmapUtilScalesByItsModeAndCompresses() {
		Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);

		// AspectFit keeps the 2:1 ratio inside 50x50. The width is the limit, so 200x100 is scaled
		// by 0.25 to 50x25.
		Bitmap fit = BitmapUtil.createScaledBitmap(wide, 50, 50, BitmapUtil.ScalingMode.AspectFit);
		assertEquals(50, fit.getWidth());
		assertEquals(25, fit.getHeight());
		// AspectFill covers the whole 50x50 target, so the height reaches 50. Red at both opposite
		// corners shows there is no empty border.
		Bitmap fill = BitmapUtil.createScaledBitmap(wide, 50, 50, BitmapUtil.ScalingMode.AspectFill);
		assertEquals(50, fill.getHeight());
		assertEquals(Color.RED, fill.getPixel(0, 0));
		assertEquals(Color.RED, fill.getPixel(49, 49));
		// Fill stretches to exactly 30x60 regardless of ratio, so the far corner pixel at 29,59 is
		// still red.
		Bitmap stretched = BitmapUtil.createScaledBitmap(wide, 30, 60, BitmapUtil.ScalingMode.Fill);
		assertEquals(Color.RED, stretched.getPixel(29, 59));

		// PNG is lossless, so the decoded image keeps the 50-pixel width and the exact red.
		byte[] png = BitmapUtil.bitmapToByteArray(fit, Bitmap.CompressFormat.PNG, 100);
		Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(50, decoded.getWidth());
		assertEquals(Color.RED, decoded.getPixel(10, 10));
	}
}
