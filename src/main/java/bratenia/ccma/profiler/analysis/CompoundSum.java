package bratenia.ccma.profiler.analysis;

import bratenia.ccma.core.compute.spectra.peaks.Fitter;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.PeakKey;
import bratenia.ccma.core.model.profile.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The sum of compound curves, at their concentrations, on the points of a profile.
 */
public class CompoundSum {
	private final Profile profile;
	private final boolean shifted;
	private final double[] values;

	/** @param shifted draw the clusters where their shifts put them */
	public CompoundSum(Profile profile, boolean shifted) {
		this.profile = profile;
		this.shifted = shifted;
		this.values = new double[profile.getPointCount()];
	}

	public void add(Compound compound) {
		Set<PeakKey> keys = new HashSet<>();
		compound.forEachElement(e -> compound.forEachPeak(e, p -> keys.add(new PeakKey(e, p))));
		new Fitter(compound, profile, keys, shifted).apply(true, new double[][] { values });
	}

	public void addAll(Collection<? extends Compound> compounds) {
		compounds.forEach(this::add);
	}

	public double[] getValues() {
		return values;
	}
}
