/*
 * Hands the table's unit change to ParallelRunner.execute instead of setting it on the calling
 * thread; the unit is fixed when the action is built.
 */
package bratenia.ccma.profiler.core.actions.view;

import bratenia.ccma.common.units.Unit;
import bratenia.ccma.menu.FitModel;
import bratenia.utils.threads.ParallelRunner;

/**
 * Shows the compound table's concentrations in a unit.
 */
public class UnitChangeAction implements Runnable {
	private final FitModel window;
	private final Unit unit;

	public UnitChangeAction(FitModel window, Unit unit) {
		this.window = window;
		this.unit = unit;
	}

	@Override
	public void run() {
		ParallelRunner.execute(() -> window.getTable().setUnit(unit));
	}
}
