package bratenia.ccma.application.modules.files;

import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.utils.threads.ParallelRunner;

import java.io.File;
import java.nio.file.Path;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Asks the user for a profile file (or a file of another type) with the JavaFX file chooser;
 * callable from any thread.
 */
public class SpectrumFileChooser {
	private final String description;
	private final String extension;

	public SpectrumFileChooser() {
		this("Profile files", ProfileStore.EXTENSION);
	}

	public SpectrumFileChooser(String description, String extension) {
		this.description = description;
		this.extension = extension;
	}

	/** The file to read, or null. */
	public Path open(Window owner) {
		return show(owner, null, false);
	}

	/** The file to write, proposed next to and named after near (may be null), or null. */
	public Path save(Window owner, Path near) {
		return show(owner, near, true);
	}

	private Path show(Window owner, Path near, boolean save) {
		File file = ParallelRunner.onFxAndWait(() -> {
			FileChooser chooser = new FileChooser();
			chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(description, "*." + extension));
			if (near != null && near.getParent() != null) {
				chooser.setInitialDirectory(near.getParent().toFile());
				chooser.setInitialFileName(near.getFileName().toString().replaceFirst("\\.[^.]*$", "") + "." + extension);
			}
			return save ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
		});
		return file == null ? null : file.toPath();
	}
}
