/*
 * Undoable import of another profile file's fit results. The first run asks for a file, rescales
 * its results to the open profile's line width, saves a FitResults built from the session's
 * current results and swaps in the imported ones. The inverse is a new action holding that saved
 * result. It skips the chooser and applies its results directly, and its own inverse holds what it
 * replaced, so undo and redo each swap results. The isRedo flag flips with each inverse.
 */
package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.core.io.profiles.ProfileDocument;
import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.ccma.core.math.ProfileMath;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.LineWidth;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.utils.undo.Undoable;
import bratenia.utils.undo.UndoableAction;

import java.nio.file.Path;
import java.util.Map;

/**
 * Takes the fit results of another profile file into the window's profile, as the batch import
 * does; its inverse restores the previous results.
 */
public class ImportProfileAction extends UndoableAction {
	private static final String NAME = "Import Profile";

	private final FitModel window;
	/**
	 * The results to apply: null on a first run until a file is read, given in the constructor for
	 * an inverse.
	 */
	private FitResults results;
	/**
	 * Built from the session's results just before they are replaced; createInverse hands it to
	 * the new action.
	 */
	private FitResults previous;

	public ImportProfileAction(FitModel window) {
		this(window, null, false);
	}

	private ImportProfileAction(FitModel window, FitResults results, boolean isRedo) {
		super(true, true, isRedo);
		this.window = window;
		this.results = results;
		setUndoName(NAME);
		setRedoName(NAME);
	}

	@Override
	public void run() {
		FitSession session = window.getSession();
		// The chooser appears only on a first run with a profile open; an inverse already carries
		// its results.
		Path file = results != null || session.getProfile() == null ? null : chooseFile();
		if (file != null) {
			results = imported(session.getProfile(), ProfileStore.load(file));
		}
		// A cancelled chooser, or no open profile, makes the action a no-op.
		if (results == null || session.getProfile() == null) {
			setNoOp(true);
			return;
		}
		previous = new FitResults(session.getFitResults());
		replace(session, results);
	}

	@Override
	public Undoable createInverse() {
		return new ImportProfileAction(window, previous, !isRedo());
	}

	/** The profile file to import, or null. */
	protected Path chooseFile() {
		return new SpectrumFileChooser().open(window.getWindow());
	}

	/** The source's fit results, rescaled from its line width to the profile's. */
	private static FitResults imported(Profile profile, ProfileDocument source) {
		Profile target = new Profile(profile);
		double own = target.getLineWidth().getValue();
		LineWidth base = source.getSpectrum().getLineWidth();
		target.setLineWidth(base);
		double offset = ProfileMath.offset(target, own);
		FitResults fit = source.getFitResults();
		// The results are rescaled only when the offset is zero and the two line widths differ; in
		// every other case the source results are returned unchanged.
		if (offset == 0 && own != base.getValue()) {
			fit = ProfileMath.rescale(target, fit, own, offset);
		}
		return fit;
	}

	/** Makes the session's fit results equal to results, keeping the instances of kept compounds. */
	private static void replace(FitSession session, FitResults results) {
		FitResults fit = session.getFitResults();
		fit.setTransaction(NAME, true);
		// Compounds missing from the imported results are removed before the imported ones are
		// added.
		for (Compound c : fit.getCompounds()) {
			if (!results.contains(c)) {
				fit.remove(c);
			}
		}
		for (Compound c : results.getCompounds()) {
			Compound own = fit.add(c);
			own.forEachElement(e -> own.setShift(e, c.getShift(e)));
			// A user-set concentration is set directly; any other goes through applyAll as a
			// fitted value, the same split CompoundEditAction.State makes.
			if (results.hasUserFit(c)) {
				fit.setConcentration(own, c.getConcentration());
			} else {
				fit.applyAll(Map.of(c.getKey(), c.getConcentration()));
			}
			fit.setPresetData(own, results.getEntry(c));
		}
		// The store is recomputed for the new compound set before the transaction closes, and
		// notifyFitComplete(true) then marks the session modified and notifies listeners.
		session.getStore().compute(session.getProfile(), fit.getCompounds());
		fit.setTransaction(NAME, false);
		session.notifyFitComplete(true);
	}
}
