package bratenia.ccma.profiler.core.actions;

import bratenia.ccma.menu.FitModel;
import bratenia.utils.threads.ParallelRunner;

/**
 * Asks a ppm location and shows in the table only the compounds with a cluster there; an empty
 * location shows all again.
 */
public class FilterCompoundAction implements Runnable {
	private final FitModel window;

	public FilterCompoundAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		String text = askLocation();
		if (text == null) {
			return;
		}
		Double ppm;
		try {
			ppm = text.isBlank() ? null : Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			Prompts.status(window, "Not a ppm location: " + text);
			return;
		}
		ParallelRunner.execute(() -> {
			window.getTable().setLocationFilter(ppm);
			window.getTable().update();
		});
	}

	/** The location the user enters, in ppm (empty for all), or null when cancelled. */
	protected String askLocation() {
		return Prompts.askText(window, "Filter Compounds", "Location (ppm, empty for all):", "");
	}
}
