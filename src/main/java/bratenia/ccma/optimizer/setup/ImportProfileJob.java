package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;

/**
 * The wizard of a batch import: the profile whose fit is imported and the files it goes into.
 */
public class ImportProfileJob extends BatchJob {

    public ImportProfileJob(FitModel window) {
        super(window, "Batch Profile Importer", null, JobType.IMPORT_PROFILE, null);
    }

    @Override
    void addPages(WizardHost host) {
        new FilesPage(host, true);
    }
}
