package bratenia.ccma.core.model.fit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fitting.CompoundPresetData;
import bratenia.ccma.core.model.library.LibraryRegistry;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.model.params.OffsetState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The compounds of one profile with their concentrations, cluster offsets and marks. Each entry
 * holds its own copy of the compound, whose concentration and shifts are the fit's.
 */
public class FitResults {
	private static final class Entry {
		final Compound compound;
		CompoundPresetData preset = CompoundPresetData.DEFAULT;
		boolean manual;

		Entry(Compound compound) {
			this.compound = compound;
		}
	}

	private final Map<CompoundKey, Entry> entries = new TreeMap<>();
	private final List<Runnable> listeners = new ArrayList<>();
	private final Map<String, Boolean> transactions = new LinkedHashMap<>();
	private boolean pending;

	public FitResults() {
	}

	/** A copy with copies of the compounds; listeners are not copied. */
	public FitResults(FitResults other) {
		other.entries.forEach((key, entry) -> {
			Entry copy = new Entry(entry.compound.copy());
			copy.preset = entry.preset;
			copy.manual = entry.manual;
			entries.put(key, copy);
		});
	}

	/** Adds a copy of the compound, at its concentration, unless one is here already. */
	public Compound add(Compound compound) {
		if (!entries.containsKey(compound.getKey())) {
			entries.put(compound.getKey(), new Entry(compound.copy()));
			changed();
		}
		return entries.get(compound.getKey()).compound;
	}

	/** Adds the current library's compounds of those names that are not here yet. */
	public void include(Collection<String> names) {
		for (String name : names) {
			Compound compound = LibraryRegistry.current().find(name);
			if (compound != null) {
				add(compound);
			}
		}
	}

	public void remove(Compound compound) {
		if (entries.remove(compound.getKey()) != null) {
			changed();
		}
	}

	/** Takes the compound out of the fit. */
	public void exclude(Compound compound) {
		remove(compound);
	}

	public Set<Compound> getCompounds() {
		Set<Compound> compounds = new TreeSet<>();
		entries.values().forEach(e -> compounds.add(e.compound));
		return compounds;
	}

	/** The fit's own instance of the compound with that key, or null. */
	public Compound getCompound(CompoundKey key) {
		Entry entry = entries.get(key);
		return entry == null ? null : entry.compound;
	}

	public int count() {
		return entries.size();
	}

	public boolean contains(Compound compound) {
		return contains(compound.getKey());
	}

	public boolean contains(CompoundKey key) {
		return entries.containsKey(key);
	}

	public Concentration getConcentration(CompoundKey key) {
		Entry entry = entries.get(key);
		return entry == null ? Concentration.DEFAULT : entry.compound.getConcentration();
	}

	public Concentration getConcentration(Compound compound) {
		return getConcentration(compound.getKey());
	}

	/** Sets a concentration the user chose. */
	public void setConcentration(Compound compound, Concentration concentration) {
		Entry entry = entries.get(compound.getKey());
		if (entry != null) {
			entry.compound.setConcentration(concentration);
			entry.manual = true;
			changed();
		}
	}

	/** Sets fitted concentrations, by compound key. */
	public void applyAll(Map<CompoundKey, Concentration> fitted) {
		fitted.forEach((key, concentration) -> {
			Entry entry = entries.get(key);
			if (entry != null) {
				entry.compound.setConcentration(concentration);
				entry.manual = false;
			}
		});
		changed();
	}

	/** True when the compound has a concentration. */
	public boolean isFitted(Compound compound) {
		return !getConcentration(compound).isEmpty();
	}

	/** True when its concentration came from a fit. */
	public boolean hasFit(Compound compound) {
		return isFitted(compound) && !entries.get(compound.getKey()).manual;
	}

	/** True when its concentration was set by the user. */
	public boolean hasUserFit(Compound compound) {
		return isFitted(compound) && entries.get(compound.getKey()).manual;
	}

	/** True when one of its clusters is moved from its library position. */
	public boolean isFlagged(Compound compound) {
		return getOffsets(compound).values().stream().anyMatch(o -> !o.isDefault());
	}

	/** True when a snap has moved one of its clusters. */
	public boolean isSnapped(Compound compound) {
		return isFlagged(compound);
	}

	/** The compound's marks; null when it is not in the fit. */
	public CompoundPresetData getEntry(Compound compound) {
		Entry entry = entries.get(compound.getKey());
		return entry == null ? null : entry.preset;
	}

	public void setPresetData(Compound compound, CompoundPresetData preset) {
		Entry entry = entries.get(compound.getKey());
		if (entry != null) {
			entry.preset = preset;
			changed();
		}
	}

	/** The offset of each cluster of the compound; empty when it is not in the fit. */
	public Map<Element, OffsetState> getOffsets(Compound compound) {
		Map<Element, OffsetState> offsets = new HashMap<>();
		Entry entry = entries.get(compound.getKey());
		if (entry != null) {
			entry.compound.forEachElement(
					i -> offsets.put(entry.compound.getElement(i), OffsetState.of(entry.compound.getShift(i))));
		}
		return offsets;
	}

	public OffsetState getOffsetState(Element element) {
		Entry entry = entries.get(element.getCompoundKey());
		return entry == null ? OffsetState.DEFAULT : OffsetState.of(entry.compound.getShift(element.getElementIndex()));
	}

	public void setOffsetState(Element element, OffsetState state) {
		Entry entry = entries.get(element.getCompoundKey());
		if (entry != null) {
			entry.compound.setShift(element.getElementIndex(), state.getShift());
			changed();
		}
	}

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens (begin true) or closes a named transaction; listeners hear of the changes made within
	 * transactions once the last one closes.
	 */
	public synchronized void setTransaction(String name, boolean begin) {
		if (begin) {
			transactions.put(name, true);
		} else if (transactions.remove(name) != null && transactions.isEmpty() && pending) {
			pending = false;
			listeners.forEach(Runnable::run);
		}
	}

	private synchronized void changed() {
		if (transactions.isEmpty()) {
			listeners.forEach(Runnable::run);
		} else {
			pending = true;
		}
	}
}
