/*
 * Sets each selected compound's concentration back to Concentration.DEFAULT, passing
 * CompoundEditAction a function that applies withConcentration to the compounds' states.
 */
package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.FitModel;

/**
 * Clears the concentrations of the selected compounds.
 */
public class ClearConcentrationsAction extends CompoundEditAction {
	public ClearConcentrationsAction(FitModel window) {
		super(window, "Clear Concentrations",
				(results, compounds) -> each(results, compounds, s -> s.withConcentration(Concentration.DEFAULT)));
	}
}
