package bratenia.ccma.core.model.library;

import bratenia.ccma.profiler.analysis.CompoundLibrary;
import bratenia.utils.progress.CancelToken;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * The entries of the current compound library.
 */
public final class CompoundList {

	/** A library compound's id and name. */
	public static final class Entry {
		public final int id;
		public final String name;

		Entry(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private CompoundList() {
	}

	public static Collection<Entry> entries() {
		return LibraryRegistry.current().getLibrary().getCompounds().stream()
				.map(c -> new Entry(c.getKey().getId(), c.getName())).collect(Collectors.toList());
	}

	/** Makes the database's library current. */
	public static void prepare(String database, CancelToken token, Object unused) {
		LibraryRegistry.current().setLibrary(CompoundLibrary.forDatabase(database));
	}
}
