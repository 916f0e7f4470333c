package bratenia.ccma.core.util;

import bratenia.utils.ranges.Interval;

/**
 * The regions that Lorentzian lines occupy.
 */
public final class PeakRegions {
	private PeakRegions() {
	}

	/**
	 * The interval around a line at center, of half width at half height width (both in points),
	 * that holds that fraction (below 1) of its area.
	 */
	public static Interval getRegion(double center, double width, double fraction) {
		double half = width * Math.tan(fraction * Math.PI / 2);
		return new Interval(center - half, center + half);
	}
}
