package bratenia.ccma.profiler.analysis;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

/**
 * The lines drawn over a profile: the sum of its fitted compounds and the subtraction line, the
 * spectrum less that sum.
 */
public class SumLines {
	/** One compound's own curve and the colour to draw it in. */
	public record CompoundLine(double[] values, Color color) {
	}

	private CompoundSum rawSum;
	private CompoundSum subtraction;
	private List<CompoundLine> compoundLines = List.of();

	/** Recomputes the lines; with no profile they are empty. */
	public synchronized void compute(Profile profile, FitResults fit) {
		if (profile == null || fit == null) {
			rawSum = null;
			subtraction = null;
			compoundLines = List.of();
			return;
		}
		rawSum = new CompoundSum(profile, true);
		compoundLines = new ArrayList<>();
		for (Compound compound : fit.getCompounds()) {
			CompoundSum line = new CompoundSum(profile, true);
			line.add(compound);
			for (int i = 0; i < line.getValues().length; i++) {
				rawSum.getValues()[i] += line.getValues()[i];
			}
			Color color = fit.getEntry(compound).getColor();
			compoundLines.add(new CompoundLine(line.getValues(), color == null ? Color.GRAY : color));
		}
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

	/** Each fitted compound's own curve. */
	public synchronized List<CompoundLine> getCompoundLines() {
		return compoundLines;
	}

	/** The subtraction line. */
	public synchronized CompoundSum getSpectrum() {
		return subtraction;
	}
}
