package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.menu.FitModel;

/**
 * Moves the clusters of the selected compounds back to their library positions.
 */
public class ClearTransformsAction extends CompoundEditAction {
	public ClearTransformsAction(FitModel window) {
		super(window, "Clear Transforms", (results, compounds) -> each(results, compounds, State::withoutOffsets));
	}
}
