/*
 * Camera preview view that reads UPC and EAN barcodes from live preview frames using ZXing. init
 * adds a decoder to the base setup. setPreviewCallback installs a per-frame callback that waits
 * for the camera to report focus, crops the middle of the frame to the viewfinder area, binarizes
 * the crop and tries to decode it. The first decoded text goes to the handler and previewing
 * stops; otherwise the next frame tries again. setUpcFoundHandler must be called before a code can
 * be found, because the callback calls the handler without checking it.
 */
package com.talronor.calories.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.android.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatUPCEANReader;

public class UPCScanView extends CameraSurfaceView {
	public interface UpcFoundHandler {
		public void upcFound(String upcString);
	}
	
	private UPCViewFinderView upcViewFinderView;
	private Reader reader;
	private UpcFoundHandler upcFoundHandler;

	/**
	 * Widens the decoded area to 1.1 times the viewfinder's share of the preview in each
	 * direction.
	 */
	public final double OVER_SCAN = 1.1;
	
	public UPCScanView() {
		super();
		Log.d("scan", "UPCScanView()");
	}
	
	public UPCScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("scan", "UPCScanView(Context context, AttributeSet attrs)");
	}	
	
	public UPCScanView (Context context, UPCViewFinderView upcViewFinderView ) {
		super(context);
		this.upcViewFinderView = upcViewFinderView;
		Log.d("scan", "UPCScanView(Context context");
	}
	
	@Override
	protected void init() {
		super.init();
		// With null hints the reader uses its default set of UPC/EAN formats.
		reader = new MultiFormatUPCEANReader(null);
	}

	@Override protected void setPreviewCallback() {
		Log.d("scan", "setPreviewCallback()");
		if ( camera == null )
			return;
		
		camera.setPreviewCallback(new Camera.PreviewCallback() {

			@Override public void onPreviewFrame(byte[] data, Camera camera) {
				// Frames that arrive before focus are skipped, not decoded.
				if ( isCameraFocused() ) {
					Log.d("scan", "start scanning preview");
					// Only the (Context, UPCViewFinderView) constructor sets upcViewFinderView;
					// without one the whole frame is decoded.
					int width = upcViewFinderView == null ? previewSize.width : (int) (OVER_SCAN * upcViewFinderView.getFrameWidthFraction() * previewSize.width);
					// The viewfinder's share of its own view is applied to the preview size, and
					// the crop is centered. Example: a fraction of 0.5 on a 640x480 preview gives
					// a 352x264 crop at left 144, top 108.
					int height = upcViewFinderView == null ? previewSize.height : (int) (OVER_SCAN * upcViewFinderView.getFrameHeightFraction() * previewSize.height);
		          
					int left = (previewSize.width - width) / 2;
					int top = (previewSize.height -height) / 2;
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, left, top, width, height);
					// HybridBinarizer thresholds the luminance locally, turning the crop into the
					// black-and-white bitmap the reader scans.
					Binarizer binarizer = new HybridBinarizer(source);
					BinaryBitmap bitMap = new BinaryBitmap(binarizer);
					try {
						Result scanResult = reader.decode(bitMap);
						String resultText = scanResult.getText();
						if ( resultText != null ) {
							Log.d("scan", "found upc: " + resultText);
							upcFoundHandler.upcFound(resultText);
							// Stopping after the first result keeps the handler from firing again
							// for the same code.
							stopPreviewing();
						} else
							Log.d("scan", "no upc text found");
					} catch (NotFoundException e) {
						// A frame with no code, or with a misread one, is only logged, and the
						// next frame is tried.
						Log.d("scan", "no upc found");
					} catch (ChecksumException e) {
						Log.d("scan", "checksum exception");
					} catch (FormatException e) {
						Log.d("scan", "format exception");
					}
					
					Log.d("scan", "finished scanning preview");
				} else {
					Log.d("scan", "not focused");
				}

				// After each frame, decoded or not, autofocus is requested again while the camera
				// supports it and previewing is still on.
				if (hasAutoFocus && previewing) {
					requestAutoFocusCallback();
				}
			}
        });
	}
	
	public void setUpcFoundHandler(UpcFoundHandler upcFoundHandler) {
		this.upcFoundHandler = upcFoundHandler;
	}
}
