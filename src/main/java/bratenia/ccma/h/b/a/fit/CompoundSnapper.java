package bratenia.ccma.h.b.a.fit;

import bratenia.ccma.core.compute.spectra.peaks.Fitter;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.compounds.keys.PeakKey;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.library.LibraryRegistry;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.model.params.OffsetState;
import bratenia.ccma.workspace.analysis.SpectraCache;
import bratenia.utils.progress.ProgressCounter;
import bratenia.utils.ranges.Interval;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Moves compounds' clusters to where a line matches them best.
 */
public final class CompoundSnapper {
	private CompoundSnapper() {
	}

	/**
	 * For each element, the offset from its library place at which its cluster, drawn at the
	 * compound's default concentration, best matches the options' subtraction spectrum (else the
	 * profile): within its window while the cache enforces windows, else within three. Without a
	 * cache the compounds come from the current library. Elements whose compound is not found, or
	 * that match nowhere, are left out. Stops when cancelled.
	 */
	public static SortedMap<Element, OffsetState> snap(Collection<Element> elements, Profile profile,
			SnapCompoundsTask.SnapOptions options) {
		Profile line = profile;
		if (options.getSubtractionSpectrum() != null) {
			line = new Profile(profile);
			line.setData(options.getSubtractionSpectrum());
		}
		SpectraCache cache = options.getSpectraCache();
		ProgressCounter progress = new ProgressCounter(options.getProgress(), elements.size());
		SortedMap<Element, OffsetState> result = new TreeMap<>();
		for (Element element : elements) {
			if (options.getCancelToken().isCancelled()) {
				break;
			}
			Compound found = cache == null ? LibraryRegistry.current().find(element.getCompoundKey().getName())
					: cache.get(element.getCompoundKey());
			if (found instanceof SpectralCompound) {
				SpectralCompound compound = (SpectralCompound) found.copy();
				compound.setConcentration(compound.getDefaultConcentration());
				int e = element.getElementIndex();
				Set<PeakKey> peaks = new HashSet<>();
				compound.forEachPeak(e, p -> peaks.add(new PeakKey(e, p)));
				double window = compound.getWindow(e) * (cache == null || cache.isEnforceWindows() ? 1 : 3);
				double extra = window - compound.getWindow(e);
				Interval region = compound.getElementRegion(e, true);
				double[] ssr = new double[2];
				double[] params = new double[2];
				new Fitter(compound, line, peaks, false).fit(line.toIndex(region.min() - extra),
						line.toIndex(region.max() + extra), ssr, params);
				if (params[0] > 0) {
					double limit = window / line.getStep();
					double shift = Math.max(-limit, Math.min(limit, params[1])) * line.getStep();
					result.put(element, OffsetState.of(shift));
				}
			}
			progress.step();
		}
		return result;
	}

	/** Sets the offsets in the fit; gives the offsets they replaced. */
	public static SortedMap<Element, OffsetState> applyResults(Map<Element, OffsetState> offsets, FitResults fit) {
		SortedMap<Element, OffsetState> replaced = new TreeMap<>();
		fit.setTransaction(CompoundSnapper.class.getName(), true);
		offsets.forEach((element, offset) -> {
			replaced.put(element, fit.getOffsetState(element));
			fit.setOffsetState(element, offset);
		});
		fit.setTransaction(CompoundSnapper.class.getName(), false);
		return replaced;
	}
}
