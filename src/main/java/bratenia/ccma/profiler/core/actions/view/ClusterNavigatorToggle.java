package bratenia.ccma.profiler.core.actions.view;

import bratenia.ccma.profiler.session.FitSession;

/**
 * Shows or hides the cluster navigator beside the compound table.
 */
public class ClusterNavigatorToggle implements Runnable {
	private final FitSession session;

	public ClusterNavigatorToggle(FitSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		session.setClusterNavigatorShown(!session.isClusterNavigatorShown());
	}
}
