/*
 * For each compound of the session's fit, this draws the compound's curve alone on the profile. It
 * marks the profile points inside any of the compound's cluster regions and compares curve and
 * data over those points with a mean-centred cosine. The results are shown one line per compound
 * as the name and the factor to three decimals. Nothing happens without both a profile and a fit.
 */
package bratenia.ccma.profiler.core.actions.analysis;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.analysis.CompoundSum;
import bratenia.utils.ranges.Interval;

import java.util.Locale;

/**
 * Shows for each compound how well its curve matches the spectrum over its clusters' regions:
 * the cosine similarity of the two, less their means (so a baseline doesn't count), over those
 * points; from 0 (no match) to 1 (same shape).
 */
public class MatchFactorsAction implements Runnable {
	private final FitModel window;

	public MatchFactorsAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		Profile profile = window.getSession().getProfile();
		FitResults fit = window.getSession().getFitResults();
		if (profile == null || fit == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Compound compound : fit.getCompounds()) {
			text.append(String.format(Locale.ROOT, "%s: %.3f\n", compound.getName(), factor(profile, (SpectralCompound) compound)));
		}
		show(text.toString());
	}

	private static double factor(Profile profile, SpectralCompound compound) {
		double[] data = profile.getData();
		CompoundSum curve = new CompoundSum(profile, true);
		curve.add(compound);
		// Points are marked over the union of all clusters' regions, so a point in two overlapping
		// regions counts once.
		boolean[] inside = new boolean[data.length];
		for (int e = 0; e < compound.getElementCount(); e++) {
			Interval region = compound.getElementRegion(e, false);
			// The region's ends become fractional indices; ceil and floor keep only points inside,
			// clamped to the array. For example, 3.2 to 7.8 gives points 4 to 7.
			int from = Math.max(0, (int) Math.ceil(profile.toIndex(region.min())));
			int to = Math.min(data.length - 1, (int) Math.floor(profile.toIndex(region.max())));
			for (int i = from; i <= to; i++) {
				inside[i] = true;
			}
		}
		double[] values = curve.getValues();
		double curveMean = 0;
		double dataMean = 0;
		int count = 0;
		for (int i = 0; i < data.length; i++) {
			if (inside[i]) {
				curveMean += values[i];
				dataMean += data[i];
				count++;
			}
		}
		// Dividing by at least one avoids a zero division when no point is inside; then every sum
		// stays 0 and the factor is 0.
		curveMean /= Math.max(1, count);
		dataMean /= Math.max(1, count);
		double dot = 0;
		double curveNorm = 0;
		double dataNorm = 0;
		for (int i = 0; i < data.length; i++) {
			if (inside[i]) {
				double c = values[i] - curveMean;
				double d = data[i] - dataMean;
				dot += c * d;
				curveNorm += c * c;
				dataNorm += d * d;
			}
		}
		// A positive dot means both norms are positive, so the division is defined. For example,
		// curve [1, 2, 3] against data [2, 4, 6] centres to [-1, 0, 1] and [-2, 0, 2], giving 4 /
		// sqrt(2 * 8) = 1. A zero or negative dot is reported as 0.
		return dot > 0 ? dot / Math.sqrt(curveNorm * dataNorm) : 0;
	}

	/** Shows the match factors, a line per compound. */
	protected void show(String text) {
		MessageDialog.show(window.getWindow(), text, "Match Factors", MessageDialog.INFORMATION, false);
	}
}
