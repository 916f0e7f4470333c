/*
 * Holds a library compound as per-cluster peak arrays plus a movable shift per cluster. Positions,
 * heights and widths are indexed [cluster][peak], and windows and shifts by cluster. The getters
 * combine these with the current concentration and shifts.
 */
package bratenia.ccma.core.model.compounds;

import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.units.Concentration;

/**
 * A library compound given as lists of peaks (position, height per mmol/L, width) per cluster.
 */
public class PeakListCompound extends SpectralCompound {
	private final double[][] positions;
	private final double[][] heights;
	private final double[][] widths;
	private final double[] windows;
	private final double[] shifts;

	public PeakListCompound(CompoundKey key, Concentration defaultConcentration, double molarMass,
			double[][] positions, double[][] heights, double[][] widths, double[] windows) {
		super(key, defaultConcentration, molarMass);
		this.positions = positions;
		this.heights = heights;
		this.widths = widths;
		this.windows = windows;
		// Shifts start at zero, so each cluster begins at its library place.
		this.shifts = new double[positions.length];
	}

	@Override
	public int getElementCount() {
		return positions.length;
	}

	@Override
	public int getPeakCount(int element) {
		return positions[element].length;
	}

	@Override
	public double getPeakPosition(int element, int peak) {
		// E.g. a peak listed at 3.02 ppm in a cluster shifted by 0.01 is reported at 3.03.
		return positions[element][peak] + shifts[element];
	}

	@Override
	public double getPeakHeight(int element, int peak) {
		// Scales the per-mmol/L height, e.g. 0.5 at 2 mmol/L gives 1.0.
		return heights[element][peak] * getConcentration().getValue();
	}

	@Override
	public double getPeakWidth(int element, int peak) {
		return widths[element][peak];
	}

	@Override
	public double getWindow(int element) {
		return windows[element];
	}

	@Override
	public double getShift(int element) {
		return shifts[element];
	}

	@Override
	public void setShift(int element, double shift) {
		shifts[element] = shift;
	}

	@Override
	public PeakListCompound copy() {
		// The copy shares the library arrays, which this class never writes, but gets its own
		// shifts array, so moving its clusters leaves this compound unchanged.
		PeakListCompound copy = new PeakListCompound(getKey(), getDefaultConcentration(), getMolarMass(), positions,
				heights, widths, windows);
		System.arraycopy(shifts, 0, copy.shifts, 0, shifts.length);
		copy.setConcentration(getConcentration());
		return copy;
	}
}
