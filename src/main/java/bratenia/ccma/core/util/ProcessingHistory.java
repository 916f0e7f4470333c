package bratenia.ccma.core.util;

import bratenia.ccma.core.model.spectra.Spectrum;
import bratenia.utils.ranges.Interval;

import java.util.ArrayList;
import java.util.List;

/**
 * The processing steps a spectrum went through that the profiler needs: its deleted regions.
 */
public class ProcessingHistory {
	/** A region removed from the spectrum, in points. */
	public static final class Deletion {
		private final Interval region;

		public Deletion(Interval region) {
			this.region = region;
		}

		public Interval getRegion() {
			return region;
		}

		@Override
		public String toString() {
			return region.toString();
		}
	}

	private final List<Deletion> deletions = new ArrayList<>();

	public List<Deletion> getDeletions() {
		return deletions;
	}

	public static List<Deletion> getDeletedRegions(Spectrum spectrum) {
		return new ArrayList<>(spectrum.getHistory().getDeletions());
	}
}
