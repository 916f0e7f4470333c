package bratenia.ccma.profiler.core.actions.compound;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.core.actions.Prompts;
import bratenia.ccma.profiler.session.FitSession;

/**
 * Shows the sample's pH and lets the user set it; it is kept in the profile file's header.
 */
public class PhToolAction implements Runnable {
	private final FitModel window;

	public PhToolAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		FitSession session = window.getSession();
		String current = session.getHeader().getOrDefault("ph", "");
		String text = askPh(current);
		if (text == null || text.trim().equals(current)) {
			return;
		}
		try {
			Double.parseDouble(text);
		} catch (NumberFormatException e) {
			Prompts.status(window, "Not a pH: " + text);
			return;
		}
		session.getHeader().put("ph", text.trim());
		session.setModified(true);
	}

	/** The pH the user enters, shown the current one, or null when cancelled. */
	protected String askPh(String current) {
		return Prompts.askText(window, "pH Tool", "pH of the sample:", current);
	}
}
