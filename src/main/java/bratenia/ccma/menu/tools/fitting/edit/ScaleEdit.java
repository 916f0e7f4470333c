package bratenia.ccma.menu.tools.fitting.edit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.units.Concentration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Concentrations multiplied by a factor.
 */
public final class ScaleEdit {
	private ScaleEdit() {
	}

	/** The scaled concentration of each given compound that has one in the fit. */
	public static Map<Compound, Concentration> apply(FitResults results, Set<Compound> compounds, double factor) {
		Map<Compound, Concentration> scaled = new HashMap<>();
		compounds.stream().filter(results::isFitted)
				.forEach(c -> scaled.put(c, Concentration.of(results.getConcentration(c).getValue() * factor)));
		return scaled;
	}
}
