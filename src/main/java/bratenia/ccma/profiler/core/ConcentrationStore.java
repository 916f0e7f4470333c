package bratenia.ccma.profiler.core;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.model.profile.estimate.ConcentrationEstimator;
import bratenia.ccma.core.units.Concentration;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reference concentration of each compound of a profile: the most the spectrum allows,
 * estimated when the profile is loaded.
 */
public class ConcentrationStore {
	private final Map<CompoundKey, Concentration> references = new ConcurrentHashMap<>();
	private final List<ProjectListener> listeners = new CopyOnWriteArrayList<>();

	/** Estimates the references of the compounds on the profile. */
	public void compute(Profile profile, Collection<Compound> compounds) {
		references.clear();
		compounds.forEach(c -> references.put(c.getKey(), ConcentrationEstimator.estimate(profile, c)));
		listeners.forEach(ProjectListener::onChanged);
	}

	public void clear() {
		references.clear();
		listeners.forEach(ProjectListener::onCleared);
	}

	/** Tells the listeners that a compound of the project changed. */
	public void compoundChanged(Compound compound, boolean externally) {
		listeners.forEach(l -> l.onCompoundChanged(compound, externally));
	}

	public boolean isEmpty() {
		return references.isEmpty();
	}

	/** The reference, or the empty concentration when there is none. */
	public Concentration getConcentration(Compound compound) {
		return references.getOrDefault(compound.getKey(), Concentration.DEFAULT);
	}

	/** The stored reference, or null. */
	public Concentration getEntry(Compound compound) {
		return references.get(compound.getKey());
	}

	public void addListener(ProjectListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ProjectListener listener) {
		listeners.remove(listener);
	}
}
