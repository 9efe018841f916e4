package com.google.zxing.client.android;

import com.google.zxing.LuminanceSource;

/**
 * Stand-in for the luminance source of zxing's Android client, which no registry serves: the
 * luminance of a crop of a camera preview frame, handed on to zxing core's own (final)
 * PlanarYUVLuminanceSource.
 */
public class PlanarYUVLuminanceSource extends LuminanceSource {

	private final com.google.zxing.PlanarYUVLuminanceSource source;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top,
			int width, int height) {
		this(new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top,
				width, height, false));
	}

	private PlanarYUVLuminanceSource(com.google.zxing.PlanarYUVLuminanceSource source) {
		super(source.getWidth(), source.getHeight());
		this.source = source;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
