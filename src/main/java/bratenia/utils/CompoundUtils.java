package bratenia.utils;

import bratenia.ccma.core.model.compounds.Compound;

import java.util.Collection;

/**
 * Helpers over collections of compounds.
 */
public final class CompoundUtils {
	private CompoundUtils() {
	}

	/** True when a compound with the same key is in the collection. */
	public static boolean containsCompound(Compound compound, Collection<? extends Compound> compounds) {
		return compound != null && compounds.stream().anyMatch(c -> c.getKey().equals(compound.getKey()));
	}
}
