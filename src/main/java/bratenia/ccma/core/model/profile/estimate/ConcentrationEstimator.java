package bratenia.ccma.core.model.profile.estimate;

import bratenia.ccma.core.compute.spectra.peaks.Fitter;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.PeakKey;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.Concentration;

import java.util.HashSet;
import java.util.Set;

/**
 * A quick upper estimate of a compound's concentration in a profile: the smallest ratio, over its
 * peaks, of the profile's intensity at the peak to the compound's own height there.
 */
public final class ConcentrationEstimator {
	private ConcentrationEstimator() {
	}

	public static Concentration estimate(Profile profile, Compound compound) {
		Concentration saved = compound.getConcentration();
		compound.setConcentration(compound.getDefaultConcentration());
		Set<PeakKey> keys = new HashSet<>();
		compound.forEachElement(e -> compound.forEachPeak(e, p -> keys.add(new PeakKey(e, p))));
		double[] curve = new Fitter(compound, profile, keys, true).curve(profile.getPointCount());
		double ratio = Double.MAX_VALUE;
		for (PeakKey key : keys) {
			int i = (int) Math.round(profile.toIndex(compound.getPeakPosition(key.elementIndex(), key.peakIndex())));
			if (i >= 0 && i < curve.length && curve[i] > 0) {
				ratio = Math.min(ratio, Math.max(0, profile.getData()[i]) / curve[i]);
			}
		}
		compound.setConcentration(saved);
		return Concentration.of(ratio == Double.MAX_VALUE ? 0 : ratio * compound.getDefaultConcentration().getValue());
	}
}
