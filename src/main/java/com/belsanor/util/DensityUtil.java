package com.belsanor.util;

import com.belsanor.UserDeviceContext;

public final class DensityUtil {

	/**
	 * Converts a physical pixel-based measurement into density-independent pixels.
	 *
	 * @param  pxSize 	The size of the pixel-based measurement to convert.
	 * @return          The dip-based measurement.
	 */
	public static final int pixelToDip(int pxSize) {
		// The +0.5f rounds non-negative results to nearest: 100px at scale 1.5 gives 66.67 + 0.5,
		// which truncates to 67. Negative sizes truncate toward zero, and a scale of 0 yields
		// Integer.MAX_VALUE.
		return (int) (((float) pxSize / UserDeviceContext.SCREEN_DENSITY_SCALEFACTOR) + 0.5f);
	}

	/**
	 * Converts a density-independent pixel-based measurement into physical pixels.
	 *
	 * @param  dpSize   The size of the dip-based measurement to convert.
	 * @return          The pixel-based measurement.
	 */
	public static final int dipToPixel(int dpSize) {
		// For example, 33dp at scale 1.5 gives 49.5 + 0.5, which becomes 50.
		return (int) (((float) dpSize * UserDeviceContext.SCREEN_DENSITY_SCALEFACTOR) + 0.5f);
	}
}
