/*
 * Drives LinearFitCommand through RunCommandAction on the sample window: fitting two selected
 * compounds and undoing, checking how the dialog's RangeField parses region text and that Cancel
 * changes nothing, and checking isResidualZero for a compound the sample lacks.
 */
package bratenia.ccma.h.b.a.fit;

import static bratenia.ccma.menu.Windows.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.common.ui.controls.fields.RangeField;
import bratenia.ccma.core.model.compounds.PeakListCompound;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Windows;
import bratenia.ccma.profiler.core.actions.RunCommandAction;
import bratenia.ccma.profiler.session.FitSession;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinearFitCommandTest {
	static double conc(FitModel w, String name) {
		// get throws if no compound has the name, so a misspelt name fails the test at once.
		return w.getSession().getFitResults().getCompounds().stream().filter(c -> c.getName().equals(name))
				.findFirst().get().getConcentration().getValue();
	}

	@Test
	void fitsTheSelectedCompoundsAndUndoRestoresThem(@TempDir Path dir) throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		fx(() -> {
			window.getTable().getItems().stream().filter(c -> c.getName().matches("Lactate|Alanine"))
					.forEach(window.getTable().getSelectionModel()::select);
			return null;
		});
		try (var a = Windows.answer("OK", null)) {
			Windows.await(window.execute(new RunCommandAction(window, LinearFitCommand.create(window))));
		}
		assertEquals(2.0, conc(window, "Lactate"), 0.06);
		assertEquals(0.5, conc(window, "Alanine"), 0.015);
		// Citrate was not selected and keeps its starting 1.0 exactly; the undo checks show
		// Lactate and Alanine began there too.
		assertEquals(1.0, conc(window, "Citrate"));
		Windows.await(window.undo());
		assertEquals(1.0, conc(window, "Lactate"));
		assertEquals(1.0, conc(window, "Alanine"));
	}

	@Test
	void theRegionFieldParsesAsItsCommentsSayAndCancelChangesNothing(@TempDir Path dir) throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		// the dialog opens under a locale that writes decimal commas
		Locale locale = Locale.getDefault();
		// Set before execute so the dialog is built under a locale with decimal commas; restored
		// once the field is found.
		Locale.setDefault(Locale.GERMANY);
		CompletableFuture<Void> run = window.execute(new RunCommandAction(window, LinearFitCommand.create(window)));
		RangeField field = null;
		// Polls every 100 ms across all open windows until a RangeField appears, that is, until
		// the dialog is showing.
		while (field == null) {
			Thread.sleep(100);
			field = fx(() -> Window.getWindows().stream().filter(w -> w.getScene() != null)
					.flatMap(w -> w.getScene().getRoot().lookupAll(".text-field").stream())
					.filter(RangeField.class::isInstance).map(RangeField.class::cast).findFirst().orElse(null));
		}
		Locale.setDefault(locale);
		RangeField f = field;
		// The default text's parsed list depends on the sample, so the bracketed part is stripped
		// before comparing.
		assertEquals("VALID ok", parse(f, f.getText()).replaceAll("\\[.*] ", ""));
		assertEquals("VALID [[0.5, 1.5], [6.5, 11.0]] ok", parse(f, "0.5 - 1.5, 6.5-11"));
		// In 1--2 the first dash separates the bounds and the second is the sign of -2; the lower
		// bound need not be below the upper.
		assertEquals("VALID [[1.0, -2.0]] ok", parse(f, "1--2"));
		assertEquals("INVALID off", parse(f, ",,"));
		assertEquals("INVALID off", parse(f, "3"));
		// 13-15 is well-formed but out of range, and like the invalid inputs it disables OK.
		assertEquals("OUT_OF_RANGE off", parse(f, "13-15"));
		fx(() -> {
			button(f, "Cancel").fire();
			return null;
		});
		Windows.await(run);
		assertEquals(1.0, conc(window, "Lactate"));
		assertFalse(window.canUndo());
	}

	static String parse(RangeField f, String text) {
		return fx(() -> {
			f.setText(text);
			Object value = f.getParsedValue();
			// The parsed value is cast to Object[], so it must be an array; deepToString prints
			// its nested pairs as [[a, b]].
			return f.getStatus() + (value == null ? "" : " " + Arrays.deepToString((Object[]) value))
					+ (button(f, "OK").isDisabled() ? " off" : " ok");
		});
	}

	static Button button(Node in, String text) {
		return (Button) in.getScene().getRoot().lookupAll(".button").stream()
				.filter(b -> ((Button) b).getText().equals(text)).findFirst().get();
	}

	@Test
	void residualIsZeroOnlyForACompoundAbsentFromTheSpectrum(@TempDir Path dir) throws Exception {
		FitSession session = Windows.open(Windows.sample(dir)).getSession();
		assertTrue(zero(session, "Formate"));
		assertFalse(zero(session, "Lactate"));
	}

	static boolean zero(FitSession s, String name) {
		PeakListCompound c = (PeakListCompound) s.getLibrary().find(name).copy();
		// The cast needs the library entry to be a PeakListCompound; the residual is checked for
		// element 0.
		return LinearFitCommand.isResidualZero(c, s.getFitResults(), c.getElement(0), s.getProfile());
	}
}
