package bratenia.ccma.application;

/**
 * The other programs of the suite that the profiler can reach.
 */
public enum ModuleType {
	PROCESSOR("Processor"),
	LIBMAN("Library Manager");

	private final String label;

	ModuleType(String label) {
		this.label = label;
	}

	/** The module's name as the user sees it. */
	public String label() {
		return label;
	}
}
