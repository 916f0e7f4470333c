package bratenia.ccma.h.b.a.batch;

import bratenia.ccma.application.license.License;
import bratenia.ccma.core.LicenseDialog;
import bratenia.ccma.core.io.profiles.ProfileDocument;
import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.ccma.core.math.ProfileMath;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fitting.CompoundPresetData;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.library.CompoundList;
import bratenia.ccma.core.model.library.LibraryRegistry;
import bratenia.ccma.common.model.events.ListenerHub;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.model.spectra.Spectrum;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.core.ui.dialogs.progress.ProgressDialog;
import bratenia.ccma.core.ui.style.Fonts;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.core.units.LineWidth;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Messages;
import bratenia.ccma.optimizer.setup.AutoFitJob;
import bratenia.ccma.optimizer.setup.BatchEditContext;
import bratenia.ccma.optimizer.setup.BatchEditJob;
import bratenia.ccma.optimizer.setup.FitConcentrationsJob;
import bratenia.ccma.optimizer.setup.ImportProfileJob;
import bratenia.ccma.optimizer.setup.SnapCompoundsJob;
import bratenia.ccma.menu.tools.fitting.edit.ColorEdit;
import bratenia.ccma.menu.tools.fitting.edit.PinEdit;
import bratenia.ccma.menu.tools.fitting.edit.ScaleEdit;
import bratenia.ccma.menu.tools.fitting.edit.StarEdit;
import bratenia.ccma.menu.tools.fitting.fit.AutoFitCommand;
import bratenia.ccma.h.b.a.fit.FitEditAction;
import bratenia.ccma.h.b.a.fit.LinearFitCommand;
import bratenia.ccma.h.b.a.fit.SnapCompoundsTask;
import bratenia.utils.logging.Log;
import bratenia.utils.progress.ProgressCounter;
import bratenia.utils.tasks.BackgroundTask;
import bratenia.utils.text.TextUtils;
import bratenia.utils.threads.ParallelRunner;

import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * Runs a batch operation chosen by the user over a set of profile files.
 */
public class BatchRunner extends BackgroundTask {
    private final FitModel fitModel;

       /**
        * kind of batch change to do.
        */
    int kind;

    /**
     * constructor
     * @param fitModel   model that owns the batch operation.
     * @param aKind     batch job type.
     */
    public BatchRunner(FitModel fitModel, int aKind) {
        super(false, false);
        // A null model fails here with NullPointerException rather than later in run.
        Preconditions.checkNotNull(fitModel);
        this.fitModel = fitModel;
        kind = aKind;
    }

