/*
 * Stores the keys of the selected compounds, not the compounds, in RestoreSelectionAction's static
 * field, where every instance shares them.
 */
package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.menu.FitModel;

import java.util.stream.Collectors;

/**
 * Keeps the current selection for {@link RestoreSelectionAction}.
 */
public class RememberSelectionAction implements Runnable {
	private final FitModel window;

	public RememberSelectionAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		RestoreSelectionAction.remember(window.getSession().getSelected().stream().map(Compound::getKey).collect(Collectors.toSet()));
	}
}
