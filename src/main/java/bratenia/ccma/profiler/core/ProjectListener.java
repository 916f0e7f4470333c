package bratenia.ccma.profiler.core;

import bratenia.ccma.core.model.compounds.Compound;

/**
 * Hears of changes to a window's project: its profile and the reference concentrations.
 */
public interface ProjectListener {
	/** The profile or its reference concentrations changed. */
	void onChanged();

	/** The profile was closed. */
	void onCleared();

	/** A compound of the project changed, from this window or (externally) from another. */
	void onCompoundChanged(Compound compound, boolean externally);
}
