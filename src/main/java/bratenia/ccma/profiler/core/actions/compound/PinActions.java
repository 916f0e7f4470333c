/*
 * Builds the undoable Add Pin and Unpin edits: each passes the selection to PinEdit with true or
 * false and sets the preset data it returns as the preset of each compound in the map.
 */
package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.tools.fitting.edit.PinEdit;

/**
 * Pin or unpin the selected compounds.
 */
public final class PinActions {
	private PinActions() {
	}

	public static CompoundEditAction addPin(FitModel window) {
		return new CompoundEditAction(window, "Add Pin",
				(results, compounds) -> CompoundEditAction.merge(results, PinEdit.apply(results, compounds, true), CompoundEditAction.State::withPreset));
	}

	public static CompoundEditAction removePin(FitModel window) {
		return new CompoundEditAction(window, "Unpin",
				(results, compounds) -> CompoundEditAction.merge(results, PinEdit.apply(results, compounds, false), CompoundEditAction.State::withPreset));
	}
}
