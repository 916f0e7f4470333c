package bratenia.ccma.workspace.analysis;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.profiler.analysis.CompoundLibrary;

/**
 * The compounds of a profile's database as the window draws them: the fit's own instance of a
 * compound, else the library's.
 */
public class SpectraCache {
	private volatile CompoundLibrary library;
	private volatile FitResults fit;
	private volatile boolean enforceWindows = true;

	public void load(CompoundLibrary library, FitResults fit) {
		this.library = library;
		this.fit = fit;
	}

	/** True while snapping keeps each cluster within its window. */
	public boolean isEnforceWindows() {
		return enforceWindows;
	}

	public void setEnforceWindows(boolean value) {
		enforceWindows = value;
	}

	/** True until a profile's library is loaded. */
	public boolean isLoading() {
		return library == null;
	}

	/** The compound with that key, or null. */
	public Compound get(CompoundKey key) {
		Compound own = fit == null ? null : fit.getCompound(key);
		if (own != null || library == null) {
			return own;
		}
		return library.getCompounds().stream().filter(c -> c.getKey().equals(key)).findFirst().orElse(null);
	}
}
