package bratenia.ccma.optimizer.setup;

import bratenia.ccma.application.ApplicationConstants;
import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.h.b.a.fit.FitParams;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;
import bratenia.utils.ranges.Interval;

/**
 * The wizard of a batch linear fit: the files and the fit's settings (by default the default
 * region without the water line).
 */
public class FitConcentrationsJob extends BatchJob {

    public FitConcentrationsJob(FitModel window) {
        super(window, "Batch Fit Concentrations", null, JobType.LINEAR_FIT,
                new FitParams(new Interval[] { ApplicationConstants.DEFAULT_REGION },
                        new Interval[] { ApplicationConstants.WATER_REGION_PPM
                                .span(ApplicationConstants.LEFT_BACKWARD_REGION_PPM) },
                        8, 4.0));
    }

    @Override
    void addPages(WizardHost host) {
        new FilesPage(host, false);
        new LinearFitSetupPage(window, host);
    }
}
