package bratenia.ccma.core.compute.spectra.peaks;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.PeakKey;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.RangeUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Draws chosen peaks of a compound, at its concentration, on a profile, and fits them to it.
 */
public class Fitter extends PeakFitter {
	private final Profile profile;

	/**
	 * @param shifted draw the clusters where their shifts put them, else at their library place
	 */
	public Fitter(Compound compound, Profile profile, Set<PeakKey> peaks, boolean shifted) {
		super(peaksOf(compound, profile, peaks, shifted));
		this.profile = profile;
	}

	private static Peak[] peaksOf(Compound compound, Profile profile, Set<PeakKey> keys, boolean shifted) {
		List<Peak> peaks = new ArrayList<>();
		for (PeakKey key : keys) {
			int e = key.elementIndex();
			int p = key.peakIndex();
			double ppm = compound.getPeakPosition(e, p) - (shifted ? 0 : compound.getShift(e));
			peaks.add(Peak.create(compound.getPeakHeight(e, p) * profile.getHeightScale(),
					profile.convert(RangeUnit.PPM, RangeUnit.PTS, ppm),
					compound.getPeakWidth(e, p) * profile.getWidthScale()));
		}
		return peaks.toArray(new Peak[0]);
	}

	/**
	 * Fits the peaks to the profile over the points between from and to, moving them by whole
	 * points within that span and scaling them (scale at least 0). params gets the best scale and
	 * shift in points, ssr the sums of squared residuals at that fit and with the peaks unmoved.
	 */
	public void fit(double from, double to, double[] ssr, double[] params) {
		double[] data = profile.getData();
		int first = Math.max(0, (int) Math.floor(Math.min(from, to)));
		int last = Math.min(data.length - 1, (int) Math.ceil(Math.max(from, to)));
		int reach = (last - first) / 2;
		double[] curve = curve(data.length);
		double best = Double.MAX_VALUE;
		params[0] = 0;
		params[1] = 0;
		for (int shift = 0; shift <= reach; shift = shift > 0 ? -shift : 1 - shift) {
			double dot = 0;
			double norm = 0;
			for (int i = first; i <= last; i++) {
				double c = (i - shift >= 0 && i - shift < curve.length) ? curve[i - shift] : 0;
				dot += data[i] * c;
				norm += c * c;
			}
			double scale = norm > 0 ? Math.max(0, dot / norm) : 0;
			double residual = 0;
			for (int i = first; i <= last; i++) {
				double c = (i - shift >= 0 && i - shift < curve.length) ? curve[i - shift] : 0;
				residual += (data[i] - scale * c) * (data[i] - scale * c);
			}
			if (shift == 0) {
				ssr[1] = residual;
			}
			if (scale > 0 && residual < best) {
				best = residual;
				params[0] = scale;
				params[1] = shift;
			}
		}
		ssr[0] = best == Double.MAX_VALUE ? ssr[1] : best;
	}
}
