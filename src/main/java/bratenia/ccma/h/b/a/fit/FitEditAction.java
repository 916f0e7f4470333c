package bratenia.ccma.h.b.a.fit;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.model.params.OffsetState;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.utils.undo.Undoable;
import bratenia.utils.undo.UndoableAction;
import bratenia.utils.threads.ParallelRunner;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Action that applies fit parameters and offset states to the compounds of a
 * {@link FitSession}, remembering the previous values so the action can be reversed.
 **/
public final class FitEditAction extends UndoableAction {

    private final FitModel model;

    /**
     * Maps each compound to the concentration run() applies.
     */
    private final Map fixedStates;

    /**
     * Maps each element to the offset state run() applies.
     */
    private final Map fixedOffsets;

    private final boolean readOnly;

    /**
     * Filled by run() with the values it replaced; createInverse() passes them on as the values to
     * apply, so the inverse only restores anything after run().
     */
    private final Map savedParams = new HashMap();

    private final Map savedOffsets = new HashMap();

    /**
     * Create an action that resets the compounds of the given model's session
     * to the default parameters and offset states.
     * 
     * @param theModel - the model to get the session from.
     * @return the action
     */
    public static FitEditAction create(FitModel theModel) {

        FitSession session = theModel.getSession();

        Set compounds = session.getCompounds();

        FitResults fr = session.getFitResults();

        Map theParams = defaultParams(compounds);

        Map theOffsets = defaultOffsets(compounds, fr);

        // A session with at most one compound is marked read-only, so run() opens no transaction.
        boolean readOnly = compounds.size() <= 1;
        
        FitEditAction result = new FitEditAction(theModel, theParams, theOffsets, readOnly, false);
        result.setUndoName(bratenia.ccma.menu.Messages.clearFitUndoMenuName$);
        result.setRedoName(bratenia.ccma.menu.Messages.clearFitRedoMenuName$);

        return result;
    }

    private FitEditAction(FitModel theModel, Map theParams, Map theOffsets, boolean isReadOnly, boolean isRedo) {

        super(true, true, isRedo);

        Preconditions.checkNotNull(theModel);
        Preconditions.checkNotNull(theParams);
        Preconditions.checkNotNull(theOffsets);

        model = theModel;
        fixedStates = theParams;
        fixedOffsets = theOffsets;
        readOnly = isReadOnly;
    }

    @Override
    public void run() {

        super.run();

        ParallelRunner.setInteractive(true);

        FitSession session = model.getSession();

        FitResults fr = session.getFitResults();

        boolean xaction = !readOnly;
        try {

            if (xaction) fr.setTransaction(getClass().getName(), true);

            // With both maps empty the action is a no-op and the session is not marked modified.
            if (fixedStates.isEmpty() && fixedOffsets.isEmpty()) {

                // nothing to apply
                setNoOp(true);

            } else {

                // apply the specified values
                savedParams.putAll(applyParams(fixedStates, fr));
                savedOffsets.putAll(applyOffsets(fixedOffsets, fr));
            }

            if (!isNoOp()) session.setModified(true);

        } finally {

            // Runs even if applying throws, so an opened transaction is always closed.
            if (xaction) fr.setTransaction(getClass().getName(), false);
        }

    }

    /*
     * Creates the action that restores the values saved by this one.
     */
    @Override
    public Undoable createInverse() {

        // The inverse applies the saved values and, when run, saves the ones it replaces, which
        // lets undo and redo alternate.
        FitEditAction result = new FitEditAction(model, savedParams, savedOffsets, readOnly, !isRedo());
        result.setUndoName(getUndoName());
        result.setRedoName(getRedoName());

        return result;
    }

    private static Map defaultParams(Set compounds) {

        Preconditions.checkNotNull(compounds);

        HashMap result = new HashMap();

        compounds.forEach(x -> result.put(x, Concentration.DEFAULT));

        return result;
    }

    /**
     * An element named by several compounds appears once, since the map is keyed by element. The
     * elements come from the offsets fr currently holds.
     */
    private static Map defaultOffsets(Set compounds, FitResults fr) {

        Preconditions.checkNotNull(compounds);

        Map result = new HashMap();

        for (Iterator iter = compounds.iterator(); iter.hasNext();) {

            Compound compound = (Compound) iter.next();

            for (Iterator jter = fr.getOffsets(compound).keySet().iterator(); jter.hasNext();) {

                Element element = (Element) jter.next();

                result.put(element, OffsetState.DEFAULT);
            }
        }

        return result;
    }

    /*
     * Applies the given parameters and returns the values they replaced.
     */
    private static Map applyParams(Map from, FitResults fr) {

        Map result = new HashMap();

        for (Iterator iter = from.keySet().iterator(); iter.hasNext();) {

            Compound compound = (Compound) iter.next();

            result.put(compound, fr.getConcentration(compound));

            fr.setConcentration(compound, (Concentration) from.get(compound));
        }

        return result;
    }

    /*
     * Applies the given offset states and returns the values they replaced.
     */
    private static Map applyOffsets(Map from, FitResults fr) {

        Map result = new HashMap();

        for (Iterator iter = from.keySet().iterator(); iter.hasNext();) {

            Element element = (Element) iter.next();

            result.put(element, fr.getOffsetState(element));

            fr.setOffsetState(element, (OffsetState) from.get(element));
        }

        return result;
    }

    /**
     * Resets without recording old values, so this change cannot be undone. Offsets are collected
     * after the concentrations have been reset.
     */
    public static void applyDefaults(FitResults fr, Set compounds) {

        Preconditions.checkNotNull(fr);
        Preconditions.checkNotNull(compounds);

        applyParams(defaultParams(compounds), fr);
        applyOffsets(defaultOffsets(compounds, fr), fr);
    }
}