    /**
     * run job
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        super.run();

        // Starts as NONE so the finally block can close it even when no dialog was opened.
        ProgressDialog progress = ProgressDialog.NONE;

        try {
            // Paired with end() in the finally block, so the busy state is cleared on cancel,
            // license failure or exception.
            fitModel.getBusyTracker().begin(getClass().getName());

            BatchEditContext bjc = null;

            // The license is checked before any job dialog is shown; an invalid license cancels
            // the run.
            if (!License.current().isValid()) {
               LicenseDialog.show(fitModel.getWindow());
               setCancelled(true);
            }

            if (!isCancelled()) {
                 // Compound ids from the list, sorted and without duplicates, for the dialogs that
                 // choose compounds.
                 TreeSet<Integer> cpdIds = new TreeSet<>(Collections2.transform(CompoundList.entries(), entry -> entry.id));
              // kind selects the job: 1 auto fit, 2 batch edit, 3 import profile, 4 fit
              // concentrations, 5 compound snapping. Any other value leaves bjc null, and nothing
              // runs.
              switch (kind) {
              case 1:
            	 bjc = new AutoFitJob(fitModel, cpdIds).showDialog();
                 break;
              case 2:
                 bjc = new BatchEditJob(fitModel, cpdIds).showDialog();
                 break;
              case 3:
                 bjc = new ImportProfileJob(fitModel).showDialog();
                 break;
              case 4:
            	  bjc = new FitConcentrationsJob(fitModel).showDialog();
            	  break;
              case 5:
            	  bjc = new SnapCompoundsJob(fitModel, cpdIds).showDialog();
            	  break;
              }
            }
            // bjc is null when the run was cancelled, kind was unknown or the dialog returned
            // none; in that case no progress dialog appears.
            if (bjc != null) {
                String opName = "";
                switch (kind)
                  {
                  case 1:
                    opName = Messages.batchAutoFitDelayDialogText$;
                    break;
                  case 2:
                    opName = Messages.batchEditDelayDialogText$;
                    break;
                  case 3:
                      opName = "Importing Profile";
                      break;
                  case 4:
                      opName = "Fitting Concentrations";
                      break;
                  case 5:
                      opName = "Compound Snapper";
                      break;
                  }

                progress = ProgressDialog.open(Messages.singular(opName),
                                      fitModel.getWindow(),
                                      ProgressDialog.Buttons.STOP,
                                      true);
                this.runOverFiles(bjc, progress);
                progress.close();
            }
        }
        finally {
            progress.close();
            fitModel.getBusyTracker().end(getClass().getName());
        }
    }

    /**
     * Opens every file the job lists, passes its fit results and spectrum to whichever
     * batch operation the user chose, saves it, and finally tells the user how many
     * files were done, skipped or failed.
     *
     * @param job         The BatchEditContext object containing the user's choices about which type of edit
     *                    to do and what parameters to use.
     * @param progress    ProgressDialog shown while the files are processed.
     */
    void runOverFiles(BatchEditContext job, ProgressDialog progress) {
        Preconditions.checkNotNull(job);
        Preconditions.checkNotNull(progress);

        // Get local reference to the collection of files we want to operate on
        java.nio.file.Path spectraDir = job.getSourceFile();
        // Every file in this set is loaded, edited and saved in the set's iteration order.
        Set<java.nio.file.Path> files = job.getFiles();

        // Run through all of the profiles applying edits as it goes
        // Capture success and collect the names of ones that failed so we can tell the user about it.
        ProgressCounter summ = new ProgressCounter(progress.getProgressListener(), files.size());
        Set<java.nio.file.Path> failed = new HashSet<>();
        int finished = 0;

        // Shared by the fits of all files
        Map mruProfiles = new HashMap<>();

        Spectrum spec;
        FitResults fr = null;
        LineWidth base = null;

        long start = System.currentTimeMillis();

        // When importing a profile, read the fit and line width of the source file once
        if (job.getOperation() == BatchEditContext.JobType.IMPORT_PROFILE)
          {
            // The source file's fit results and line width are read once and reused for every
            // target file in the loop.
            ProfileDocument result = ProfileStore.load(spectraDir);
            fr = result.getFitResults();
            base = result.getSpectrum().getLineWidth();
          }

        int i = 0;
        String statusTemplate = "";
        for (java.nio.file.Path file: files)
          {
            ++i;
            // The per-file status line is shown only for batches of more than one file.
            if (files.size() > 1) {
                switch (kind)
                {
                case 1:
                   statusTemplate = Messages.batchAutoFitDelayDialogText$;
                   break;
                case 2:
                    statusTemplate = Messages.batchEditDelayDialogText$;
                    break;
                case 3:
                    // Status templates carry a one-item form and a many-item form joined by
                    // "<->>". The many-item form takes the file index and the total count.
                    statusTemplate = "Batch Importing...<->>Importing Profile for %d of %d spectra";
                    break;
                case 4:
                    statusTemplate = "Batch Linar Fit concentrations...<->>Fitting Concentrations for %d of %d spectra";
                    break;
                case 5:
                    statusTemplate = "Batch Compound Snapper...<->>Snapping Compounds in %d of %d spectra";
                    break;
                }
                progress.setMessage(Messages.printf(Messages.plural(statusTemplate), i, files.size()));
            }

            ProfileDocument profile = ProfileStore.load(file);
            spec = profile == null ? null : profile.getSpectrum();

            // The compound list is prepared from each loaded file's own spectrum database before
            // any edit of that file.
            if (spec != null) CompoundList.prepare(spec.getDatabase(), progress.getCancelToken(), null);

            // Only a loaded file is edited and saved
            boolean success = profile != null;

            // Apply the requested Edit operation
            if (success)
              {
                switch(job.getOperation())
                {
                  case AUTO_FIT:
                    autoFit(profile.getFitResults(), spec, job, progress, mruProfiles);
                    break;
                  case STAR:
                    star(profile.getFitResults(), job, false);
                    break;
                  case PIN:
                    pin(profile.getFitResults(), job, false);
                    break;
                  case COLOR:
                    color(profile.getFitResults(), job, false);
                    break;
                  case SCALE_CONC:
                    scaleConc(profile.getFitResults(), job);
                    break;
                  case CLEAR:
                    clear(profile.getFitResults(), job);
                    break;
                  case IMPORT_PROFILE:
                    Profile sp = new Profile(spec);
                    sp.configure(false, true);

                    // sB is the file's own line width. The profile takes the source width only
                    // while the offset is measured, and is switched back below.
                    double sB = sp.getLineWidth().getValue();
                    boolean sBchanged = sB != base.getValue();
                    sp.setLineWidth(base);

                    double error = ProfileMath.offset(sp, sB);

                    // Unless rescaled, every target file receives the same fr object read from the
                    // source file.
                    FitResults fitResults = fr;
                    // Rescaling happens only when the offset comes back as exactly zero and the
                    // two line widths differ; otherwise the source fit results are used as read.
                    if (error == 0 && sBchanged) {
                        fitResults = ProfileMath.rescale(sp, fr, sB, error);
                    }
                    // restore the file's own line width
                    sp.setLineWidth(new LineWidth(sB));
                    // The saved document keeps the file's header but takes the rebuilt profile and
                    // the imported fit results.
                    profile = new ProfileDocument(profile.getHeader(), sp, fitResults);
                    break;
                  case LINEAR_FIT:
                    linearFit(profile.getFitResults(), spec, job, progress, mruProfiles);
                    break;
                  case SNAP_COMPOUNDS:
                    snapCompounds(profile.getFitResults(), spec, job, progress, mruProfiles);
                    break;
                  default:
                    break;
                }
              }

            // This is checked after the edit but before saving, so a file whose edit was
            // interrupted is never written and ends up counted as skipped.
            if (progress.getCancelToken().isCancelled()) {
                // User cancelled: immediately exit this loop
                setCancelled(true);
                break;
            }
            // Only loaded files are saved, and a false return from save marks the file as failed.
            if (success) success = ProfileStore.save(file, profile);

            // Progress advances once per file whether it succeeded or failed, but not for the file
            // interrupted by a stop.
            summ.step();

            if (!success)
              {
                failed.add(file);
              }
            else {
                ++finished;
            }
          } // end run over files

        long eTime = System.currentTimeMillis();
        Log.info("Execution time in milliseconds: " + (eTime - start));

        int requestedCount = job.getFiles().size();
        String msg = "";

        switch(kind)
        {
        case 1:
          msg = Messages.batchAutoFitFinishedDialogCompletedText$;
          break;
        case 2:
          msg = Messages.batchEditFinishedDialogCompletedText$;
          break;
        case 3:
            msg = "Finished Importing profile for one file.<->>Finished importing profile for %d of %d files.";
            break;
        case 4:
            msg = "Finished Optimizing Concentrations in one file.<->>Finished Optimizing Concentrations for %d of %d files.";
            break;
        case 5:
            msg = "Finished Compoud Snapping in one file.<->>Finished Compound Snapping for %d of %d files.";
            break;
        }

        // One finished file uses the singular text. More than one fills in the finished and
        // requested counts, for example "for 7 of 10 files". With none finished there is no
        // finished line.
        if (finished == 1) {
            msg = Messages.singular(msg);
        }
        else if (finished > 1){
            msg = Messages.printf(Messages.plural(msg), finished, requestedCount);
        }
        else {
            msg = "";
        }

        // Files that were neither saved nor failed count as skipped. This covers files left over
        // when the user stops, and the file in progress at that moment. For example, 10 requested,
        // 7 finished, 1 failed, with stop pressed on the ninth, gives 2 skipped.
        int skippedCount = requestedCount - finished - failed.size();
        if (skippedCount > 0) {
            // The skipped text goes on its own line only when a finished line comes before it.
            msg += (finished > 0 ? "\n" : "") + Messages.printf(Messages.pluralize(Messages.batchEditFinishedDialogSkippedText$,
                                                                                   skippedCount > 1),
                                                                skippedCount);
        }

        if (!failed.isEmpty()) {
            // A blank line separates the failure list from any text already in the message.
            msg += ((!msg.isEmpty()) ? "\n\n" : "") + Messages.batchEditFinishedDialogFailedText$;
            Font f = Font.font(Fonts.DIALOG);
            i = 0;
            for (java.nio.file.Path p: failed)
            {
                ++i;
                // Each path is truncated to a width of 350 measured in the dialog font.
                msg += "\n" + "   " + TextUtils.truncate(p.toString(), 350, f) + "   ";
                // Lists the first two failed paths. With exactly three failures all three are
                // listed, so the summary never ends in a "1 more" line. For example, 5 failed
                // lists 2 and reports 3 more, 3 failed lists all 3, and 2 failed lists both.
                if ((i >= 2 && failed.size() != 3)) {
                    break;
                }
            }

            if (failed.size() > i) {
                msg += "\n   " + Messages.printf(Messages.batchEditFinishedDialogFailedMoreText$, failed.size() - i);
            }
        }

        progress.close();

        String title = "";
        switch(kind)
        {
        case 1:
          title = Messages.batchAutoFitFinishedDialogTitle$;
          break;
        case 2:
          title = Messages.batchEditFinishedDialogTitle$;
          break;
        case 3:
            title = "Batch Profile Importer Completed";
            break;
        case 4:
            title = "Batch Fitting Concentrations Completed";
            break;
        case 5:
            title = "Batch Compound Snapping Completed";
            break;
        }

        // The dialog is a warning when any file failed, and informational otherwise.
        MessageDialog.show(fitModel.getWindow(),
                       msg,
                       title,
                       failed.isEmpty() ? MessageDialog.INFORMATION
                                        : MessageDialog.WARNING,
                       true);
    }

