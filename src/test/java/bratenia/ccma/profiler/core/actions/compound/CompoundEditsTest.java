/*
 * Tests compound edit actions on the rows selected in a profile window's table. Before each test,
 * a fresh window is opened on the sample and its FitResults is kept in fit. Helpers select rows on
 * the JavaFX thread, run jobs through window.execute with await, and look up compounds by name.
 * Tests then check concentrations, offset flags, marks, the modified state and undo/redo.
 */
package bratenia.ccma.profiler.core.actions.compound;

import static bratenia.ccma.menu.Windows.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.fitting.CompoundPresetData;
import bratenia.ccma.h.b.a.fit.FitEditAction;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Windows;
import bratenia.ccma.menu.tools.fitting.fit.AutoFitCommand;
import bratenia.ccma.model.params.OffsetState;
import bratenia.ccma.profiler.core.actions.RunCommandAction;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompoundEditsTest {
	@TempDir
	Path dir;
	FitModel window;
	FitResults fit;

	@BeforeEach
	void open() throws Exception {
		window = Windows.open(Windows.sample(dir));
		fit = window.getSession().getFitResults();
	}

	/**
	 * Clears the selection first so rows from an earlier call stay unselected; it returns null
	 * because fx needs a value.
	 */
	void select(String... names) {
		Windows.fx(() -> {
			var model = window.getTable().getSelectionModel();
			model.clearSelection();
			window.getTable().getItems().stream().filter(c -> List.of(names).contains(c.getName())).forEach(model::select);
			return null;
		});
	}

	void run(Runnable job) {
		await(window.execute(job));
	}

	/**
	 * get throws when no fitted compound has the name.
	 */
	Compound c(String name) {
		return fit.getCompounds().stream().filter(c -> c.getName().equals(name)).findFirst().get();
	}

	double conc(String name) {
		return fit.getConcentration(c(name)).getValue();
	}

	CompoundPresetData marks(String name) {
		return fit.getEntry(c(name));
	}

	@Test
	void autofitFitsTheSelectedCompoundsAndUndoRedoAlternate() {
		select("Lactate", "Alanine");
		run(new RunCommandAction(window, AutoFitCommand.create(window)));
		// Autofit moves the selected Lactate to about 2.0 and Alanine to about 0.5, while the
		// unselected Citrate keeps 1.0.
		assertEquals(2.0, conc("Lactate"), 0.1);
		assertEquals(0.5, conc("Alanine"), 0.05);
		assertEquals(1.0, conc("Citrate"));
		assertTrue(window.getSession().isModified());
		// Undo restores Lactate's 1.0, and redo applies the fitted value again.
		await(window.undo());
		assertEquals(1.0, conc("Lactate"));
		await(window.redo());
		assertEquals(2.0, conc("Lactate"), 0.1);
	}

	@Test
	void clearFitClearsConcentrationAndOffsets() {
		// An offset on Citrate's first element gives the clear something to remove besides the
		// concentration.
		run(() -> fit.setOffsetState(c("Citrate").getElement(0), OffsetState.of(0.01)));
		select("Citrate");
		run(FitEditAction.create(window));
		assertTrue(fit.getConcentration(c("Citrate")).isEmpty());
		assertFalse(fit.isFlagged(c("Citrate")));
		// Lactate was not selected, so it keeps its concentration.
		assertEquals(1.0, conc("Lactate"));
	}

	@Test
	void starPinAndColourAreSetAndCleared() {
		select("Lactate", "Citrate");
		run(StarActions.addStar(window));
		run(PinActions.addPin(window));
		// Pressing OK in the colour dialog gives both selected compounds Color.RED.
		try (var a = Windows.answer("OK", null)) {
			run(new ChooseColorAction(window));
		}
		assertTrue(marks("Citrate").isStarred() && marks("Lactate").isPinned());
		assertEquals(Color.RED, marks("Lactate").getColor());
		// Alanine was not selected, so it has no star and no pin.
		assertFalse(marks("Alanine").isStarred() || marks("Alanine").isPinned());
		run(StarActions.removeStar(window));
		run(PinActions.removePin(window));
		run(CustomColorActions.create(window));
		assertFalse(marks("Lactate").isStarred() || marks("Lactate").isPinned());
		assertNull(marks("Citrate").getColor());
	}

	@Test
	void scaleMultipliesByTheFactorAndATextThatIsNoNumberChangesNothing() {
		select("Lactate");
		// An empty text and a non-numeric text each end the action without any change.
		for (String text : new String[] { "", "abc" }) {
			try (var a = Windows.answer("OK", text)) {
				run(new ScaleConcentrationAction(window));
			}
		}
		assertEquals(1.0, conc("Lactate"));
		// A scale that does nothing must leave no undo step and must not mark the session
		// modified.
		assertFalse(window.canUndo() || window.getSession().isModified());
		try (var a = Windows.answer("OK", "2.5")) {
			run(new ScaleConcentrationAction(window));
		}
		// Scaling by 2.5 takes Lactate from 1.0 to 2.5 and leaves the unselected Alanine
		// unchanged.
		assertEquals(2.5, conc("Lactate"), 1e-9);
		assertEquals(1.0, conc("Alanine"));
	}

	@Test
	void clearTransformsAndConcentrationsMaximumAndReset() {
		run(() -> fit.setOffsetState(c("Alanine").getElement(0), OffsetState.of(0.01)));
		select("Alanine", "Citrate");
		run(StarActions.addStar(window));
		// Clearing transforms removes the offset flag but keeps the concentration.
		run(new ClearTransformsAction(window));
		assertFalse(fit.isFlagged(c("Alanine")));
		assertEquals(1.0, conc("Alanine"));
		run(new ClearConcentrationsAction(window));
		assertTrue(fit.getConcentration(c("Citrate")).isEmpty());
		run(MaxConcentrationActions.create(window));
		// Maximum sets Citrate to the concentration that the session store holds for it.
		double max = window.getSession().getStore().getConcentration(c("Citrate")).getValue();
		assertTrue(max > 0);
		assertEquals(max, conc("Citrate"));
		run(ResetCompoundActions.create(window));
		// Reset empties Citrate's concentration and leaves Alanine enabled.
		assertTrue(fit.getConcentration(c("Citrate")).isEmpty() && marks("Alanine").isEnabled());
	}
}
