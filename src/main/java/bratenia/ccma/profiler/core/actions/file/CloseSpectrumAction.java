package bratenia.ccma.profiler.core.actions.file;

import bratenia.ccma.menu.FitModel;

/**
 * Closes the window's profile, leaving the window empty; when asked to, first asks to save a
 * modified profile.
 */
public class CloseSpectrumAction implements Runnable {
	private final FitModel window;
	private final boolean ask;

	public CloseSpectrumAction(FitModel window, boolean ask) {
		this.window = window;
		this.ask = ask;
	}

	@Override
	public void run() {
		if (window.getSession().getProfile() != null && (!ask || SaveAction.askToSave(window))) {
			window.getSession().clear();
		}
	}
}
