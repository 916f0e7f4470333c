package bratenia.ccma.core;

import bratenia.ccma.core.ui.dialogs.MessageDialog;

import javafx.stage.Window;

/**
 * Tells the user that the licence does not allow the batch tools.
 */
public final class LicenseDialog {

	private LicenseDialog() {
	}

	/** Shows the message and waits; callable from any thread. */
	public static void show(Window owner) {
		MessageDialog.show(owner, "The batch tools need a valid license, and none is installed.",
				"License", MessageDialog.WARNING, true);
	}
}
