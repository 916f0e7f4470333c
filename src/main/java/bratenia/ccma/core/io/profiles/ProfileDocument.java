package bratenia.ccma.core.io.profiles;

import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.spectra.Spectrum;

import java.util.Map;

/**
 * What a profile file holds: its header (name = value), its spectrum and its fit results.
 */
public class ProfileDocument {
	private final Map<String, String> header;
	private final Spectrum spectrum;
	private final FitResults fitResults;

	public ProfileDocument(Map<String, String> header, Spectrum spectrum, FitResults fitResults) {
		this.header = header;
		this.spectrum = spectrum;
		this.fitResults = fitResults;
	}

	public Map<String, String> getHeader() {
		return header;
	}

	public Spectrum getSpectrum() {
		return spectrum;
	}

	public FitResults getFitResults() {
		return fitResults;
	}
}
