/*
 * Converts bitmaps to compressed bytes and makes resized copies. Resizing goes through a builder:
 * scaledBitmapGenerator captures source, target size and mode, and bitmapConfig and paint can be
 * chained before calling generate. generate works out the output size and destination rectangle
 * for the mode, then draws the source onto a Canvas backed by the output bitmap.
 * createScaledBitmap is a one-call shortcut that defaults to ARGB_8888.
 */
package com.velvanor.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
	/**
	 * Returns null when Bitmap.compress reports failure; quality runs 0 to 100 and lossless
	 * formats such as PNG ignore it.
	 */
	static public byte[] bitmapToByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!bitmap.compress(format, quality, out)) {
			return null;
		} else {
			return out.toByteArray();
		}
	}
	
	/**
	 * Fill stretches to the exact size, AspectFill covers the target keeping the aspect ratio and
	 * crops the overflow, and AspectFit keeps the ratio inside the target, so one side may come
	 * out smaller.
	 */
	static public enum ScalingMode {
		Fill,
		AspectFill,
		AspectFit,
	}
	
	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, ScalingMode scalingMode) {
		return createScaledBitmap(bitmap, width, height, scalingMode, Bitmap.Config.ARGB_8888);
	}
	
	public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, ScalingMode scalingMode, Bitmap.Config bitmapConfig) {
		return scaledBitmapGenerator(bitmap, width, height, scalingMode).bitmapConfig(bitmapConfig).generate();		
	}

	public interface ScaledBitmapGenerator {
		ScaledBitmapGenerator bitmapConfig(Bitmap.Config bitmapConfig);
		ScaledBitmapGenerator paint(Paint paint);
		Bitmap generate();
		/**
		 * Draws into the given bitmap instead of allocating a new one.
		 */
		Bitmap generate(Bitmap targetBitmap);
	}

	public static ScaledBitmapGenerator scaledBitmapGenerator(Bitmap bitmap, int width, int height, ScalingMode scalingMode) {
		return new ScaledBitmapGeneratorImpl(bitmap, width, height, scalingMode);
	}
	
	static class ScaledBitmapGeneratorImpl implements ScaledBitmapGenerator {
		private Bitmap inputBitmap;
		/**
		 * The exact output size for Fill and AspectFill, but only a bounding box for AspectFit.
		 */
		private int maxWidth, maxHeight;
		private ScalingMode scalingMode; 
		private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		private Paint paint;
		
		private ScaledBitmapGeneratorImpl() {
		}
		
		public ScaledBitmapGeneratorImpl(Bitmap inputBitmap,
				int maxWidth, int maxHeight,
				ScalingMode scalingMode) {
			this.inputBitmap = inputBitmap;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.scalingMode = scalingMode;
		}
		
		public ScaledBitmapGenerator bitmapConfig(Bitmap.Config bitmapConfig) {
			this.bitmapConfig = bitmapConfig;
			return this;
		}

		public ScaledBitmapGenerator paint(Paint paint) {
			this.paint = paint;
			return this;
		}

		public Bitmap generate() {
			return generate(null);
		}
		
		/**
		 * When outputBitmap is passed, the computed width and height are not used for allocation;
		 * in Fill and AspectFit the image is stretched over that bitmap's whole canvas.
		 */
		public Bitmap generate(Bitmap outputBitmap) {
			int width, height;
			RectF dstRect = null;
			boolean isImageRect;
			switch (scalingMode) {
			case Fill:
				width = maxWidth;
				height = maxHeight;
				isImageRect = true;
				break;
			case AspectFit:
				{
					int inWidth = inputBitmap.getWidth();
					int inHeight = inputBitmap.getHeight();
					// Example: 400x200 into 100x100 gives scale min(0.25, 0.5) = 0.25, so output
					// 100x50; the int cast truncates fractions.
					float scale = Math.min((float)maxWidth / inWidth, (float)maxHeight / inHeight);
					width = (int)(inWidth * scale);
					height = (int)(inHeight * scale);
					isImageRect = true;
					break;
				}
			case AspectFill:
				{
					int inWidth = inputBitmap.getWidth();
					int inHeight = inputBitmap.getHeight();
					width = maxWidth;
					height = maxHeight;
					// pick longer ones
					float scale = Math.max((float)width / inWidth, (float)height / inHeight);
					dstRect = new RectF(0, 0, inWidth * scale, inHeight * scale);
					dstRect.offset((width - dstRect.width()) / 2, (height - dstRect.height()) / 2);
					isImageRect = false;
					break;
				}
			default:
				// Any mode not handled above yields null without drawing.
				return null;
			}

			if (outputBitmap == null) {
				outputBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			}
			
			Canvas canvas = new Canvas(outputBitmap);
			RectF drawFrame = isImageRect
					? new RectF(0, 0, canvas.getWidth(), canvas.getHeight())
					: dstRect;
					// A null source rectangle draws the whole input bitmap; a null paint uses
					// default drawing.
					canvas.drawBitmap(inputBitmap, null, drawFrame, paint);

			return outputBitmap;
		}
	}
}
