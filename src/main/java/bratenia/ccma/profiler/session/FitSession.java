package bratenia.ccma.profiler.session;

import bratenia.ccma.common.model.compound.ActiveCompound;
import bratenia.ccma.core.io.profiles.ProfileDocument;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.RangeUnit;
import bratenia.ccma.profiler.analysis.CompoundLibrary;
import bratenia.ccma.profiler.core.ConcentrationStore;
import bratenia.ccma.workspace.analysis.SpectraCache;
import bratenia.utils.ranges.Interval;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What one window works on: the profile, its fit results, the compound library and spectra cache
 * of its database, the selection, the file and its state. Listeners hear of every change, but not
 * while updates are suspended or a batch is open.
 */
public class FitSession {
	private volatile Profile profile;
	private volatile FitResults fitResults;
	private volatile CompoundLibrary library = new CompoundLibrary();
	private final SpectraCache spectraCache = new SpectraCache();
	private final ConcentrationStore store = new ConcentrationStore();
	private Map<String, String> header = new LinkedHashMap<>();
	private volatile Set<Compound> selected = Set.of();
	private volatile Path file;
	private volatile boolean modified;
	private volatile boolean readOnly;
	private volatile Interval region;
	private volatile boolean clusterNavigatorShown;
	private final Set<String> holds = Collections.synchronizedSet(new HashSet<>());
	private final Set<String> busy = Collections.synchronizedSet(new HashSet<>());
	private volatile boolean pending;
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
	private final Runnable resultsListener = this::changed;

	/** Takes the document read from the file (null for a new one) as the session's profile. */
	public void load(ProfileDocument document, Path from) {
		if (fitResults != null) {
			fitResults.removeListener(resultsListener);
		}
		profile = new Profile(document.getSpectrum());
		fitResults = document.getFitResults();
		fitResults.addListener(resultsListener);
		header = document.getHeader();
		library = CompoundLibrary.forDatabase(profile.getDatabase());
		spectraCache.load(library, fitResults);
		selected = Set.of();
		file = from;
		readOnly = from != null && Files.exists(from) && !from.toFile().canWrite() || isMarkedReadOnly(from);
		modified = false;
		store.compute(profile, fitResults.getCompounds());
		changed();
	}

	/** Drops the profile. */
	public void clear() {
		if (fitResults != null) {
			fitResults.removeListener(resultsListener);
		}
		profile = null;
		fitResults = null;
		selected = Set.of();
		file = null;
		modified = false;
		readOnly = false;
		spectraCache.load(null, null);
		store.clear();
		changed();
	}

	/** The session as a document to save. */
	public ProfileDocument toDocument() {
		return new ProfileDocument(header, profile, fitResults);
	}

	public Profile getProfile() {
		return profile;
	}

	public FitResults getFitResults() {
		return fitResults;
	}

	public Map<String, String> getHeader() {
		return header;
	}

	public CompoundLibrary getLibrary() {
		return library;
	}

	public SpectraCache getSpectraCache() {
		return spectraCache;
	}

	public ConcentrationStore getStore() {
		return store;
	}

	/** The selected compounds (the fit's instances). */
	public Set<Compound> getSelected() {
		return selected;
	}

	public void setSelected(Set<Compound> compounds) {
		selected = Collections.unmodifiableSet(new TreeSet<>(compounds));
		changed();
	}

	/** The compounds the edits act on: the selected ones. */
	public Set<Compound> getCompounds() {
		return new TreeSet<>(selected);
	}

	/** Every cluster of the selected compounds. */
	public Set<Element> getSelectedPeaks() {
		Set<Element> elements = new TreeSet<>();
		selected.forEach(c -> c.forEachElement(i -> elements.add(c.getElement(i))));
		return elements;
	}

	/** The keys of the fit's compounds. */
	public Set<CompoundKey> getCompoundKeys() {
		Set<CompoundKey> keys = new TreeSet<>();
		if (fitResults != null) {
			fitResults.getCompounds().forEach(c -> keys.add(c.getKey()));
		}
		return keys;
	}

	/** The region chosen on the plot, in the unit asked, or null. */
	public Interval getRegion(RangeUnit unit) {
		Interval ppm = region;
		if (ppm == null || unit == RangeUnit.PPM || profile == null) {
			return ppm;
		}
		return new Interval(profile.toIndex(ppm.getLower()), profile.toIndex(ppm.getUpper()));
	}

	/** Sets the chosen region, in ppm; null for none. */
	public void setRegion(Interval ppm) {
		region = ppm;
	}

	public Path getFile() {
		return file;
	}

	public void setFile(Path file) {
		this.file = file;
		readOnly = false;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean value) {
		modified = value;
		changed();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/** True while the window shows the cluster navigator. */
	public boolean isClusterNavigatorShown() {
		return clusterNavigatorShown;
	}

	public void setClusterNavigatorShown(boolean value) {
		clusterNavigatorShown = value;
		changed();
	}

	/** True when there are changes to save to the session's file. */
	public boolean canSave() {
		return file != null && modified;
	}

	/** True while no long operation runs on the session. */
	public boolean isReady() {
		return busy.isEmpty();
	}

	/** Marks the session busy under a name until end is called with it. */
	public void begin(String name) {
		busy.add(name);
	}

	public void end(String name) {
		busy.remove(name);
	}

	/** Holds the listeners back until resumeUpdates is called with the same key. */
	public void suspendUpdates(String key) {
		holds.add(key);
	}

	public void resumeUpdates(String key) {
		if (holds.remove(key) && holds.isEmpty() && pending) {
			changed();
		}
	}

	public void beginBatch(String key) {
		suspendUpdates(key);
	}

	public void endBatch(String key) {
		resumeUpdates(key);
	}

	/** A fit changed the results; a change made by the user marks the session modified. */
	public void notifyFitComplete(boolean byUser) {
		if (byUser) {
			modified = true;
		}
		changed();
	}

	/** The compounds of the profile. */
	public Set<Compound> getSpectra() {
		return fitResults == null ? Set.of() : fitResults.getCompounds();
	}

	/** True when a snap has moved a cluster of one of the fit's compounds. */
	public boolean hasSnapped() {
		FitResults fit = fitResults;
		return fit != null && fit.getCompounds().stream().anyMatch(fit::isSnapped);
	}

	/** The first selected compound, or null. */
	public ActiveCompound getActiveCompound() {
		return selected.isEmpty() ? null : new ActiveCompound(selected.iterator().next());
	}

	/** True when the file's owner may not write it (as root, too). */
	private static boolean isMarkedReadOnly(Path file) {
		try {
			return file != null && Files.exists(file) && !Files.getPosixFilePermissions(file).contains(PosixFilePermission.OWNER_WRITE);
		} catch (IOException | UnsupportedOperationException e) {
			return false;
		}
	}

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	private void changed() {
		if (!holds.isEmpty()) {
			pending = true;
			return;
		}
		pending = false;
		listeners.forEach(Runnable::run);
	}
}
