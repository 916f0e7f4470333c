/*
 * Builds the undoable Add Star and Unstar edits: each passes the selection to StarEdit with true
 * or false and sets the preset data it returns as the preset of each compound in the map.
 */
package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.tools.fitting.edit.StarEdit;

/**
 * Star or unstar the selected compounds.
 */
public final class StarActions {
	private StarActions() {
	}

	public static CompoundEditAction addStar(FitModel window) {
		return new CompoundEditAction(window, "Add Star",
				(results, compounds) -> CompoundEditAction.merge(results, StarEdit.apply(results, compounds, true), CompoundEditAction.State::withPreset));
	}

	public static CompoundEditAction removeStar(FitModel window) {
		return new CompoundEditAction(window, "Unstar",
				(results, compounds) -> CompoundEditAction.merge(results, StarEdit.apply(results, compounds, false), CompoundEditAction.State::withPreset));
	}
}
