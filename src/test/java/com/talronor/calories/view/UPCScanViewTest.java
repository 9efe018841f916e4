/*
 * Paints a UPC-A barcode into a preview frame for a UPCScanView and checks that the decoded string
 * reaches the registered UpcFoundHandler. startWithCodeFrame registers the handler and calls
 * surfaceCreated and surfaceChanged by hand so that scanView.camera is ready. It then builds a
 * frame the size of the camera's preview with the barcode in the luminance plane. The tests push
 * focus and frame callbacks through Robolectric's ShadowCamera. One view is built around a
 * UPCViewFinderView laid out at 300 by 240, the other through the AttributeSet constructor that
 * layout inflation uses.
 */
package com.talronor.calories.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 12: a UPC-A code in a preview frame, inside the viewfinder frame, reaches the handler.
 * A view inflated from a layout has no viewfinder and scans the whole frame.
 */
@RunWith(RobolectricTestRunner.class)
public class UPCScanViewTest {

	@Test
	public void upcInPreviewFrameIsHandedToHandler() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UPCViewFinderView finder = new UPCViewFinderView(activity);
		// The finder gets its measured size and layout before the scan view is built with it.
		finder.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY));
		finder.layout(0, 0, 300, 240);

		UPCScanView scanView = new UPCScanView(activity, finder);
		List<String> found = new ArrayList<String>();
		byte[] frame = startWithCodeFrame(scanView, found);

		ShadowCamera camera = shadowOf(scanView.camera);
		// The camera offers auto focus: frames count only once it reports focus.
		camera.invokePreviewCallback(frame);
		assertEquals(0, found.size());
		camera.invokeAutoFocusCallback(true, scanView.camera);
		camera.invokePreviewCallback(frame);

		// Exactly one result arrives, and the preview has stopped once a code is found.
		assertEquals(1, found.size());
		assertEquals("036000291452", found.get(0));
		assertEquals(false, camera.isPreviewing());
	}

	@Test
	public void aViewFromALayoutScansTheWholeFrame() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null AttributeSet gives no finder, and the code in the middle of the frame is still
		// found.
		UPCScanView scanView = new UPCScanView(activity, (AttributeSet) null);
		List<String> found = new ArrayList<String>();
		byte[] frame = startWithCodeFrame(scanView, found);
		ShadowCamera camera = shadowOf(scanView.camera);
		camera.invokeAutoFocusCallback(true, scanView.camera);
		camera.invokePreviewCallback(frame);
		assertEquals(Arrays.asList("036000291452"), found);
	}

	/** Starts the preview and returns a frame with a UPC-A code in its middle. */
	private static byte[] startWithCodeFrame(UPCScanView scanView, final List<String> found) throws Exception {
		scanView.setUpcFoundHandler(new UPCScanView.UpcFoundHandler() {
			public void upcFound(String upcString) {
				found.add(upcString);
			}
		});
		SurfaceHolder holder = scanView.getHolder();
		scanView.surfaceCreated(holder);
		scanView.surfaceChanged(holder, PixelFormat.RGBA_8888, 300, 240);

		// The frame follows the camera's preview size, not the 300 by 240 surface.
		Camera.Size size = scanView.camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// A YUV 4:2:0 frame holds w × h luma bytes followed by w × h / 2 chroma bytes; only the
		// luma part is filled white.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, 0, w * h, (byte) 255);
		// The writer is asked for a 226 by 80 pixel code; the code's own width and height are used
		// below.
		BitMatrix code = new UPCAWriter().encode("036000291452", BarcodeFormat.UPC_A, 2 * 113, 80);
		// Centres the code, with integer division rounding the offsets down.
		int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
		// Each set module darkens one luma byte to 0 at row top + y and column left + x, that is
		// index (top + y) × w + left + x.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(top + y) * w + left + x] = 0;
		return frame;
	}
}
