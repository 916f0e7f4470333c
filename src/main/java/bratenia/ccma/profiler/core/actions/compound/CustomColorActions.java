/*
 * Builds the undoable Clear Colour edit: the map ColorEdit gives for the selection, with null
 * passed as its value, becomes each listed compound's new preset data.
 */
package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.tools.fitting.edit.ColorEdit;

/**
 * Clear the custom colour of the selected compounds.
 */
public final class CustomColorActions {
	private CustomColorActions() {
	}

	public static CompoundEditAction create(FitModel window) {
		return new CompoundEditAction(window, "Clear Colour",
				(results, compounds) -> CompoundEditAction.merge(results, ColorEdit.apply(results, compounds, null), CompoundEditAction.State::withPreset));
	}
}
