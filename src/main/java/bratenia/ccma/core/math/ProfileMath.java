package bratenia.ccma.core.math;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.Concentration;

/**
 * Carries fit results between profiles of different line widths.
 */
public final class ProfileMath {
	private ProfileMath() {
	}

	/**
	 * The shift (ppm) by which the profile's lines move when its line width becomes lineWidth:
	 * zero, as the lines are symmetric; NaN when lineWidth is not positive.
	 */
	public static double offset(Profile profile, double lineWidth) {
		return lineWidth > 0 ? 0 : Double.NaN;
	}

	/**
	 * A copy of the fit for the profile at lineWidth: concentrations scaled by the profile's line
	 * width over lineWidth, so that peak areas stay, and cluster shifts moved by offset.
	 */
	public static FitResults rescale(Profile profile, FitResults fit, double lineWidth, double offset) {
		FitResults copy = new FitResults(fit);
		double factor = profile.getLineWidth().getValue() / lineWidth;
		for (Compound c : copy.getCompounds()) {
			if (!c.getConcentration().isEmpty()) {
				c.setConcentration(Concentration.of(c.getConcentration().getValue() * factor));
			}
			c.forEachElement(e -> c.setShift(e, c.getShift(e) + offset));
		}
		return copy;
	}
}
