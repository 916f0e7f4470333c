package bratenia.ccma.menu.tools.fitting.fit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.h.b.a.fit.RegionFitter;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Messages;
import bratenia.ccma.profiler.analysis.CompoundLibrary;
import bratenia.ccma.profiler.core.actions.compound.CompoundEditAction;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.utils.commands.AbstractCommand;
import bratenia.utils.commands.Command;
import bratenia.utils.progress.CancelToken;
import bratenia.utils.progress.ProgressListener;
import bratenia.utils.ranges.Interval;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Autofit of compound concentrations: each compound is fitted alone to the spectrum over the
 * regions of its own clusters. Its result restores the previous concentrations.
 */
public final class AutoFitCommand extends AbstractCommand {
	/**
	 * What a fit runs with: its progress and cancel token (null for none). The fits here read
	 * their compounds, profile and results from their own arguments, so the other values the
	 * callers pass are not kept.
	 */
	public static class FitOptions {
		private final ProgressListener progress;
		private final CancelToken cancelToken;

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
		}

		public ProgressListener getProgress() {
			return progress;
		}

		public CancelToken getCancelToken() {
			return cancelToken;
		}
	}

	private final FitModel window;
	private Command result;

	private AutoFitCommand(FitModel window) {
		super(true, true, true);
		this.window = window;
		setUndoName(Messages.autofitUndoMenuName$);
		setRedoName(Messages.autofitRedoMenuName$);
	}

	/** Autofits the window's selected compounds. */
	public static AutoFitCommand create(FitModel window) {
		return new AutoFitCommand(window);
	}

	@Override
	public void run() {
		super.run();
		FitSession session = window.getSession();
		FitResults results = session.getFitResults();
		if (results == null) {
			return;
		}
		Map<CompoundKey, Concentration> fitted = fit(session.getCompounds(), session.getProfile(), results, CancelToken.NONE);
		Map<Compound, Concentration> values = new HashMap<>();
		fitted.forEach((key, value) -> values.put(results.getCompound(key), value));
		CompoundEditAction edit = new CompoundEditAction(window, "Autofit",
				(fit, compounds) -> CompoundEditAction.merge(fit, values, CompoundEditAction.State::withFit));
		edit.run();
		result = edit.getResult();
	}

	@Override
	public Command getResult() {
		return result;
	}

	/** Autofits the compounds that are in the results and sets their fitted concentrations there. */
	public static void fitAndSet(Set<? extends Compound> compounds, Profile profile, FitOptions options, FitResults results) {
		results.applyAll(fit(compounds, profile, results, options.getCancelToken()));
	}

	private static Map<CompoundKey, Concentration> fit(Set<? extends Compound> compounds, Profile profile, FitResults results,
			CancelToken cancel) {
		Map<CompoundKey, Concentration> fitted = new HashMap<>();
		for (Compound compound : compounds) {
			Compound own = results.getCompound(compound.getKey());
			if (own == null || cancel.isCancelled()) {
				continue;
			}
			Set<Element> elements = new HashSet<>();
			Set<Interval> regions = new HashSet<>();
			own.forEachElement(i -> {
				elements.add(own.getElement(i));
				regions.add(((SpectralCompound) own).getElementRegion(i, false));
			});
			Map<CompoundKey, Concentration> one = RegionFitter.fitRegions(profile, results, new TreeMap<>(Map.of(own, elements)),
					regions, Set.of(), 1, 8.0);
			one.remove(null);
			fitted.putAll(one);
		}
		return fitted;
	}
}
