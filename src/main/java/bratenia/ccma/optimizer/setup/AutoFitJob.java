package bratenia.ccma.optimizer.setup;

import bratenia.ccma.menu.FitModel;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;

import java.util.TreeSet;

/**
 * The wizard of a batch autofit: the files and the compounds to fit in each.
 */
public class AutoFitJob extends BatchJob {

    public AutoFitJob(FitModel window, TreeSet<Integer> cpdIds) {
        super(window, "Batch Autofit", cpdIds, JobType.AUTO_FIT, null);
    }
}
