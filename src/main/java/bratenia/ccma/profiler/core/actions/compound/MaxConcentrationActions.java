/*
 * Builds an undoable edit that gives each selected compound the concentration the session's store
 * holds for it, marked as chosen by the user.
 */
package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.core.ConcentrationStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets each selected compound to its reference (maximum) concentration.
 */
public final class MaxConcentrationActions {
	private MaxConcentrationActions() {
	}

	public static CompoundEditAction create(FitModel window) {
		// The store is fetched once, when the action is built, but the lambda reads its entries
		// only when the edit runs.
		ConcentrationStore store = window.getSession().getStore();
		return new CompoundEditAction(window, "Maximum Concentration", (results, compounds) -> {
			Map<Compound, Concentration> references = new HashMap<>();
			// Compounds that are not in the fit, or have no store entry, are left out, so they
			// keep their state and the inverse skips them.
			compounds.stream().filter(c -> results.contains(c) && store.getEntry(c) != null).forEach(c -> references.put(c, store.getEntry(c)));
			return CompoundEditAction.merge(results, references, CompoundEditAction.State::withConcentration);
		});
	}
}
