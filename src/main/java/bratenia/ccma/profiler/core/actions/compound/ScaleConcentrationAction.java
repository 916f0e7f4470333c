package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.tools.fitting.edit.ScaleEdit;
import bratenia.ccma.profiler.core.actions.Prompts;

import java.util.Map;
import java.util.Set;

/**
 * Multiplies the concentrations of the selected compounds by a factor the user gives; a text that
 * is not a number changes nothing.
 */
public class ScaleConcentrationAction extends CompoundEditAction {
	public ScaleConcentrationAction(FitModel window) {
		super(window, "Scale Concentration", null);
	}

	@Override
	protected Map<Compound, State> edit(FitResults results, Set<Compound> compounds) {
		String text = compounds.isEmpty() ? null : ask();
		try {
			double factor = Double.parseDouble(text == null ? "" : text);
			if (Double.isFinite(factor)) {
				return merge(results, ScaleEdit.apply(results, compounds, factor), State::withConcentration);
			}
		} catch (NumberFormatException e) {
			// not a number: nothing changes
		}
		return Map.of();
	}

	/** The factor as the user typed it, or null when cancelled. */
	protected String ask() {
		return Prompts.askText(window, "Scale Concentration", "Scale factor:", "1.0");
	}
}
