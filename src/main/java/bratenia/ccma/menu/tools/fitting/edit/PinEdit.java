package bratenia.ccma.menu.tools.fitting.edit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.fitting.CompoundPresetData;

import java.util.Map;
import java.util.Set;

/**
 * The marks of compounds with their pin set or cleared.
 */
public final class PinEdit {
	private PinEdit() {
	}

	/** The new marks of each given compound that is in the fit. */
	public static Map<Compound, CompoundPresetData> apply(FitResults results, Set<Compound> compounds, boolean set) {
		return StarEdit.edit(results, compounds, p -> p.withPin(set));
	}
}
