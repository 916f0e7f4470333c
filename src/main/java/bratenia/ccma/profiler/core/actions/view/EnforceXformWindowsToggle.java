package bratenia.ccma.profiler.core.actions.view;

import bratenia.ccma.profiler.session.FitSession;
import bratenia.ccma.workspace.analysis.SpectraCache;

/**
 * Turns on or off the rule that snapping keeps each cluster within its window.
 */
public class EnforceXformWindowsToggle implements Runnable {
	private final FitSession session;

	public EnforceXformWindowsToggle(FitSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		SpectraCache cache = session.getSpectraCache();
		cache.setEnforceWindows(!cache.isEnforceWindows());
	}
}
