package bratenia.ccma.common.model.events;

/**
 * Hears of compounds' properties being added or removed and of changes to their state (as the
 * concentrations of a fit); external changes come from outside this window.
 */
public interface CompoundChangeListener extends CompoundListener {
	void onPropertyAdded(CompoundChange change, String property, boolean external);

	void onPropertyRemoved(CompoundChange change, String property, boolean external);

	void onStateChanged(boolean external);
}
