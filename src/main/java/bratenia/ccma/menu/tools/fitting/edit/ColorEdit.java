package bratenia.ccma.menu.tools.fitting.edit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.fitting.CompoundPresetData;

import java.util.Map;
import java.util.Set;

import javafx.scene.paint.Color;

/**
 * The marks of compounds with a custom colour, or none.
 */
public final class ColorEdit {
	private ColorEdit() {
	}

	/** The new marks of each given compound that is in the fit; a null colour clears it. */
	public static Map<Compound, CompoundPresetData> apply(FitResults results, Set<Compound> compounds, Color color) {
		return StarEdit.edit(results, compounds, p -> p.withColor(color));
	}
}
