package bratenia.ccma.common.model.events;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.profiler.analysis.CompoundLibrary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The current compound library and the listeners to its compounds.
 */
public class ListenerHub {
	private final List<CompoundListener> listeners = new CopyOnWriteArrayList<>();
	private volatile CompoundLibrary library;

	public ListenerHub(CompoundLibrary library) {
		this.library = library;
	}

	public CompoundLibrary getLibrary() {
		return library;
	}

	public void setLibrary(CompoundLibrary library) {
		this.library = library;
	}

	/** The library's compound of that name, or null. */
	public Compound find(String name) {
		return library.find(name);
	}

	public void addListener(CompoundListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CompoundListener listener) {
		listeners.remove(listener);
	}

	/** Tells every listener of an event. */
	public void fire(Consumer<CompoundListener> event) {
		listeners.forEach(event);
	}
}
