/*
 * Runs edit and view actions against one sample window opened once for the class, checking
 * selection, unit conversion, toggles, column visibility and what the plot canvas draws. The
 * window and directory are static, so a toggle turned in one test stays turned for the tests run
 * after it. Pixel checks snapshot the canvas and count pixels of one exact colour.
 */
package bratenia.ccma.menu;

import static bratenia.ccma.menu.Windows.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.common.plugin.commands.display.CompoundDisplayCommand;
import bratenia.ccma.common.plugin.commands.display.SampleDisplayCommand;
import bratenia.ccma.common.ui.table.columns.ChangeColumnsCommand;
import bratenia.ccma.common.units.Unit;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.profiler.core.actions.RunCommandAction;
import bratenia.ccma.profiler.core.actions.SelectAllAction;
import bratenia.ccma.profiler.core.actions.tools.RememberSelectionAction;
import bratenia.ccma.profiler.core.actions.tools.RestoreSelectionAction;
import bratenia.ccma.profiler.core.actions.view.ClusterNavigatorToggle;
import bratenia.ccma.profiler.core.actions.view.EnforceXformWindowsToggle;
import bratenia.ccma.profiler.core.actions.view.UnitChangeAction;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditViewActionsTest {
	@TempDir
	static Path dir;
	static FitModel window;

	@BeforeAll
	static void open() throws Exception {
		window = Windows.open(Windows.sample(dir));
	}

	static void run(Runnable job) {
		// Each action goes through window.execute and is awaited before the test continues.
		Windows.await(window.execute(job));
	}

	static void select(int row) {
		fx(() -> {
			// clearAndSelect drops any earlier selection, so rows left selected by other tests
			// don't leak in.
			window.getTable().getSelectionModel().clearAndSelect(row);
			return null;
		});
	}

	static List<String> selected() {
		return fx(() -> window.getSession().getSelected().stream().map(Compound::getName).toList());
	}

	static int pixels(Color color) {
		Image image = fx(() -> window.getView().plotPanel.getCanvas().snapshot(null, null));
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only exact colour matches count, so blended edge pixels of a line are left out.
				n += image.getPixelReader().getColor(x, y).equals(color) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	void selectAllSelectsEveryRow() {
		select(0);
		run(new SelectAllAction(window));
		// All four rows are expected selected, in table order, whatever row 0 held before.
		assertEquals(List.of("Acetate", "Alanine", "Citrate", "Lactate"), selected());
	}

	@Test
	void restoreSelectsTheRememberedCompoundsAgain() {
		select(1);
		run(new RememberSelectionAction(window));
		select(2);
		run(new RestoreSelectionAction(window));
		assertEquals(List.of("Alanine"), selected());
		// Both the session's selection and the table's own must hold only Alanine again.
		assertEquals(List.of("Alanine"), fx(() -> window.getTable().getSelectionModel().getSelectedItems().stream().map(Compound::getName).toList()));
	}

	@Test
	void unitsConvertTheTableConcentrations() {
		TableColumn<Compound, ?> column = window.getTable().getColumns().get(1);
		double molarMass = window.getTable().getItems().get(3).getMolarMass();
		run(new UnitChangeAction(window, Unit.MG_PER_DLITRE));
		assertEquals("Concentration (mg/dL)", column.getText());
		// The 1000 expected in µmol/L means row 3 holds 1 mmol/L, which is its molar mass in mg
		// per litre; dividing by 10 gives mg/dL.
		assertEquals(String.format("%.4f", molarMass / 10), fx(() -> column.getCellData(3)));
		run(new UnitChangeAction(window, Unit.MICROMOL_PER_LITRE));
		assertEquals(String.format("%.4f", 1000.0), fx(() -> column.getCellData(3)));
	}

	@Test
	void enforceWindowsToggles() {
		boolean before = window.getSession().getSpectraCache().isEnforceWindows();
		run(new EnforceXformWindowsToggle(window.getSession()));
		// Compared with the value read before, so the test holds whatever state earlier tests
		// left.
		assertEquals(!before, window.getSession().getSpectraCache().isEnforceWindows());
	}

	@Test
	void navigatorListsTheClustersOfTheSelectedCompound() {
		select(3);
		run(new ClusterNavigatorToggle(window.getSession()));
		assertTrue(window.getSession().isClusterNavigatorShown());
		List<String> clusters = fx(() -> ((SplitPane) window.getView().frame.getCenter()).getItems().stream()
				.filter(n -> n instanceof ListView).map(n -> ((ListView<?>) n).getItems().get(0).toString()).toList());
		assertTrue(clusters.get(0).startsWith("Lactate 1: "), clusters.toString());
		run(new ClusterNavigatorToggle(window.getSession()));
		// The second toggle turns the navigator off, and the split pane must be back to two items.
		assertEquals(2, fx(() -> ((SplitPane) window.getView().frame.getCenter()).getItems().size()));
	}

	@Test
	void untickedColumnsAreHidden() {
		TableColumn<Compound, ?> name = window.getTable().getColumns().get(0);
		run(new ChangeColumnsCommand(window, window.getTable()) {
			@Override
			protected Set<TableColumn<?, ?>> chooseColumns() {
				return Set.of(name);
			}
		});
		try (var a = Windows.answer("OK", null)) {
			// The plain command then runs with OK as the answer and must keep the choice made
			// above.
			run(new ChangeColumnsCommand(window, window.getTable()));
		}
		assertEquals(List.of(true, false, false), fx(() -> window.getTable().getColumns().stream().map(TableColumn::isVisible).toList()));
	}

	@Test
	void compoundLinesAreDrawnWhileTurnedOn() {
		int grey = pixels(Color.GRAY);
		run(new RunCommandAction(window, new CompoundDisplayCommand(window)));
		assertTrue(window.getView().plotPanel.isCompoundsShown());
		// Turning compound lines on must add more than 50 grey pixels to those already drawn.
		assertTrue(pixels(Color.GRAY) > grey + 50);
		assertTrue(CompoundDisplayLabels.enabledProperty().get());
	}

	@Test
	void theSpectrumIsHiddenWhileTurnedOff() {
		assertTrue(pixels(Color.BLACK) > 50);
		run(new RunCommandAction(window, new SampleDisplayCommand(window)));
		// With the spectrum turned off no pure black pixel may remain on the canvas.
		assertEquals(0, pixels(Color.BLACK));
		assertTrue(SampleDisplayLabels.enabledProperty().get());
	}
}
