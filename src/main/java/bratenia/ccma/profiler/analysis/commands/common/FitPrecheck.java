package bratenia.ccma.profiler.analysis.commands.common;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.session.FitSession;

import java.util.Set;

/**
 * The check made before a fit runs.
 */
public final class FitPrecheck {
	private FitPrecheck() {
	}

	/**
	 * Tells the user and gives true when the compounds can't be fitted: there is no profile, or
	 * none of them is in the library.
	 */
	public static boolean shouldCancel(FitModel window, Set<Compound> compounds) {
		FitSession session = window.getSession();
		String problem = null;
		if (session.getProfile() == null) {
			problem = "There is no profile to fit.";
		} else if (compounds.stream().noneMatch(c -> session.getLibrary().find(c) != null)) {
			problem = "None of the compounds is in the library.";
		}
		if (problem != null) {
			MessageDialog.show(window.getWindow(), problem, "Fit Concentrations", MessageDialog.WARNING, true);
		}
		return problem != null;
	}
}
