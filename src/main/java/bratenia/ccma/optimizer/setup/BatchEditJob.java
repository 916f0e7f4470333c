package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;

import java.util.TreeSet;

/**
 * The wizard of a batch edit: the files, the edit (with what to clear) and the compounds.
 */
public class BatchEditJob extends BatchJob {

    public BatchEditJob(FitModel window, TreeSet<Integer> cpdIds) {
        super(window, "Batch Edit", cpdIds, JobType.STAR, null);
    }

    @Override
    void addPages(WizardHost host) {
        new FilesPage(host, false);
        new EditOperationPage(host);
        new ClearOperationPage(host);
        new CompoundsPage(host, cpdIds, true);
    }
}
