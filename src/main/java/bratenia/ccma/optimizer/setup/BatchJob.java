package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.h.b.a.fit.FitParams;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;
import bratenia.ccma.optimizer.setup.BatchEditContext.SettingKey;
import bratenia.utils.threads.ParallelRunner;

import java.util.Set;

/**
 * A batch job's wizard over its context, which starts with copies of the window's fit results
 * and profile; by default the files and the compounds of the ids given, with skip-fitted.
 */
class BatchJob {
    final FitModel window;
    private final String title;
    final Set<Integer> cpdIds;
    private final BatchEditContext context;

    BatchJob(FitModel window, String title, Set<Integer> cpdIds, JobType operation, FitParams linearFitSettings) {
        this.window = window;
        this.title = title;
        this.cpdIds = cpdIds;
        FitResults results = window.getSession().getFitResults();
        Profile profile = window.getSession().getProfile();
        context = new BatchEditContext(operation, results == null ? null : new FitResults(results),
                profile == null ? null : new Profile(profile), linearFitSettings);
    }

    /** Adds the job's pages to the wizard. */
    void addPages(WizardHost host) {
        new FilesPage(host, false);
        new CompoundsPage(host, cpdIds, false);
    }

    /** Shows the wizard from any thread; the user's choices, or null when cancelled. */
    public BatchEditContext showDialog() {
        return ParallelRunner.onFxAndWait(() -> {
            WizardHost host = new WizardHost(window.getWindow(), title, context);
            addPages(host);
            context.subscribe(value -> host.modelChanged(), SettingKey.values());
            return host.showAndWait() ? context : null;
        });
    }
}
