package bratenia.ccma.profiler.core.actions.analysis;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.session.FitSession;

/**
 * Recomputes the sum and subtraction lines from the fit results and redraws them.
 */
public class RegenerateSumLineAction implements Runnable {
	private final FitModel window;

	public RegenerateSumLineAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		FitSession session = window.getSession();
		window.getCalculator().compute(session.getProfile(), session.getFitResults());
		// The window redraws when the session tells of a change.
		session.notifyFitComplete(false);
	}
}
