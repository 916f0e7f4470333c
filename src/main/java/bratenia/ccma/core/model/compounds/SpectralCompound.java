package bratenia.ccma.core.model.compounds;

import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.units.Concentration;
import bratenia.utils.ranges.Interval;

/**
 * A compound whose clusters occupy regions of the chemical shift axis.
 */
public abstract class SpectralCompound extends Compound {
	/** A cluster's region reaches this many peak widths past its outer peaks. */
	private static final double WIDTHS = 4;

	protected SpectralCompound(CompoundKey key, Concentration defaultConcentration, double molarMass) {
		super(key, defaultConcentration, molarMass);
	}

	/** How far the cluster may be moved from its library position, in ppm. */
	public abstract double getWindow(int element);

	/**
	 * The ppm span of the cluster's peaks at their current position; with its window, the span
	 * its peaks may reach when the cluster moves within its window.
	 */
	public Interval getElementRegion(int element, boolean withWindow) {
		double low = Double.MAX_VALUE;
		double high = -Double.MAX_VALUE;
		for (int p = 0; p < getPeakCount(element); p++) {
			double reach = WIDTHS * getPeakWidth(element, p);
			low = Math.min(low, getPeakPosition(element, p) - reach);
			high = Math.max(high, getPeakPosition(element, p) + reach);
		}
		if (withWindow) {
			double shift = getShift(element);
			low += -shift - getWindow(element);
			high += -shift + getWindow(element);
		}
		return new Interval(low, high);
	}
}
