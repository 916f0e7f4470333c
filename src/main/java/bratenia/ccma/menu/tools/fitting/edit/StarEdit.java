package bratenia.ccma.menu.tools.fitting.edit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.fitting.CompoundPresetData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * The marks of compounds with their star set or cleared.
 */
public final class StarEdit {
	private StarEdit() {
	}

	/** The new marks of each given compound that is in the fit. */
	public static Map<Compound, CompoundPresetData> apply(FitResults results, Set<Compound> compounds, boolean set) {
		return edit(results, compounds, p -> p.withStar(set));
	}

	static Map<Compound, CompoundPresetData> edit(FitResults results, Set<Compound> compounds, UnaryOperator<CompoundPresetData> change) {
		Map<Compound, CompoundPresetData> marks = new HashMap<>();
		compounds.stream().filter(results::contains).forEach(c -> marks.put(c, change.apply(results.getEntry(c))));
		return marks;
	}
}
