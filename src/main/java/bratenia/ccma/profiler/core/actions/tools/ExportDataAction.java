package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.common.units.Unit;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.core.actions.Prompts;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;

/**
 * Writes each compound's name and concentration to a text file: a row per compound, or (for
 * DiscoverM) one row for the spectrum, named by its file, with a column per compound.
 */
public class ExportDataAction implements Runnable {
	private final FitModel window;
	private final boolean discoverM;

	public ExportDataAction(FitModel window, boolean discoverM) {
		this.window = window;
		this.discoverM = discoverM;
	}

	@Override
	public void run() {
		FitResults fit = window.getSession().getFitResults();
		Path file = fit == null ? null : chooseFile();
		if (file == null) {
			return;
		}
		Set<Compound> compounds = fit.getCompounds();
		Unit unit = window.getTable().getUnit();
		StringBuilder out = new StringBuilder();
		if (discoverM) {
			Path source = window.getSession().getFile();
			out.append("Spectrum");
			compounds.forEach(c -> out.append('\t').append(c.getName()));
			out.append('\n').append(source == null ? "untitled" : source.getFileName());
			compounds.forEach(c -> out.append('\t').append(value(c, unit)));
		} else {
			out.append("Compound\tConcentration (").append(unit.label()).append(')');
			compounds.forEach(c -> out.append('\n').append(c.getName()).append('\t').append(value(c, unit)));
		}
		Prompts.write(window, file, out.append('\n').toString());
	}

	/** The compound's concentration in the unit; empty when it has none. */
	private static String value(Compound compound, Unit unit) {
		Concentration concentration = compound.getConcentration();
		return concentration.isEmpty() ? "" : String.format(Locale.ROOT, "%.4f", unit.convert(concentration.getValue(), compound.getMolarMass()));
	}

	protected Path chooseFile() {
		return new SpectrumFileChooser("Text files", "txt").save(window.getWindow(), window.getSession().getFile());
	}
}
