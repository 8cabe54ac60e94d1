/*
 * Callers run initCanvas, then one of the initPaint variants before drawText and initPaintImage
 * before drawImage, and draw in pixel coordinates. The paint chosen last applies to all later text
 * until another init call. Each draw raises length, the lowest pixel touched, and getCanvasImage
 * crops the canvas to that depth for printing.
 */
package com.quariro.amany.target.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws a receipt on a white bitmap that BluetoothPrinter prints as an image.
 * x and y are pixels; text y is the baseline. The canvas is five times as tall as it is wide
 * (2880 px for the 576 px paper), more than any receipt draws before it is flushed, and
 * getCanvasImage returns only the part down to the lowest thing drawn, so no blank paper is fed.
 */
public class PrintGraphics {
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Paint paintImage;
    private int width;
    /**
     * Lowest y drawn so far, in pixels; initCanvas resets it to 0, and after that it only ever
     * grows.
     */
    private float length;

    public void initCanvas(int width) {
        this.width = width;
        // ARGB_8888 at 576 by 2880 takes 576 × 2880 × 4 = 6,635,520 bytes, about 6.6 MB.
        bitmap = Bitmap.createBitmap(width, width * 5, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // New bitmaps start transparent; the white fill makes every undrawn area white.
        canvas.drawColor(Color.WHITE);
        length = 0;
    }

    // Body text: values and labels.
    public void initPaint() {
        paint = textPaint(24, Typeface.DEFAULT);
    }

    // Receipt header under the logo.
    public void initPaint2() {
        paint = textPaint(28, Typeface.DEFAULT_BOLD);
    }

    // Customer or service name lines.
    public void initPaint3() {
        paint = textPaint(24, Typeface.DEFAULT_BOLD);
    }

    // Charge card code.
    public void initPaint4() {
        paint = textPaint(34, Typeface.DEFAULT_BOLD);
    }

    public void initPaintImage() {
        paintImage = new Paint();
    }

    private Paint textPaint(float size, Typeface typeface) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(size);
        p.setTypeface(typeface);
        return p;
    }

    public void drawText(float x, float y, String text) {
        canvas.drawText(text, x, y, paint);
        // Text reaches below its baseline by the descent, so that depth is recorded: a baseline of
        // 100 with a descent of 6 gives 106.
        length = Math.max(length, y + paint.descent());
    }

    public void drawImage(float x, float y, Context context, int resId) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), resId);
        // A resource that cannot be decoded is skipped and leaves length unchanged.
        if (image == null)
            return;
        canvas.drawBitmap(image, x, y, paintImage);
        // Images are placed by their top-left corner, so their bottom edge is y plus the image
        // height.
        length = Math.max(length, y + image.getHeight());
    }

    public int getWidth() {
        return width;
    }

    public Bitmap getCanvasImage() {
        // Rounds length up to whole rows, with at least 1 so createBitmap gets a valid height and
        // at most the canvas height: a length of 812.3 gives 813, and a blank canvas gives 1.
        int height = Math.min(bitmap.getHeight(), Math.max(1, (int) Math.ceil(length)));
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }
}
