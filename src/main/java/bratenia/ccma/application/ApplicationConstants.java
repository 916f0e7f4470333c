package bratenia.ccma.application;

import bratenia.utils.ranges.Interval;

/**
 * Fixed values of the profiler.
 */
public final class ApplicationConstants {
	/** The region fitted by default, in ppm. */
	public static final Interval DEFAULT_REGION = new Interval(0.5, 10.0);

	/** The water line's chemical shift span, in ppm. */
	public static final Interval WATER_REGION_PPM = new Interval(4.65, 4.95);

	/** The distorted span just left of the water line, in ppm. */
	public static final Interval LEFT_BACKWARD_REGION_PPM = new Interval(4.95, 5.1);

	private ApplicationConstants() {
	}
}
