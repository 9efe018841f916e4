/*
 * Computes a centered scan rectangle from the view's size, paints its outline, and reports what
 * share of the view the rectangle covers so the scanner can crop preview frames to the same area.
 * The rectangle is worked out on the first draw or query and kept from then on.
 */
package com.talronor.calories.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws the red viewfinder rectangle that marks the area scanned for UPC codes.
 */
public class UPCViewFinderView extends View {
	/**
	 * Pixel bounds for the frame; the target is half the view in each direction, clamped to these
	 * bounds.
	 */
	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 120;

	private static final int MAX_FRAME_WIDTH = 480;
	private static final int MAX_FRAME_HEIGHT = 360;
	
	private static final double TARGET_FRAME_WIDTH_FRACTION = 0.5;
	private static final double TARGET_FRAME_HEIGHT_FRACTION = 0.5;
 
	private Paint paint;	
	private Rect frame;
	private int frameColor;
	
	public UPCViewFinderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}
	
	public UPCViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	
	public UPCViewFinderView(Context context) {
		super(context);

		init();
	}
	
	private void init() {
		paint = new Paint();
		// A null frame makes the next computeFrame call build it.
		frame = null;
		frameColor = Color.RED;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		computeFrame();
		
		paint.setColor(frameColor);
		// Four 2-pixel bands form the top, left, right and bottom edges of the frame.
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
	}
	
	private void computeFrame() {
		// The frame is computed once and cached, so later size changes don't move it.
		if ( frame != null )
			return;
		
		// Example: a 1080x1920 view asks for 540x960, which is clamped to 480x360 and placed at
		// left 300, top 780; a 400x200 view asks for 200x100, which is raised to 240x120.
		int targetWidth = (int) (getWidth() * TARGET_FRAME_WIDTH_FRACTION);
		
		if (targetWidth < MIN_FRAME_WIDTH) {
			targetWidth = MIN_FRAME_WIDTH;
		} else if (targetWidth > MAX_FRAME_WIDTH) {
			targetWidth = MAX_FRAME_WIDTH;
		}
	
		int targetHeight = (int) (getHeight() * TARGET_FRAME_HEIGHT_FRACTION);
		
		if (targetHeight < MIN_FRAME_HEIGHT) {
			targetHeight = MIN_FRAME_HEIGHT;
		} else if (targetHeight > MAX_FRAME_HEIGHT) {
			targetHeight = MAX_FRAME_HEIGHT;
		}
	
		int leftOffset = (getWidth() - targetWidth) / 2;
		int topOffset = (getHeight() - targetHeight) / 2;
		
		frame = new Rect(leftOffset, topOffset, leftOffset + targetWidth, topOffset + targetHeight);
		Log.v("scan", "Calculated framing rect: " + frame);		
	}
	
	public Rect getFrame() {
		computeFrame();
		return frame;
	}
	
	public float getFrameWidthFraction() {
		computeFrame();
		// Share of the view's width, such as 480/1080 ≈ 0.44 for the example above; UPCScanView
		// multiplies the preview width by this.
		return ((float) frame.width()) / getWidth();
	}

	public float getFrameHeightFraction() {
		computeFrame();
		return ((float) frame.height()) / getHeight();
	}
}
