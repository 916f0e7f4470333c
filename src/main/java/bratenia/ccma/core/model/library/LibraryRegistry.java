package bratenia.ccma.core.model.library;

import bratenia.ccma.common.model.events.ListenerHub;
import bratenia.ccma.profiler.analysis.CompoundLibrary;

/**
 * Holds the current compound library; the standard one until another is prepared.
 */
public final class LibraryRegistry {
	private static final ListenerHub CURRENT = new ListenerHub(CompoundLibrary.forDatabase("standard"));

	private LibraryRegistry() {
	}

	public static ListenerHub current() {
		return CURRENT;
	}
}
