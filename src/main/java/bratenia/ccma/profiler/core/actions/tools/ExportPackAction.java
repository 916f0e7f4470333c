package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.core.actions.Prompts;

import java.nio.file.Path;

/**
 * Writes the fitted compounds as a compound pack in the library's file format: each at its
 * concentration (as the standard concentration) with its clusters where the fit moved them.
 */
public class ExportPackAction implements Runnable {
	private final FitModel window;

	public ExportPackAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		FitResults fit = window.getSession().getFitResults();
		Path file = fit == null ? null : chooseFile();
		if (file == null) {
			return;
		}
		StringBuilder out = new StringBuilder("# Compound pack of the profiled compounds\n");
		for (Compound c : fit.getCompounds()) {
			if (!fit.isFitted(c)) {
				continue;
			}
			out.append("compound ").append(c.getKey().getId()).append(' ').append(c.getConcentration().getValue())
					.append(' ').append(c.getMolarMass()).append(' ').append(c.getName()).append('\n');
			Compound unit = c.copy();
			unit.setConcentration(Concentration.of(1));
			c.forEachElement(e -> {
				out.append("cluster ").append(((SpectralCompound) c).getWindow(e)).append('\n');
				c.forEachPeak(e, p -> out.append("peak ").append(c.getPeakPosition(e, p)).append(' ')
						.append(unit.getPeakHeight(e, p)).append(' ').append(c.getPeakWidth(e, p)).append('\n'));
			});
		}
		Prompts.write(window, file, out.toString());
	}

	/** The file to write the pack to, or null. */
	protected Path chooseFile() {
		return new SpectrumFileChooser("Compound packs", "txt").save(window.getWindow(), window.getSession().getFile());
	}
}
