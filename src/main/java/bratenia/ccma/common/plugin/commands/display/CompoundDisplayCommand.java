package bratenia.ccma.common.plugin.commands.display;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.PlotPanel;
import bratenia.utils.commands.AbstractCommand;
import bratenia.utils.threads.ParallelRunner;

/**
 * Turns the drawing of each compound's own curve in the plot on or off.
 */
public class CompoundDisplayCommand extends AbstractCommand {
	private final FitModel window;

	public CompoundDisplayCommand(FitModel window) {
		super(false, true, false);
		this.window = window;
	}

	@Override
	public void run() {
		PlotPanel plot = window.getView().plotPanel;
		ParallelRunner.execute(() -> plot.setCompoundsShown(!plot.isCompoundsShown()));
	}
}
