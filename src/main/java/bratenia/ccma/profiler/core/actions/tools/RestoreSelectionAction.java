/*
 * Holds one remembered set of compound keys in a static field that every instance shares, and on
 * run selects the fit's compounds whose keys are in it.
 */
package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.session.FitSession;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Selects again the compounds that {@link RememberSelectionAction} kept.
 */
public class RestoreSelectionAction implements Runnable {
	/**
	 * Always replaced by a new immutable set and never changed in place.
	 */
	private static volatile Set<CompoundKey> remembered = Set.of();

	private final FitModel window;

	public RestoreSelectionAction(FitModel window) {
		this.window = window;
	}

	/** Forgets the remembered selection. */
	public static void initialize() {
		remembered = Set.of();
	}

	/** The keys of the remembered compounds. */
	public static Set<CompoundKey> getRememberedSelection() {
		return remembered;
	}

	static void remember(Set<CompoundKey> keys) {
		remembered = Set.copyOf(keys);
	}

	@Override
	public void run() {
		// Read once into a local, so a concurrent remember cannot swap the set during the filter;
		// keys with no compound in the fit are ignored.
		Set<CompoundKey> keys = remembered;
		FitSession session = window.getSession();
		session.setSelected(session.getFitResults().getCompounds().stream().filter(c -> keys.contains(c.getKey())).collect(Collectors.toSet()));
	}
}
