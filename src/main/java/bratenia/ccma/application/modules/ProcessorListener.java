package bratenia.ccma.application.modules;

import bratenia.ccma.application.ModuleType;

/**
 * Hears when a module of the suite becomes available or goes away.
 */
public interface ProcessorListener {
	void onModuleAdded(ModuleType module);

	void onModuleRemoved(ModuleType module);
}