    /**
     * Fits the job's compounds into this file's fit results, using the fit results and profile
     * chosen in the job. When the job skips fitted compounds, those with a fit or user fit are
     * left alone.
     */
    private void autoFit(FitResults fitResults, Spectrum spectrum, BatchEditContext job, ProgressDialog progress, Map mruProfiles)
      {
        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);
        Preconditions.checkNotNull(spectrum);

        Collection<String> compoundNamePieces = Collections2.transform(job.getCompounds(), Compound::getName);
        // The job compounds' names are included before fitting, so they are part of the fit
        // results that get written.
        fitResults.include(compoundNamePieces);

        Set<Compound> newCompounds = new HashSet<>();

        ParallelRunner.execute(()-> {
            ListenerHub cL = LibraryRegistry.current();

            Compound cpdCpy;
            // get updated compounds from the library
            for (Compound cpd: job.getCompounds()) {
                // The library's current entry with the same name replaces the job's compound. The
                // job's own compound is kept when the library has none.
                cpdCpy = cL.find(cpd.getName());
                if (cpdCpy == null) {
                    cpdCpy = cpd;
                }

                // The fitted check is made on the job's compound, not on the library copy.
                boolean haveFitOrUserFit = fitResults.hasFit(cpd) || fitResults.hasUserFit(cpd);
                if (job.isSkipFitted() && haveFitOrUserFit)
                  {
                    continue;
                  }
                newCompounds.add(cpdCpy);
            }
        });

