package bratenia.ccma.profiler.core.actions.file;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.session.FitSession;

import java.nio.file.Path;

/**
 * Saves the window's profile to its file or, for Save As (or when it has none), to a file the
 * user picks.
 */
public class SaveAction implements Runnable {
	private final FitModel window;
	private final boolean saveAs;

	public SaveAction(FitModel window, boolean saveAs) {
		this.window = window;
		this.saveAs = saveAs;
	}

	/**
	 * Asks to save the window's profile when it is modified; true when the caller may drop it
	 * (saved, or the user lets the changes go).
	 */
	public static boolean askToSave(FitModel window) {
		FitSession session = window.getSession();
		if (session.getProfile() == null || !session.isModified()) {
			return true;
		}
		String name = session.getFile() == null ? "The profile" : session.getFile().getFileName().toString();
		if (MessageDialog.confirm(window.getWindow(), name + " has changes that are not saved. Save them first?", "Save Changes")) {
			return new SaveAction(window, false).save();
		}
		return MessageDialog.confirm(window.getWindow(), "Drop the changes to " + name + "?", "Drop Changes");
	}

	@Override
	public void run() {
		save();
	}

	/** Saves; true when the profile was written. */
	public boolean save() {
		FitSession session = window.getSession();
		if (session.getProfile() == null) {
			return false;
		}
		Path file = session.getFile();
		if (saveAs || file == null || session.isReadOnly()) {
			file = chooseFile();
		}
		if (file == null) {
			return false;
		}
		if (!ProfileStore.save(file, session.toDocument())) {
			MessageDialog.show(window.getWindow(), "Could not write " + file, "Save", MessageDialog.ERROR, true);
			return false;
		}
		session.setFile(file);
		session.setModified(false);
		return true;
	}

	/** The file to save to, or null. */
	protected Path chooseFile() {
		return new SpectrumFileChooser().save(window.getWindow(), window.getSession().getFile());
	}
}
