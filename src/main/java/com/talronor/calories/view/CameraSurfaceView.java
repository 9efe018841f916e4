/*
 * Shows a live camera preview on a surface and tunes the camera for close-range scanning. The
 * surface callbacks drive the lifecycle. surfaceCreated opens the camera and attaches the surface;
 * surfaceChanged picks the focus mode, preview size and scene mode, then starts the preview and
 * requests autofocus; surfaceDestroyed stops and releases the camera. Subclasses can hook
 * setPreviewCallback and query isCameraFocused, and the previewing flag keeps start and stop from
 * running twice.
 */
package com.talronor.calories.view;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder;
	protected Camera camera;
	protected Camera.Size previewSize;
	/**
	 * This is captured once in init from the default display, and any preview size larger in
	 * either dimension is rejected.
	 */
	protected Point displaySize;
	protected int displayArea;
	/**
	 * hasAutoFocus is set in surfaceChanged, and autoFocusSuccess stays false until an autofocus
	 * callback reports success.
	 */
	protected boolean hasAutoFocus, autoFocusSuccess;
	protected boolean previewing;

	/**
	 * To load a surfaceview from an xml layout
	 * @param context
	 * @param attrs
	 */
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("scan", "CameraSurfaceView(Context context, AttributeSet attrs)");
		init();
	}

	/**
	 * To create a surfaceview programatically
	 * @param context
	 */
	public CameraSurfaceView(Context context) {
		super(context);
		Log.d("scan", "CameraSurfaceView(Context context)");
		init();
	}

	public CameraSurfaceView() {
		super(null);
		Log.d("scan", "CameraSurfaceView()");
		init();
	}

	protected void init() {
		Log.d("scan", "init");
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		this.displaySize = new Point(display.getWidth(), display.getHeight());
		this.displayArea = displaySize.x * displaySize.y;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("scan", "surfaceCreated(SurfaceHolder holder)");
		// If there is no back-facing camera or setPreviewDisplay fails, the camera is left null,
		// and surfaceChanged then returns without configuring anything.
		camera = Camera.open();
		try {
			Log.d("scan", "camera.setPreviewDisplay(surfaceHolder)");
			camera.setPreviewDisplay(surfaceHolder);
		} catch (Exception exception) {
			Log.d("scan", "camera exception: " + exception.getMessage());
			if (camera != null) camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("scan", "surfaceChanged");
		if (camera == null) {
			return;
		}
		Camera.Parameters p = camera.getParameters();
		String focusModes = p.get("focus-mode-values");
		if (focusModes != null) {
			// The assignment records whether "auto" is listed. Macro is only a fallback and leaves
			// hasAutoFocus false, so no autofocus request is made for it.
			if (hasAutoFocus = focusModes.contains("auto")) {
				p.set("focus-mode", "auto");
			} else if (focusModes.contains("macro")) {
				p.set("focus-mode", "macro");
			}
		}
		Point previewSizePoint = getPreviewSizePoint(p);
		p.setPreviewSize(previewSizePoint.x, previewSizePoint.y);
		previewSize = p.getPreviewSize();
		String sceneModes = p.get("scene-mode-values");
		if (sceneModes != null) {
			// A barcode scene mode wins over document when both are listed.
			if (sceneModes.contains("barcode")) {
				p.set("scene-mode", "barcode");
			} else if (sceneModes.contains("document")) {
				p.set("scene-mode", "document");
			}
		}
		// Parameters are applied before the preview starts, and autofocus is requested only once
		// the preview is running.
		camera.setParameters(p);
		setPreviewCallback();
		startPreviewing();
		if (hasAutoFocus) {
			requestAutoFocusCallback();
		}
	}

	/**
	 * This is an empty hook, called before the preview starts, for subclasses that want preview
	 * frames.
	 */
	protected void setPreviewCallback() {
	}

	protected void requestAutoFocusCallback() {
		Log.d("scan", "requesting autoFocus");
		if (camera != null) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					Log.d("scan", "onAutoFocus(), success: " + success);
					autoFocusSuccess = success;
				}
			});
		}
	}

	public void startPreviewing() {
		if (!previewing && camera != null) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreviewing() {
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("scan", "surfaceDestroyed");
		// The preview is stopped before the preview callback is cleared and the camera is
		// released.
		stopPreviewing();
		if (camera == null) {
			return;
		}
		camera.setPreviewCallback(null);
		Log.d("scan", "camera.stopPreview()");
		camera.release();
		Log.d("scan", "camera.release()");
		camera = null;
	}

	/**
	 * Going through available sizes and find the largest which is less than or
	 * equal to the display size.
	 * @param p
	 */
	private Point getPreviewSizePoint(Camera.Parameters p) {
		Point previewSizePoint = null;
		String sizes = p.get("preview-size-values");
		if (sizes != null && sizes.length() > 0) {
			String[] array = sizes.split(",");
			int area = 0;
			for (String size : array) {
				int x = parseWidth(size);
				int y = parseHeight(size);
				// This keeps the largest-area size that fits inside the display. With an 800x480
				// display and sizes 1280x720,800x480,640x480, the first is too wide and 800x480
				// beats 640x480 on area.
				if (x * y > area && x <= displaySize.x && y <= displaySize.y) {
					previewSizePoint = new Point(x, y);
					area = x * y;
				}
			}
		}
		if (previewSizePoint == null) {
			previewSizePoint = new Point(displaySize.x, displaySize.y);
		}
		// Make sure width and height are multiples of eight
		previewSizePoint.x = (previewSizePoint.x >> 3) << 3;
		previewSizePoint.y = (previewSizePoint.y >> 3) << 3;
		return previewSizePoint;
	}
	
	protected boolean isCameraFocused() {
		// Without autofocus the camera counts as focused; otherwise the result depends on the last
		// callback.
		return !hasAutoFocus || autoFocusSuccess;
	}

	/**
	 * Each entry is split at the 'x', so "640x480" gives width 640 here and height 480 in
	 * parseHeight.
	 */
	private int parseWidth(String string) {
		int x = string.indexOf('x');
		int width = Integer.parseInt(string.substring(0, x));
		return width;
	}
	
	private int parseHeight(String string) {
		int x = string.indexOf('x');
		int height = Integer.parseInt(string.substring(x + 1));
		return height;
	}

}
