/*
 * Runs the file chooser, the save prompt and the window's open in that order, stopping at the
 * first refusal, and shows a RuntimeException from the open in an error dialog.
 */
package bratenia.ccma.profiler.core.actions.file;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.menu.FitModel;

import java.nio.file.Path;

/**
 * Loads a profile file the user picks into the window, after asking to save a modified profile.
 */
public class OpenSpectrumAction implements Runnable {
	private final FitModel window;
	private final SpectrumFileChooser chooser;

	public OpenSpectrumAction(FitModel window, SpectrumFileChooser chooser) {
		this.window = window;
		this.chooser = chooser;
	}

	@Override
	public void run() {
		Path file = chooser.open(window.getWindow());
		// The file is chosen first, so a cancelled chooser never brings up the save prompt.
		if (file == null || !SaveAction.askToSave(window)) {
			return;
		}
		try {
			window.open(file);
		} catch (RuntimeException e) {
			MessageDialog.show(window.getWindow(), "Could not read " + file + ": " + e.getMessage(), "Open",
					MessageDialog.ERROR, true);
		}
	}
}
