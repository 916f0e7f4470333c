package bratenia.ccma.application.modules;

import bratenia.ccma.application.ModuleType;
import bratenia.ccma.core.io.profiles.ProfileDocument;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The modules of the suite that are available to the profiler, and the listeners that hear of
 * them.
 */
public final class ProcessorRegistry {
	/** A module that takes a profile handed to it. */
	public interface Module {
		/** Takes the profile, named as given. */
		void receive(String name, ProfileDocument profile);
	}

	private static final ProcessorRegistry INSTANCE = new ProcessorRegistry();

	private final Map<ModuleType, Module> modules = new ConcurrentHashMap<>();
	private final List<ProcessorListener> listeners = new CopyOnWriteArrayList<>();

	private ProcessorRegistry() {
	}

	public static ProcessorRegistry getInstance() {
		return INSTANCE;
	}

	/** Makes the module available and tells the listeners. */
	public void register(ModuleType type, Module module) {
		modules.put(type, module);
		listeners.forEach(l -> l.onModuleAdded(type));
	}

	public boolean isAvailable(ModuleType type) {
		return modules.containsKey(type);
	}

	/** The module, or null when it is not available. */
	public Module get(ModuleType type) {
		return modules.get(type);
	}

	public void addListener(ProcessorListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ProcessorListener listener) {
		listeners.remove(listener);
	}
}
