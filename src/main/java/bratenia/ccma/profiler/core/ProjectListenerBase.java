package bratenia.ccma.profiler.core;

import bratenia.ccma.core.model.compounds.Compound;

/**
 * A ProjectListener that ignores every event; subclasses take the ones they need.
 */
public abstract class ProjectListenerBase implements ProjectListener {
	@Override
	public void onChanged() {
	}

	@Override
	public void onCleared() {
	}

	@Override
	public void onCompoundChanged(Compound compound, boolean externally) {
	}
}
