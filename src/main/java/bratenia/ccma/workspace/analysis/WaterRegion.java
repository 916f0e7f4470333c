package bratenia.ccma.workspace.analysis;

import bratenia.ccma.application.ApplicationConstants;
import bratenia.ccma.core.model.spectra.Spectrum;
import bratenia.ccma.core.units.RangeUnit;
import bratenia.utils.ranges.Interval;

/**
 * Where the water line lies on a spectrum.
 */
public final class WaterRegion {
	private WaterRegion() {
	}

	/** The water region in points when inPoints is true, else in ppm. */
	public static Interval find(Spectrum spectrum, boolean inPoints) {
		Interval ppm = ApplicationConstants.WATER_REGION_PPM;
		if (!inPoints) {
			return ppm;
		}
		return new Interval(spectrum.convert(RangeUnit.PPM, RangeUnit.PTS, ppm.getLower()),
				spectrum.convert(RangeUnit.PPM, RangeUnit.PTS, ppm.getUpper()));
	}
}
