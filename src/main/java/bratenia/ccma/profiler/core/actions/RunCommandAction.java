package bratenia.ccma.profiler.core.actions;

import bratenia.ccma.menu.FitModel;
import bratenia.utils.commands.Command;

/**
 * Runs a command for a window, which takes the command's result onto its undo history; the
 * status bar tells when a command was cancelled.
 */
public class RunCommandAction implements Command {
	private final FitModel window;
	private final Command command;

	public RunCommandAction(FitModel window, Command command) {
		this.window = window;
		this.command = command;
	}

	@Override
	public void run() {
		command.run();
		if (command.isCancelled()) {
			bratenia.utils.threads.ParallelRunner.onFx(() -> window.getStatusBar().setText("Cancelled"));
		}
	}

	@Override
	public boolean isCancelled() {
		return command.isCancelled();
	}

	@Override
	public Command getResult() {
		return command.getResult();
	}

	@Override
	public String getUndoName() {
		return command.getUndoName();
	}

	@Override
	public String getRedoName() {
		return command.getRedoName();
	}
}
