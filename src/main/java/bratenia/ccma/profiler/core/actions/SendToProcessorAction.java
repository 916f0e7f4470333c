/*
 * Sends the window's profile to the Processor module. It warns when that module isn't registered
 * and does nothing when there is no profile. Otherwise it passes the session's document under a
 * name taken from the file and reports the send on the status bar.
 */
package bratenia.ccma.profiler.core.actions;

import bratenia.ccma.application.ModuleType;
import bratenia.ccma.application.modules.ProcessorRegistry;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.utils.threads.ParallelRunner;

/**
 * Hands the window's profile to the Processor module, named after its file.
 */
public class SendToProcessorAction implements Runnable {
	private final FitModel window;

	public SendToProcessorAction(FitModel window) {
		this.window = window;
	}

	@Override
	public void run() {
		FitSession session = window.getSession();
		ProcessorRegistry.Module processor = ProcessorRegistry.getInstance().get(ModuleType.PROCESSOR);
		String label = ModuleType.PROCESSOR.label();
		if (processor == null) {
			MessageDialog.show(window.getWindow(), "The " + label + " is not available.", label, MessageDialog.WARNING, true);
			return;
		}
		if (session.getProfile() == null) {
			return;
		}
		// The regex drops the last dot and everything after it: "run.final.prof" becomes
		// "run.final", while "data" has no dot and stays "data". A session with no file is named
		// "untitled".
		String name = session.getFile() == null ? "untitled"
				: session.getFile().getFileName().toString().replaceFirst("\\.[^.]*$", "");
		processor.receive(name, session.toDocument());
		ParallelRunner.onFx(() -> window.getStatusBar().setText("Sent " + name + " to the " + label));
	}
}
