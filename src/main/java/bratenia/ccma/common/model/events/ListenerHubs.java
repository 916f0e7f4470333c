package bratenia.ccma.common.model.events;

import bratenia.ccma.core.model.library.LibraryRegistry;

/**
 * The program's listener hub: the current library's.
 */
public final class ListenerHubs {
	private ListenerHubs() {
	}

	public static ListenerHub instance() {
		return LibraryRegistry.current();
	}
}
