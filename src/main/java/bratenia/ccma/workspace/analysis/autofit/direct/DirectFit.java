package bratenia.ccma.workspace.analysis.autofit.direct;

import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.menu.FitModel;

import java.util.Set;

/**
 * Settles a snap that needs no search.
 */
public final class DirectFit {
	private DirectFit() {
	}

	/**
	 * Settles a snap of compounds none of which is in the fit (nothing to move), saying so on the
	 * status bar; true when it did (never for no compounds). Call on the JavaFX thread.
	 */
	public static boolean tryFit(FitModel host, Set<CompoundKey> keys) {
		FitResults fit = host.getSession().getFitResults();
		if (fit == null || keys.isEmpty() || keys.stream().anyMatch(fit::contains)) {
			return false;
		}
		host.getStatusBar().setText("None of the compounds is in the fit; nothing was snapped.");
		return true;
	}
}
