/*
 * Draws the default close button, a white X inside a white ring on a black disc, into a square
 * ARGB bitmap. Drawing uses a fixed 40-unit logical space that the canvas scales to the requested
 * pixel size, so the proportions are the same at any size.
 */
package com.velvanor.android.interstitialad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

class CloseButtonImage {
    static Bitmap create(Context context) {
	return new Builder().createBitmap(context, Builder.SIZE_DEFAULT);
    }
    static Bitmap create(Context context, int size) {
	return new Builder().createBitmap(context, size);
    }

    static class Builder {
	/**
	 * Size in dips; at density 2.0 it becomes a 160 px bitmap.
	 */
	static final int SIZE_DEFAULT = 80;
	private float logicalSize = 40;
	private Canvas canvas;
	private float scale;
	private Paint basePaint;
	private RectF canvasRect;

	private Bitmap createBitmap(Context context, int size) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
	    Bitmap bitmap = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
	    bitmap.setDensity(metrics.densityDpi);
	    canvas = new Canvas(bitmap);
	    // Maps the 40-unit space onto the bitmap, e.g. 160 px / 40 gives a scale of 4.
	    canvas.scale(scale = size / logicalSize, scale);
	    canvasRect = new RectF(0, 0, logicalSize, logicalSize);
	    basePaint = new Paint();
	    basePaint.setAntiAlias(true);

	    clearCanvas();
	    paintBlackCircle();
	    strokeWhiteCircle();
	    drawX();

	    return bitmap;
	}

	/**
	 * Works on a copy, so canvasRect itself is never changed.
	 */
	private RectF insetRect(RectF rect, float inset) {
	    return insetRect(rect, inset, inset);
	}

	private RectF insetRect(RectF rect, float insetX, float insetY) {
	    RectF result = new RectF(rect);
	    result.inset(insetX, insetY);
	    return result;
	}

	private void clearCanvas() {
	    Paint paint = new Paint(basePaint);
	    paint.setColor(0x00000000);
	    paint.setStyle(Paint.Style.FILL);
	    canvas.drawRect(canvasRect, paint);
	}

	private void paintBlackCircle() {
	    Paint paint = new Paint(basePaint);
	    paint.setColor(0xff000000);
	    paint.setStyle(Paint.Style.FILL);
	    canvas.drawOval(insetRect(canvasRect, 0.5f), paint);
	}

	private void strokeWhiteCircle() {
	    Paint paint = new Paint(basePaint);
	    paint.setColor(0xffffffff);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(2.4f);
	    // The ring is inset by 3 units, with the 2.4-unit stroke centered on that outline.
	    canvas.drawOval(insetRect(canvasRect, 3), paint);
	}

	private void drawX() {
	    Paint paint = new Paint(basePaint);
	    paint.setColor(0xffffffff);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(6);
	    // Each stroke of the X runs from 12 to 28 units on both axes, inside the ring.
	    RectF rect = insetRect(canvasRect, 12);
	    Path path = new Path();
	    path.moveTo(rect.left, rect.top);
	    path.lineTo(rect.right, rect.bottom);
	    path.moveTo(rect.right, rect.top);
	    path.lineTo(rect.left, rect.bottom);
		canvas.drawPath(path, paint);
	}
    }
}