        Profile profile = new Profile(spectrum);
        profile.configure(false, true);

        // This copy of the file's fit results has the compounds about to be fitted removed, and is
        // passed to the fit as the old results.
        FitResults oldFitResults = new FitResults(fitResults);
        for (Compound cpd: newCompounds)
          {
            oldFitResults.remove(cpd);
          }

        // fit results and profile chosen in the job
        FitResults fitResultsForCalcs = job.getFitResults();

        Profile snapLWs = job.getProfile();

        // With nothing to fit, the file is left as it is apart from the include above.
        if (!newCompounds.isEmpty())
          {
    		AutoFitCommand.FitOptions fitOpts = new AutoFitCommand.FitOptions(null,
    								   progress.getCancelToken(),
    								   mruProfiles,
    								   null,
    								   null,
    								   oldFitResults,
    								   fitResultsForCalcs,
    								   snapLWs);

            // Fit these compounds to the files profile using the targets FitResults
            AutoFitCommand.fitAndSet(newCompounds, profile, fitOpts, fitResults);

          }
    }

    /**
     * Works like autoFit, except that candidates come from every compound in this file's fit
     * results, including those just included. The fit also uses copies of this file's own fit
     * results and profile rather than the job's.
     */
    private void linearFit(FitResults fitResults, Spectrum spectrum, BatchEditContext job, ProgressDialog progress, Map mruProfiles)
      {
        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);
        Preconditions.checkNotNull(spectrum);

        Collection<String> compoundNamePieces = Collections2.transform(job.getCompounds(), Compound::getName);
        fitResults.include(compoundNamePieces);

        Set<Compound> newCompounds = new HashSet<>();

        ParallelRunner.execute(()-> {
            ListenerHub cL = LibraryRegistry.current();

            Compound cpdCpy;
            // get updated compounds from the library
            for (Compound cpd: fitResults.getCompounds()) {
                cpdCpy = cL.find(cpd.getName());
                if (cpdCpy == null) {
                    cpdCpy = cpd;
                }

                boolean haveFitOrUserFit = fitResults.hasFit(cpd) || fitResults.hasUserFit(cpd);
                if (job.isSkipFitted() && haveFitOrUserFit)
                  {
                    continue;
                  }
                newCompounds.add(cpdCpy);
            }
        });

        Profile profile = new Profile(spectrum);
        profile.configure(false, true);

        FitResults oldFitResults = new FitResults(fitResults);
        for (Compound cpd: newCompounds)
          {
            oldFitResults.remove(cpd);
          }

        // These copies keep the calculation inputs apart from fitResults, which the linear fit
        // writes into.
        FitResults fitResultsForCalcs = new FitResults(fitResults);
        Profile snapLWs = new Profile(profile);

        if (!newCompounds.isEmpty())
          {
    		AutoFitCommand.FitOptions fitOpts = new AutoFitCommand.FitOptions(null,
    								   progress.getCancelToken(),
    								   mruProfiles,
    								   null,
    								   null,
    								   oldFitResults,
    								   fitResultsForCalcs,
    								   snapLWs);

            // Fit these compounds to the files profile using the targets FitResults
    		LinearFitCommand.fitAndSet(newCompounds,
    				                   profile,
    				                   fitOpts,
    				                   fitResults,
    		                           job.getLinearFitSettings());
          }
    }

    /**
     * Snapping counterpart of autoFit. The profile is built from the spectrum without the
     * configure call the fit paths make.
     */
    private void snapCompounds(FitResults fitResults, Spectrum spectrum, BatchEditContext job, ProgressDialog progress, Map mruProfiles)
      {
        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);
        Preconditions.checkNotNull(spectrum);

        Collection<String> compoundNamePieces = Collections2.transform(job.getCompounds(), Compound::getName);
        fitResults.include(compoundNamePieces);

        Set<Compound> newCompounds = new HashSet<>();

        ParallelRunner.execute(()-> {
            ListenerHub cL = LibraryRegistry.current();

            Compound cpdCpy;
            // get updated compounds from the library
            for (Compound cpd: job.getCompounds()) {
                cpdCpy = cL.find(cpd.getName());
                if (cpdCpy == null) {
                    cpdCpy = cpd;
                }

                boolean haveFitOrUserFit = fitResults.hasFit(cpd) || fitResults.hasUserFit(cpd);
                if (job.isSkipFitted() && haveFitOrUserFit)
                  {
                    continue;
                  }
                newCompounds.add(cpdCpy);
            }
        });

        Profile profile = new Profile(spectrum);

        FitResults oldFitResults = new FitResults(fitResults);
        for (Compound cpd: newCompounds)
          {
            oldFitResults.remove(cpd);
          }

        // fit results chosen in the job
        FitResults fitResultsForCalcs = job.getFitResults();

        if (!newCompounds.isEmpty())
          {
    		SnapCompoundsTask.SnapOptions snapOpts = new SnapCompoundsTask.SnapOptions(null,
                                                        progress.getCancelToken(),
                                                        mruProfiles,
                                                        null,
                                                        null,
                                                        oldFitResults,
                                                        fitResultsForCalcs);

            // Snap compounds to the files profile using the targets FitResults
    		SnapCompoundsTask.snapAll(newCompounds,
                          profile,
                          snapOpts,
                          fitResults);
          }
    }

    /**
     * Star each specified compound that is in the Fit and/or UserFit FitResults.
     * @param fitResults      the fit results object to operate on.
     * @param job             BatchEditContext to retrieve relevant data from.
     * @param clear           if true, clear the star from the specified compounds,
     *                        if false, set it.
     */
    private void star(FitResults fitResults, BatchEditContext job, boolean clear) {
        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);

        // StarEdit receives the set flag, so clear=true removes stars. The returned preset data is
        // written back per compound.
        Map<Compound,CompoundPresetData> starCopies = StarEdit.apply(fitResults, selectedCompounds(fitResults, job), !clear);
        applyFits(fitResults, starCopies);
    }

    /**
     * Pin each specified compound that is in the Fit and/or UserFit FitResults.
     * @param fitResults      the fit results object to operate on.
     * @param job             BatchEditContext to retrieve relevant data from.
     * @param clear           if true, clear the pin from the specified compounds,
     *                        if false, set it.
     */
    private void pin(FitResults fitResults, BatchEditContext job, boolean clear) {
        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);

        Map<Compound,CompoundPresetData> pinnedCopies = PinEdit.apply(fitResults, selectedCompounds(fitResults, job), !clear);
        applyFits(fitResults, pinnedCopies);
    }

    /**
     * Set the color of each specified compound that is in the Fit and/or UserFit
     * FitResults.
     * @param fitResults      the fit results object to operate on.
     * @param job             BatchEditContext to retrieve relevant data from.
     * @param clear           if true, clear the color from the specified compounds,
     *                        if false, set the job's color.
     */
    private void color(FitResults fitResults, BatchEditContext job, boolean clear) {
        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);

        Set<Compound> colorize = selectedCompounds(fitResults, job);
        // Clearing passes null as the color; setting requires the job to supply one, or checkState
        // throws.
        Color color = clear ? null : job.getColor();
        Preconditions.checkState(clear || color != null);

        Map<Compound, CompoundPresetData> colorCopies = ColorEdit.apply(fitResults, colorize, color);
        applyFits(fitResults, colorCopies);
    }

    /**
     * Scale the concentrations of the selected compounds by the job's factor.
     * @param fitResults  fit results to change
     * @param job        Job to get concentration scale factor from
     */
    private void scaleConc(FitResults fitResults, BatchEditContext job)
    {
        Set<Compound> cpdSet = selectedCompounds(fitResults, job);

        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);

        double scalar = job.getScale();
        // Only compounds returned by ScaleEdit get a new concentration.
        Map<Compound, Concentration> newConcs = ScaleEdit.apply(fitResults, cpdSet, scalar);

        for (Compound cpd: newConcs.keySet())
        {
            fitResults.setConcentration(cpd, newConcs.get(cpd));
        }
    }

    /**
     * Reset the attributes the user chose to clear to their default state.
     * When every attribute is chosen the selected compounds are removed from the fit results.
     * @param fitResults      the fit results object to operate on.
     * @param job             BatchEditContext to retrieve relevant data from.
     */
    private void clear(FitResults fitResults, BatchEditContext job) {
        EnumSet<BatchEditContext.ClearTarget> clearTargets = job.getClearTargets();
        Set<Compound> copies = selectedCompounds(fitResults, job);

        // Only a CLEAR job may reach here; any other operation throws IllegalArgumentException.
        Preconditions.checkArgument(job.getOperation() == BatchEditContext.JobType.CLEAR);

        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(job);


        // Choosing every clear target removes the selected compounds outright instead of resetting
        // each attribute.
        if (EnumSet.allOf(BatchEditContext.ClearTarget.class).equals(clearTargets)) {
          for (Compound cpd: copies) {
            fitResults.remove(cpd);
          }
        }
        else {
          if (clearTargets.contains(BatchEditContext.ClearTarget.STAR)) {
            this.star(fitResults, job, true);
          }
          if (clearTargets.contains(BatchEditContext.ClearTarget.PIN)) {
            this.pin(fitResults, job, true);
          }
          if (clearTargets.contains(BatchEditContext.ClearTarget.COLOR)) {
            this.color(fitResults, job, true);
          }
          if (clearTargets.contains(BatchEditContext.ClearTarget.FIT)) {
              // FIT resets the selected compounds' fit data to defaults.
              FitEditAction.applyDefaults(fitResults, copies);
          }
        }
    }

    /**
     * Utility for getting the set of Compounds to target.
     * @param fitResults Fit Result
     * @param job        BatchEditContext, List of Compounds stored internally
     * @return all compounds of the fit results, or the job's compounds, taken from the
     *         fit results where they are present there
     */
    private Set<Compound> selectedCompounds(FitResults fitResults, BatchEditContext job) {
        // With apply-to-all, every compound in the fit results is selected. Otherwise each job
        // compound is matched by name to the instance already in the fit results, so edits reach
        // that entry. A job compound with no match is used as given.
        boolean isApplyAll = job.isApplyToAll();
        Set<Compound> currentCompounds = fitResults.getCompounds();
        Set<Compound> newCompounds;

        if (isApplyAll) {
          newCompounds = fitResults.getCompounds();
        }
        else
          {
            Map<String, Compound> selCopyMap = new HashMap<>();
            for (Compound selCpd: currentCompounds) {
              // If two entries share a name, the later one wins.
              selCopyMap.put(selCpd.getName(), selCpd);
            }

            // A TreeSet with no comparator needs Compound to be comparable. It orders the result
            // and keeps one of any compounds that compare equal.
            newCompounds = new TreeSet<>();
            Iterator<Compound> jobIter = job.getCompounds().iterator();
            while (jobIter.hasNext()) {
              Compound cpd = jobIter.next();
              if (selCopyMap.containsKey(cpd.getName())) {
                newCompounds.add(selCopyMap.get(cpd.getName()));
              }
              else {
                newCompounds.add(cpd);
              }
            }
          }

        return newCompounds;
    }

    private void applyFits(FitResults fitResults, Map<Compound,CompoundPresetData> updateFits) {
        Preconditions.checkNotNull(fitResults);
        Preconditions.checkNotNull(updateFits);

        // Compounds absent from the map keep their current preset data.
        for (Compound cpd: updateFits.keySet())
          {
            fitResults.setPresetData(cpd, updateFits.get(cpd));
          }
    }
}
