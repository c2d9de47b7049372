/*
 * Draws a fixed scan frame over the preview, working out its position from the view size on every
 * draw; drawViewfinder only requests a redraw.
 */
package com.belroren.spacepar.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a dimmed mask around the scan frame, the frame's border and a
 * red line across its middle.
 */
public final class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int frameWidth = width * 3 / 4;
		// The frame is three quarters of the view width wide and two thirds of that high, capped
		// at three quarters of the height. For a 1080x1920 view this gives 810 wide and min(540,
		// 1440) = 540 high, placed at left 135, top 690.
		int frameHeight = Math.min(frameWidth * 2 / 3, height * 3 / 4);
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 2;
		int right = left + frameWidth;
		int bottom = top + frameHeight;

		paint.setStyle(Paint.Style.FILL);
		// Translucent black is drawn over four bands around the frame, so the frame itself stays
		// undimmed.
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(Color.RED);
		canvas.drawLine(left + 4, (top + bottom) / 2f, right - 4, (top + bottom) / 2f, paint);
	}

	/** Redraws the scan frame (a new scan starts). */
	public void drawViewfinder() {
		invalidate();
	}
}
