package bratenia.ccma.profiler.analysis;

import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;

/**
 * The lines drawn over a profile: the sum of its fitted compounds and the subtraction line, the
 * spectrum less that sum.
 */
public class SumLines {
	private CompoundSum rawSum;
	private CompoundSum subtraction;

	/** Recomputes both lines; with no profile they are empty. */
	public synchronized void compute(Profile profile, FitResults fit) {
		if (profile == null || fit == null) {
			rawSum = null;
			subtraction = null;
			return;
		}
		rawSum = new CompoundSum(profile, true);
		rawSum.addAll(fit.getCompounds());
		subtraction = new CompoundSum(profile, true);
		double[] values = subtraction.getValues();
		for (int i = 0; i < values.length; i++) {
			values[i] = profile.getData()[i] - rawSum.getValues()[i];
		}
	}

	/** The sum of the fit's compounds. */
	public synchronized CompoundSum getRawSum() {
		return rawSum;
	}

	/** The subtraction line. */
	public synchronized CompoundSum getSpectrum() {
		return subtraction;
	}
}
