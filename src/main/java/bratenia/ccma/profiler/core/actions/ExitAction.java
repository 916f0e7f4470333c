package bratenia.ccma.profiler.core.actions;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.core.actions.file.SaveAction;

import javafx.application.Platform;

/**
 * Ends the program, after asking to save a modified profile.
 */
public class ExitAction implements Runnable {
	private final FitModel window;

	public ExitAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		if (SaveAction.askToSave(window)) {
			Platform.exit();
		}
	}
}
