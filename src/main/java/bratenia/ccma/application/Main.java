/*
 * Starts the JavaFX application: start registers the processor module, builds one window and its
 * menu, puts the menu bar at the top of the window's frame, shows the stage and opens each
 * command-line path in the window. createMenuBar lays the menu's actions out in five menus, and
 * menu turns each entry into a menu item. The menu is disposed when the stage is hidden.
 */
package bratenia.ccma.application;

import bratenia.ccma.application.modules.ProcessorRegistry;
import bratenia.ccma.application.modules.processor.Processor;
import bratenia.ccma.common.ui.menu.action.MenuAction;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.ProfilerMenu;

import java.nio.file.Path;

import javafx.application.Application;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.Stage;

/**
 * Starts the profiler: one window with its menu, with the profile file named on the command line
 * if any.
 */
public class Main extends Application {
	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		// The registry already holds the processor when the window and menu are created; register
		// tells only the listeners present at that moment.
		ProcessorRegistry.getInstance().register(ModuleType.PROCESSOR, new Processor());
		FitModel window = new FitModel(stage);
		ProfilerMenu menu = new ProfilerMenu(window);
		window.getView().frame.setTop(createMenuBar(menu));
		// Disposing the menu on hide detaches it from the window once the stage closes.
		stage.setOnHidden(e -> menu.dispose());
		stage.show();
		// Each raw argument is taken as a file path and opened through window.execute, one task
		// per file, after the stage is shown.
		getParameters().getRaw().forEach(file -> window.execute(() -> window.open(Path.of(file))));
	}

	/** The menu bar of a window: the menu's actions in their groups; null entries are separators. */
	public static MenuBar createMenuBar(ProfilerMenu m) {
		// The colour submenu is built on its own so the whole Menu can be disabled in step with
		// assignColorAction; a Menu passed as an entry is added as it is.
		Menu colour = menu(m.assignColorAction.getName(), m.chooseColorAction, m.clearColorAction);
		colour.disableProperty().bind(m.assignColorAction.enabledProperty().not());
		return new MenuBar(
				menu("File", m.openSpectrumAction, m.saveAction, m.saveAsAction, m.closeAction, null,
						m.importProfileAction, m.exportPackAction, m.exportTableAction, m.sendToProcessorAction, null,
						m.exitAction),
				menu("Edit", m.undoAction, m.redoAction, null, m.selectAllAction, m.rememberSelectionAction,
						m.restoreSelectionAction, null, m.enforceXformWindowsAction, m.clusterNavigatorAction,
						m.changeColumnsAction, m.compoundDisplayAction, m.sampleDisplayAction,
						menu("Units", m.mmolUnitAction, m.micromolUnitAction, m.mgUnitAction)),
				menu("Selection", m.autofitAction, m.snapCompoundAction, m.snapSubtractionAction, null, m.addStarAction,
						m.unstarAction, m.addPinAction, m.unpinAction, colour, m.scaleConcentrationAction, null,
						m.clearFitAction, m.clearTransformsAction, m.clearConcentrationsAction, m.resetCompoundAction),
				menu("Tools", m.fitConcentrationsAction, m.spectralBinningAction, m.filterCompoundAction, m.phToolAction,
						m.exportDataAction, m.exportDiscoverMAction, null, m.batchAutofitAction, m.batchEditAction,
						m.batchImportAction, m.batchFitAction, m.batchSnapAction),
				menu("Development", m.regenerateSumLineAction, m.maxConcentrationAction, m.matchFactorsAction));
	}

	private static Menu menu(String name, Object... entries) {
		Menu menu = new Menu(name);
		// There are three kinds of entry: null gives a separator, a MenuAction gives its own menu
		// item, and anything else is cast to MenuItem. A Menu, being a MenuItem, nests as a
		// submenu, and any other type throws ClassCastException.
		for (Object entry : entries) {
			menu.getItems().add(entry == null ? new SeparatorMenuItem()
					: entry instanceof MenuAction ? ((MenuAction) entry).createMenuItem() : (MenuItem) entry);
		}
		return menu;
	}
}
