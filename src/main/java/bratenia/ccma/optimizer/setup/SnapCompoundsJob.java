package bratenia.ccma.optimizer.setup;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;

import java.util.TreeSet;

/**
 * The wizard of a batch compound snapping: the files and the compounds to snap in each.
 */
public class SnapCompoundsJob extends BatchJob {

    public SnapCompoundsJob(FitModel window, TreeSet<Integer> cpdIds) {
        super(window, "Batch Compound Snapper", cpdIds, JobType.SNAP_COMPOUNDS, null);
    }
}
