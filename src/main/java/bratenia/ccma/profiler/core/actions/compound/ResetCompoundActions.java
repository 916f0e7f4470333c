package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.core.model.fitting.CompoundPresetData;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.FitModel;

/**
 * Resets the selected compounds: no concentration, clusters in place, no star, pin or colour.
 */
public final class ResetCompoundActions {
	private ResetCompoundActions() {
	}

	public static CompoundEditAction create(FitModel window) {
		return new CompoundEditAction(window, "Reset Compound", (results, compounds) -> CompoundEditAction.each(results, compounds,
				s -> s.withConcentration(Concentration.DEFAULT).withoutOffsets().withPreset(CompoundPresetData.DEFAULT)));
	}
}
