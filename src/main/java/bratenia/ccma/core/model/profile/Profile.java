package bratenia.ccma.core.model.profile;

import bratenia.ccma.core.model.spectra.Spectrum;

/**
 * A spectrum set up for profiling: the scales at which library compounds are drawn on it.
 */
public class Profile extends Spectrum {
	private boolean useGain = true;
	private boolean useLineWidth = true;

	public Profile(Spectrum spectrum) {
		super(spectrum);
		if (spectrum instanceof Profile) {
			configure(((Profile) spectrum).useGain, ((Profile) spectrum).useLineWidth);
		}
	}

	/**
	 * Chooses whether compounds are drawn at the spectrum's gain (else at gain 1) and at its line
	 * width (else at the library's widths).
	 */
	public void configure(boolean useGain, boolean useLineWidth) {
		this.useGain = useGain;
		this.useLineWidth = useLineWidth;
	}

	public double getGain() {
		return useGain ? getRawGain() : 1.0;
	}

	/** The factor from a library peak height to an intensity on this profile. */
	public double getHeightScale() {
		return getGain();
	}

	/** The factor from a library peak width (ppm) to a width in points on this profile. */
	public double getWidthScale() {
		return (useLineWidth ? getLineWidth().getValue() : 1.0) / getStep();
	}
}
