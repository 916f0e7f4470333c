/*
 * Asks the user for a colour in a dialog built and shown on the JavaFX thread, while the caller
 * waits. It applies that colour to the given compounds through ColorEdit and merges the result
 * into the fit's states with State::withPreset. An empty selection or a cancelled dialog returns
 * an empty map.
 */
package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.tools.fitting.edit.ColorEdit;
import bratenia.utils.threads.ParallelRunner;

import java.util.Map;
import java.util.Set;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Dialog;
import javafx.scene.paint.Color;

/**
 * Gives the selected compounds a custom colour the user picks.
 */
public class ChooseColorAction extends CompoundEditAction {
	public ChooseColorAction(FitModel window) {
		super(window, "Choose Colour", null);
	}

	@Override
	protected Map<Compound, State> edit(FitResults results, Set<Compound> compounds) {
		// With no compounds, the dialog is never shown.
		Color color = compounds.isEmpty() ? null : ask();
		return color == null ? Map.of() : merge(results, ColorEdit.apply(results, compounds, color), State::withPreset);
	}

	/** The colour the user picks, or null when cancelled. */
	protected Color ask() {
		return ParallelRunner.onFxAndWait(() -> {
			ColorPicker picker = new ColorPicker(Color.RED);
			Dialog<Color> dialog = new Dialog<>();
			dialog.initOwner(window.getWindow());
			dialog.setTitle("Choose Colour");
			dialog.getDialogPane().setContent(picker);
			dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
			// Only OK yields the picker's colour; Cancel or closing the dialog gives null, which
			// ends up as null from ask().
			dialog.setResultConverter(b -> b == ButtonType.OK ? picker.getValue() : null);
			return dialog.showAndWait().orElse(null);
		});
	}
}
