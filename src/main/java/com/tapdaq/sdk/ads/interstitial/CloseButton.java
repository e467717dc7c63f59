/*
 * Draws a round close control: a white filled circle filling a size-by-size square, with a black
 * cross whose arms stop inset pixels from each edge. The cross position and the stroke width both
 * derive from size, so the one constructor argument scales the whole glyph.
 */
package com.tapdaq.sdk.ads.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
class CloseButton extends ImageView {

	private final Paint strokePaint;
	private final Paint fillPaint;
	private final float size;
	private final RectF bounds;
	private final float inset;

	public CloseButton(Context context, float size) {
		super(context);

		this.size = size;
		bounds = new RectF(0,0,size,size);
		// Example: size 58 gives inset 20, so the cross runs from 20 to 38 on both axes, with a
		// stroke about 5.4 pixels wide.
		inset = size / 2.9f;

		strokePaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(inset / 3.7f);

		fillPaint = new Paint();
		fillPaint.setColor(Color.WHITE);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);

		// The circle is filled first so that both cross strokes are drawn on top of it.
		canvas.drawOval(bounds, fillPaint);

		// Draw line from top left to bottom right
		canvas.drawLine(inset, inset, size - inset, size - inset, strokePaint);

		// Draw line from top right to bottom left
		canvas.drawLine(size - inset, inset, inset, size - inset, strokePaint);
	}
}
