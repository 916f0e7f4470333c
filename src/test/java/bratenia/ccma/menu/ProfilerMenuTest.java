/*
 * Checks which ProfilerMenu actions are enabled for a window with no profile, an opened sample
 * with no selection, a selection holding one starred and one pinned compound, and a modified
 * session whose file is read-only. States are read as strings of + and -, so one assertion covers
 * many actions in order.
 */
package bratenia.ccma.menu;

import static bratenia.ccma.menu.Windows.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.common.ui.menu.action.MenuAction;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The enabled-state rules that ProfilerMenu's comments state. */
class ProfilerMenuTest {
	static ProfilerMenu menu(FitModel window) {
		ProfilerMenu menu = fx(() -> new ProfilerMenu(window));
		// Setting the modified flag to the value it already has changes nothing in the session;
		// the call goes through execute and is awaited before any state is read.
		Windows.await(window.execute(() -> window.getSession().setModified(window.getSession().isModified())));
		return menu;
	}

	/** + for each enabled action, - for each other. */
	static String states(MenuAction... actions) {
		return fx(() -> List.of(actions).stream().map(a -> a.isEnabled() ? "+" : "-").collect(Collectors.joining()));
	}

	@Test
	void withoutAProfileOnlyTheReadyActionsAreEnabled() {
		ProfilerMenu m = fx(() -> {
			Stage stage = new Stage();
			// A FitModel on a new stage with no file stands for the no-profile case; the stage is
			// shown before states are read.
			ProfilerMenu menu = new ProfilerMenu(new FitModel(stage));
			stage.show();
			return menu;
		});
		assertEquals("++++", states(m.openSpectrumAction, m.spectralBinningAction, m.exportDataAction, m.exitAction));
		assertEquals("-----------", states(m.undoAction, m.saveAction, m.saveAsAction, m.closeAction, m.importProfileAction, m.exportPackAction,
				m.phToolAction, m.fitConcentrationsAction, m.autofitAction, m.addStarAction, m.clusterNavigatorAction));
	}

	@Test
	void aProfileWithoutSelectionEnablesTheFileActionsButNoCompoundEdit(@TempDir Path dir) throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		ProfilerMenu m = menu(window);
		assertEquals("+++++", states(m.saveAsAction, m.closeAction, m.exportPackAction, m.selectAllAction, m.fitConcentrationsAction));
		// Nothing is selected yet, so autofit, star, scale and remember-selection are expected
		// disabled, and save is expected disabled as well.
		assertEquals("-----", states(m.saveAction, m.autofitAction, m.addStarAction, m.scaleConcentrationAction, m.rememberSelectionAction));
	}

	@Test
	void aStarredAndAPinnedCompoundEnableBothAddsAndBothRemoves(@TempDir Path dir) throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		ProfilerMenu m = menu(window);
		FitResults fit = window.getSession().getFitResults();
		Compound lactate = fit.getCompounds().stream().filter(c -> c.getName().equals("Lactate")).findFirst().get();
		Compound alanine = fit.getCompounds().stream().filter(c -> c.getName().equals("Alanine")).findFirst().get();
		Windows.await(window.execute(() -> {
			fit.setPresetData(lactate, fit.getEntry(lactate).withStar(true));
			fit.setPresetData(alanine, fit.getEntry(alanine).withPin(true));
			window.getSession().setSelected(java.util.Set.of(lactate, alanine));
		}));
		// Lactate is starred and Alanine pinned, so both the add and the remove actions for star
		// and pin are expected enabled.
		assertEquals("++++++++", states(m.addStarAction, m.unstarAction, m.addPinAction, m.unpinAction, m.autofitAction,
				m.scaleConcentrationAction, m.clearFitAction, m.rememberSelectionAction));
		// Neither compound was given a colour, and clear colour is expected disabled.
		assertEquals("-", states(m.clearColorAction));
	}

	@Test
	void aModifiedReadOnlySessionCannotBeSaved(@TempDir Path dir) throws Exception {
		Path file = Windows.sample(dir);
		// The file is made read-only before it is opened; of save, save-as and close, only close
		// is then expected enabled.
		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("r--r--r--"));
		FitModel window = Windows.open(file);
		ProfilerMenu m = menu(window);
		Windows.await(window.execute(() -> window.getSession().setModified(true)));
		assertEquals("--+", states(m.saveAction, m.saveAsAction, m.closeAction));
	}
}
