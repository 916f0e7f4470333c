package bratenia.ccma.menu.tools.fitting.fit;

import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.profiler.analysis.CompoundLibrary;
import bratenia.utils.progress.CancelToken;
import bratenia.utils.progress.ProgressListener;

import java.util.Map;

/**
 * Autofit of compound concentrations.
 */
public final class AutoFitCommand {
	/** What a fit runs with; every argument may be null. */
	public static class FitOptions {
		private final ProgressListener progress;
		private final CancelToken cancelToken;
		private final Map profiles;
		private final CompoundLibrary library;
		private final double[] residual;
		private final FitResults oldResults;
		private final FitResults results;
		private final Profile profile;

		public FitOptions() {
			this(null, null, null, null, null, null, null, null);
		}

		/**
		 * @param profiles profiles shared by the fits of a batch
		 * @param residual the spectrum less the compounds that stay as they are
		 * @param oldResults the fit without the compounds being fitted
		 * @param results the fit results the fit reads
		 * @param profile the profile whose line widths the fit uses
		 */
		public FitOptions(ProgressListener progress, CancelToken cancelToken, Map profiles, CompoundLibrary library,
				double[] residual, FitResults oldResults, FitResults results, Profile profile) {
			this.progress = progress == null ? ProgressListener.NONE : progress;
			this.cancelToken = cancelToken == null ? CancelToken.NONE : cancelToken;
			this.profiles = profiles;
			this.library = library;
			this.residual = residual;
			this.oldResults = oldResults;
			this.results = results;
			this.profile = profile;
		}

		public ProgressListener getProgress() {
			return progress;
		}

		public CancelToken getCancelToken() {
			return cancelToken;
		}
	}

	private AutoFitCommand() {
	}
}
