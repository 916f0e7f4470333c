package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.core.actions.Prompts;

import java.nio.file.Path;
import java.util.Locale;

/**
 * Writes the spectrum's integral over bins of a width the user gives (the intensities of a bin's
 * points times the step) to a text file: bin start and end in ppm, integral.
 */
public class SpectralBinningAction implements Runnable {
	private final FitModel window;

	public SpectralBinningAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		Profile profile = window.getSession().getProfile();
		String text = profile == null ? null : askWidth();
		if (text == null) {
			return;
		}
		double width;
		try {
			width = Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			width = Double.NaN;
		}
		if (!(width > 0)) {
			Prompts.status(window, "The bin width must be a positive number of ppm");
			return;
		}
		Path file = chooseFile();
		if (file != null) {
			Prompts.write(window, file, bins(profile, width));
		}
	}

	private static String bins(Profile profile, double width) {
		double[] data = profile.getData();
		double step = profile.getStep();
		int count = (int) Math.floor((data.length - 1) * step / width + 1e-9) + 1;
		double[] sums = new double[count];
		for (int i = 0; i < data.length; i++) {
			sums[(int) Math.floor(i * step / width + 1e-9)] += data[i] * step;
		}
		StringBuilder out = new StringBuilder("bin start (ppm)\tbin end (ppm)\tintegral\n");
		for (int b = 0; b < count; b++) {
			out.append(String.format(Locale.ROOT, "%.4f\t%.4f\t%.6g\n", profile.getStart() + b * width,
					profile.getStart() + (b + 1) * width, sums[b]));
		}
		return out.toString();
	}

	/** The bin width the user enters, in ppm, or null when cancelled. */
	protected String askWidth() {
		return Prompts.askText(window, "Spectral Binning", "Bin width (ppm):", "0.04");
	}

	protected Path chooseFile() {
		return new SpectrumFileChooser("Text files", "txt").save(window.getWindow(), window.getSession().getFile());
	}
}
