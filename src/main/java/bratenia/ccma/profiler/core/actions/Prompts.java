package bratenia.ccma.profiler.core.actions;

import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.menu.FitModel;
import bratenia.utils.threads.ParallelRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.TextInputDialog;

/**
 * Asks the user for a value on the JavaFX thread, and writes text files.
 */
public final class Prompts {
	private Prompts() {
	}

	/** The text the user enters, or null when cancelled. */
	public static String askText(FitModel window, String title, String prompt, String initial) {
		return ParallelRunner.onFxAndWait(() -> {
			TextInputDialog dialog = new TextInputDialog(initial);
			dialog.initOwner(window.getWindow());
			dialog.setTitle(title);
			dialog.setHeaderText(null);
			dialog.setContentText(prompt);
			return dialog.showAndWait().orElse(null);
		});
	}

	/** Writes the text to the file; tells the user when that fails. */
	public static void write(FitModel window, Path file, String text) {
		try {
			Files.writeString(file, text);
		} catch (IOException e) {
			MessageDialog.show(window.getWindow(), "Could not write " + file + ": " + e.getMessage(), "Error",
					MessageDialog.ERROR, true);
		}
	}

	/** Shows the text in the window's status bar. */
	public static void status(FitModel window, String text) {
		ParallelRunner.onFx(() -> window.getStatusBar().setText(text));
	}
}
