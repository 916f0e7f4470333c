/*
 * Selects every row of the compound table, handing the work to ParallelRunner.execute instead of
 * running it on the calling thread.
 */
package bratenia.ccma.profiler.core.actions;

import bratenia.ccma.menu.FitModel;
import bratenia.utils.threads.ParallelRunner;

/**
 * Selects every row of the compound table.
 */
public class SelectAllAction implements Runnable {
	private final FitModel window;

	public SelectAllAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		ParallelRunner.execute(() -> window.getTable().getSelectionModel().selectAll());
	}
}
