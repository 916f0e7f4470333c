package bratenia.ccma.h.b.a.fit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.tools.fitting.fit.AutoFitCommand.FitOptions;
import bratenia.utils.logging.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Fits compound concentrations to a profile by bounded linear least squares and applies them.
 */
public final class LinearFitEngine {
	private LinearFitEngine() {
	}

	/**
	 * Fits every cluster of the compounds; gives each fitted compound's key and concentration, or
	 * an empty map when the fit failed or the options' token was cancelled.
	 */
	public static Map<CompoundKey, Concentration> fit(Set<? extends Compound> compounds, Profile profile,
			FitResults results, FitOptions options, FitParams params) {
		SortedMap<Compound, Set<Element>> elements = new TreeMap<>();
		for (Compound compound : compounds) {
			Compound own = results.contains(compound) ? results.getCompound(compound.getKey()) : compound;
			Set<Element> set = new HashSet<>();
			own.forEachElement(i -> set.add(own.getElement(i)));
			elements.put(own, set);
		}
		if (options.getCancelToken().isCancelled()) {
			return new HashMap<>();
		}
		Map<CompoundKey, Concentration> fitted = new HashMap<>(RegionFitter.fitFromParams(profile, results, elements, params));
		options.getProgress().setProgress(1);
		if (options.getCancelToken().isCancelled()) {
			return new HashMap<>();
		}
		Concentration status = fitted.remove(null);
		if (status != null) {
			Log.log("fit failed: " + BoundedLeastSquares.ERROR_MESSAGES[(int) status.getValue()]);
		}
		return fitted;
	}

	/** Sets the concentrations into the results and gives the values they replaced. */
	public static Map<CompoundKey, Concentration> apply(Map<CompoundKey, Concentration> fitted, FitResults results) {
		Map<CompoundKey, Concentration> replaced = new HashMap<>();
		fitted.keySet().forEach(key -> replaced.put(key, results.getConcentration(key)));
		results.applyAll(fitted);
		return replaced;
	}
}
