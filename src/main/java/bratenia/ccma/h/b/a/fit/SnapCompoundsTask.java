/*
 * Builds and runs an undoable task that snaps the chosen compound elements onto the profile. The
 * two factories collect a sorted set of Elements, either from the session's selected peaks or from
 * region overlap, and build a task with no region map. Its run first offers the compound keys to
 * DirectFit and otherwise calls CompoundSnapper.snap, with a progress dialog and an optional
 * subtraction spectrum. A deferred callback then applies the result map and stores a follow-up
 * task that carries a region map, and getFollowUpTask returns that task. Running a follow-up
 * applies its map again and may chain another follow-up. snapAll does the snap without undo or UI.
 */
package bratenia.ccma.h.b.a.fit;

import bratenia.ccma.core.compute.spectra.peaks.Peak;
import bratenia.ccma.core.compute.spectra.peaks.PeakFitter;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.ui.busy.BusyIndicator;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.core.ui.dialogs.progress.ProgressDialog;
import bratenia.ccma.core.units.RangeUnit;
import bratenia.ccma.core.util.PeakRegions;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Messages;
import bratenia.ccma.workspace.analysis.SpectraCache;
import bratenia.ccma.workspace.analysis.autofit.direct.DirectFit;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.utils.logging.Log;
import bratenia.utils.progress.CancelToken;
import bratenia.utils.progress.ProgressListener;
import bratenia.utils.ranges.Interval;
import bratenia.utils.tasks.AbstractTask;
import bratenia.utils.tasks.Task;
import bratenia.utils.threads.ParallelRunner;
import bratenia.utils.threads.UiCall;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

public final class SnapCompoundsTask extends AbstractTask {
    /**
     * Gives access to the session, view frame, window, status bar and subtraction model used
     * throughout the task.
     */
    private final FitModel host;
    /**
     * Elements to snap; null in a follow-up task that was built from a region map.
     */
    private final SortedSet<Element> selectedPeaks;
    /**
     * Distinct compound keys of selectedPeaks, or null when selectedPeaks is null; runUserInvoked
     * and reportResult need it non-null.
     */
    private final Set<CompoundKey> compoundKeys;
      /**
       * Fit against the subtraction line.
       */
      private final boolean subtraction;
    /**
     * Raw map that picks the path in run: null for a user-invoked task, and non-empty (checked in
     * the constructor) for a follow-up task.
     */
    private final Map regionMap;
    /**
     * True when the selection held more than one element; in reportResult it chooses between the
     * multiple-result and single-result messages.
     */
    private final boolean multipleResults;
    /**
     * Assigned only inside deferred ParallelRunner.runLater callbacks; stays null when there is
     * nothing to follow up.
     */
    private Task autoSnapResult = null;

    /**
     * Create a compound snap task for the selected peaks, or for every compound when no peak is selected
     * 
     * @param host Fit model for the current file
     * @param subtraction Fit against the subtraction line
     */
    public static final Task createFromSelection(FitModel host, boolean subtraction) {
        FitSession session = host.getSession();
        SortedSet<Element> selection = new TreeSet<Element>();

        if (session.getSelectedPeaks().size() > 0) {
            selection.addAll(session.getSelectedPeaks());
            // Drops selected elements whose compound is not in the spectra cache, since the
            // snapper cannot fit those.
            selection.removeIf(e -> session.getSpectraCache().get(e.getCompoundKey()) == null);
            Preconditions.checkState(! selection.isEmpty());
            if (selection.size() == 0) {
                return null;
            }
        } else {
            // With no peak selection, every element of every cached session compound is snapped; a
            // compound missing from the cache is logged and skipped.
            for (CompoundKey compoundKey : session.getCompoundKeys()) {
                Compound compound = session.getSpectraCache().get(compoundKey);
                if (compound == null) {
                    Log.debug("WARNING: can't fetch " + compoundKey + " from cache");
                    continue;
                }
                compound.forEachElement(i -> selection.add(compound.getElement(i)) );
            }
        }
        // multipleResults counts elements, not compounds, so two elements of one compound already
        // count as multiple; the task cannot be cancelled.
        return new SnapCompoundsTask(host, selection, null, subtraction, (selection.size() > 1), /*canCancel=*/false);
    }

    public static final Task createFromRegion(FitModel fileModel, Interval analysisInterval, boolean fitSubtractionSpectrum) {
        SpectraCache spectraCache = fileModel.getSession().getSpectraCache();
        SortedSet<Element> selection = new TreeSet<Element>();

        for (CompoundKey compoundKey : fileModel.getCompoundList().getKeys()) {
            Compound compound = spectraCache.get(compoundKey);
            if (compound == null) {
                continue;
            }
            // Keeps only elements whose region, from getElementRegion with false, overlaps the
            // analysis interval; every cached compound must be a SpectralCompound here or the cast
            // throws ClassCastException.
            compound.forEachElement(i -> { if (((SpectralCompound) compound).getElementRegion(i, false).overlaps(analysisInterval)) selection.add(compound.getElement(i)); });
        }

        return new SnapCompoundsTask(fileModel, selection, null, fitSubtractionSpectrum, (selection.size() > 1), /*canCancel=*/false);
    }

    /**
     * Create an autofit task for the specified regions 
     * @param host File model
     * @param selectedPeaks Peaks that will be fitted. If specified then resultForLogicalRegions should be null.
     * @param resultForLogicalRegions Specify regions to auto fit. If specified then selectedPeaks should be null. 
     * @param fitSubtractionSpectrum Fit against the subtraction line
     * @param multipleResults More than one peak was selected
     * @param canCancel Cancellable flag passed to the task
     */
    private SnapCompoundsTask(FitModel host, SortedSet<Element> selectedPeaks, Map resultForLogicalRegions, 
			boolean fitSubtractionSpectrum, boolean multipleResults, boolean canCancel) {
        super(false, true, canCancel);

        Preconditions.checkNotNull(host);
        // At most one of the two sources may be given, and a given region map must hold at least
        // one entry.
        Preconditions.checkArgument(selectedPeaks == null || resultForLogicalRegions == null);
        Preconditions.checkArgument(resultForLogicalRegions == null || resultForLogicalRegions.size() > 0);

        this.host = host;
        this.selectedPeaks = selectedPeaks;
        this.regionMap = resultForLogicalRegions;
        this.multipleResults = multipleResults;
        subtraction = fitSubtractionSpectrum;

        // Collects the compound keys, so for example three elements drawn from two compounds give
        // two keys.
        if(selectedPeaks != null) {
            HashSet<CompoundKey> keys = new HashSet<CompoundKey>();
            this.selectedPeaks.forEach(e -> { keys.add(e.getCompoundKey()); });
            this.compoundKeys = keys;
        } else {
            this.compoundKeys = null;
        }

        setUndoName(Messages.autofitUndoMenuName$);
        setRedoName(Messages.autofitRedoMenuName$);
    }

    @Override
    public void run() {
        super.run();

        try {
            // Busy indicator is paired with the hide in finally, so it is removed even when
            // fitting throws.
            BusyIndicator.show(this.host.getView().frame.getComponent());

            if(this.regionMap == null) {
                // Snapping needs a fully loaded spectra cache; this is only checked when
                // assertions are enabled.
                assert ! host.getSession().getSpectraCache().isLoading();
                // DirectFit.tryFit runs through a UiCall; a true result means the fit is done and
                // the snapper is not run.
                if((new UiCall<Boolean>() {
                    @Override
                    protected Boolean compute() {
                        return DirectFit.tryFit(host, compoundKeys);
                    }
                }).invoke()) {
                    setCompleted(true);
                } else {
                    runUserInvoked();
                }
            } else {
                fitSelectedRegions();
            }

        } finally {
            BusyIndicator.hide(this.host.getView().frame.getComponent());
        }
    }

    private void fitSelectedRegions() {
        assert regionMap != null;
        FitSession session = this.host.getSession();
        Preconditions.checkNotNull(session.getProfile());
        // The region map is applied in a deferred call; applyResults must return a non-empty map
        // there, because the follow-up constructor rejects an empty one.
        ParallelRunner.runLater(() -> {
            if (this.regionMap.isEmpty()) {
                setCompleted(true);
                autoSnapResult = null;
            } else {
                FitResults fit = session.getFitResults();
                SortedMap elementMap = CompoundSnapper.applyResults(this.regionMap, fit);
                // The follow-up can be cancelled only when this task is not running in the
                // background.
                autoSnapResult = new SnapCompoundsTask(this.host, null, elementMap, subtraction, false, !isBackground());
                session.setModified(true);
                }
            });
        }
       
		/**
		 * Snaps selectedPeaks with CompoundSnapper, then defers building the follow-up task and
		 * reports the outcome on a separate ParallelRunner call.
		 */
		private void runUserInvoked() {
			Log.debug("running UserInvoked");
			assert regionMap == null;
			FitSession session = host.getSession();
			Profile profile = session.getProfile();
			Preconditions.checkNotNull(profile);
			Preconditions.checkNotNull(compoundKeys);
			// Counted per compound, so three elements of one compound are a single item: no batch
			// and no progress dialog.
			boolean singleItem = (compoundKeys.size() == 1);
           
			// With no compound keys an error dialog is shown and the method returns before any
			// batch is opened, leaving autoSnapResult unset.
			if(compoundKeys.isEmpty()) {
 			//show an error message if no selected compounds
 				MessageDialog.show(host.getWindow(),
								"The selection or search region does not contain any valid compounds.\nPlease refer to the Bratenia manual for additional information.",
								"Compound Snapper",
								MessageDialog.ERROR,
								true);

				return;
			}

			if(! singleItem) {
				// Batches the changes to several compounds; the endBatch in finally, under the
				// same class-name label, closes it even if snapping throws.
				session.beginBatch(getClass().getName());
			}
		
			try {
				String suffix = "(on experimental line)";
				if(subtraction) {
					suffix = "(on subtraction line)";
				}
				ProgressDialog dialog = singleItem ? ProgressDialog.NONE 
						: ProgressDialog.open("Snapping Compounds " + suffix, host.getWindow(), ProgressDialog.Buttons.CANCEL, false);
				double[] subtractionSpectrum = null;
					if(subtraction) {
						// The subtraction values are cloned, so applyPeakFits writes into a copy
						// rather than into the array returned by getValues.
						subtractionSpectrum = host.getSubtractionModel().getSpectrum().getValues().clone();
						// Runs the selected elements' current peak fits against that copy before
						// it is handed to the snapper as its subtraction spectrum.
						this.applyPeakFits(this.selectedPeaks, subtractionSpectrum, true);		
					}
		
				Map map;

				try {
					// concentrationMap and regionFit are left null, and the session's current fit
					// results are passed as initialFit.
					map = CompoundSnapper.snap(this.selectedPeaks,
						profile, 
						new SnapOptions(
							dialog.getProgressListener(), 
							dialog.getCancelToken(), null, session.getSpectraCache(), subtractionSpectrum, null, session.getFitResults())); 	
				} finally {
					// Closed in finally even when snap throws; the dialog's cancel token is still
					// read after closing.
					dialog.close();
				}		
			
				// Deferred: on cancel or an empty or null map no follow-up is set and the task is
				// completed; otherwise the applied results seed a follow-up task.
				ParallelRunner.runLater( () -> {
					if (dialog.getCancelToken().isCancelled()) {
						// Cancelled
						setCompleted(true);
					} else if (map == null || map.isEmpty()) {
						// No result
						this.autoSnapResult = null;
						setCompleted(true);
					} else {
						SortedMap mapByRegion = CompoundSnapper.applyResults(map, session.getFitResults());
						// Valid result -> snap next
						this.autoSnapResult = new SnapCompoundsTask(host, null, mapByRegion, subtraction, false, !isBackground());
						session.setModified(true);
					}
				});             
				// Runs separately from the runLater above; a cancelled run passes null, so the
				// status bar reports that the compound could not be snapped.
				ParallelRunner.execute(() -> reportResult(dialog.getCancelToken().isCancelled() ? null : map));
			} finally {
				if(! singleItem) {
					session.endBatch(getClass().getName());
				}
			}
		}
		
		/**
		 * Reports snap results: null means cancelled, an empty map shows nothing, and otherwise a
		 * message is built from result, selection and compound counts.
		 */
		private void reportResult(Map<Element, ?> map) {
			Preconditions.checkArgument(regionMap == null);
			
			if (map == null) {
				// Cancelled
				host.getStatusBar().setText(Messages.printf("Compound could not be auto-snapped"));
			} else if (!map.isEmpty()) {
				
				// Elements are sorted before grouping, so each compound's list keeps element
				// order; numCompounds counts only compounds that got at least one result.
				Map<CompoundKey, List<Element>> mapByCompound = map.keySet().stream()
						.sorted()
						.collect(Collectors.groupingBy(Element::getCompoundKey)); 	
				
				int numCompounds = mapByCompound.size();
				int numResults = map.size();
				
				
				// Selected elements and compounds missing from the result are only logged, not
				// shown to the user.
				Set<Element> missingFitKeys = new HashSet<>(this.selectedPeaks);
				missingFitKeys.removeAll(map.keySet());
				
				Log.debug("missing keys in final fit:");
				Log.debug(missingFitKeys.toString());
				Log.debug("");
				
				Set<CompoundKey> missingCompoundKeys = new HashSet<>(compoundKeys);
				missingCompoundKeys.removeAll(mapByCompound.keySet());
				
				Log.debug("Compoud keys missing in final fit:");
				Log.debug(missingCompoundKeys.toString());
				Log.debug("");
				
					
				if (multipleResults) {
					// With one selected compound or exactly one result, the status bar names the
					// first compound that has results; otherwise a dialog is shown, e.g. 4 results
					// for 5 selected elements over 2 compounds fill the text with 4, 5 and 2.
					if (compoundKeys.size() == 1 || numResults == 1) {
						// One compound has results here, so the name comes from it.
						String item = mapByCompound.keySet().iterator().next().getName();
						host.getStatusBar().setText(Messages.printf(Messages.pluralize(Messages.snapSuccessStatusText$, numResults > 1), numResults, item));
					} else {
						String message = Messages.printf(Messages.pluralize(Messages.snapSuccessDialogText$,
								map.size() > 1), numResults, selectedPeaks.size(), numCompounds);
						String title = Messages.printf(Messages.pluralize(Messages.snapSuccessDialogTitle$,
								map.size() > 1), numCompounds);
						MessageDialog.show(host.getWindow(), message, title, MessageDialog.INFORMATION, true);
					}
				} else {
					// With one compound, its name comes from the first selected element, since
					// selectedPeaks is sorted.
					if (compoundKeys.size() == 1) {
						String item = selectedPeaks.first().getCompoundKey().getName();
						host.getStatusBar().setText(Messages.printf(Messages.pluralize(Messages.snapSuccessStatusText$, numResults > 1), numResults, item));
							} else {
						host.getStatusBar().setText(Messages.printf(Messages.pluralize(Messages.snapSuccessDialogText$,
								map.size() > 1), numResults, selectedPeaks.size(), numCompounds));
							}
						}
					}
				}
		
    	/**
    	 * Returns what the deferred callbacks have set, and null when no follow-up was created.
    	 */
    	@Override
    	public Task getFollowUpTask() {
        return autoSnapResult;
	}
		/*
		 * Auto fit compounds without allowing for undo/redo and other UI effects
		 */
		public static void snapAll(Set<Compound> compounds, Profile profile, SnapOptions options, FitResults mainResults) {
			// Switches ParallelRunner to non-interactive before snapping; this method does not
			// switch it back.
			ParallelRunner.setInteractive(/*interactive=*/false);
			Preconditions.checkNotNull(profile);
			Preconditions.checkNotNull(compounds);
			Preconditions.checkNotNull(mainResults);

			// A TreeSet gathers every element of every compound sorted and without duplicates.
			Set<Element> elements = new TreeSet<>();
			compounds.forEach(c -> c.forEachElement(i -> elements.add(c.getElement(i))));
			// snap runs synchronously in the caller, while applying the results to mainResults is
			// deferred; no undo entry or follow-up task is created.
			Map map = CompoundSnapper.snap(
					elements,
					profile,
					options);
			ParallelRunner.runLater(() -> CompoundSnapper.applyResults(map, mainResults));
		}
	
		/**
		 * For each selected element of a compound present in both the fit results and the cache,
		 * builds one Peak per peak and runs a PeakFitter against subtractionSpectrum.
		 */
		private void applyPeakFits(SortedSet<Element> selectedPeaks, double[] subtractionSpectrum, boolean subtraction) {
	        FitSession session = host.getSession();
	        Profile profile = session.getProfile();
	        FitResults fit = session.getFitResults();
	        double gain = profile.getHeightScale();
	        double spread = profile.getWidthScale();

	        Map<CompoundKey, List<Element>> elementsByCompound = selectedPeaks.stream()
		                .sorted()
	    	            .collect(Collectors.groupingBy(Element::getCompoundKey));
		        
	        elementsByCompound.forEach((compoundKey, elements) -> {
	            // Compounds absent from the fit results or from the spectra cache are skipped
	            // without any message.
	            if(! fit.contains(compoundKey)) return;
	            Compound compound = session.getSpectraCache().get(compoundKey);
	            if (compound == null) {
	                return;
	            }
	            
	            for (Element e: elements) {
	                int elementIdx = e.getElementIndex();
	                Interval elementRegion = null;
	            	List<Peak> components = new ArrayList<>();
	                for(int peakIdx=0; peakIdx< compound.getPeakCount(elementIdx); peakIdx++) {
	                    // Heights are scaled by the profile's height scale and widths by its width
	                    // scale, e.g. a height of 2 with a scale of 1000 gives an amplitude of
	                    // 2000.
	                    double amplitude = compound.getPeakHeight(elementIdx, peakIdx) * gain;
	                    double width = compound.getPeakWidth(elementIdx, peakIdx) * spread;
	                    // Peak positions are stored in ppm, but the fitter works in point units,
	                    // so each position is converted.
	                    double center =  profile.convert(RangeUnit.PPM, RangeUnit.PTS, compound.getPeakPosition(elementIdx, peakIdx));
	                    Interval peakRegion = PeakRegions.getRegion(center, width, 0.99);
	                    if(elementRegion == null) {
	                        elementRegion = peakRegion;
	                    } else {
		                    elementRegion = elementRegion.span(peakRegion);
	                    }
	                    
	                    components.add(Peak.create(amplitude, center, width));
	                }
	                
	                Peak[] arrComponents = new Peak[components.size()];
	                arrComponents = components.toArray(arrComponents);	                
	                PeakFitter targetFitter = new PeakFitter(arrComponents);
	                // Every element's fitter receives the same subtractionSpectrum array, wrapped
	                // as the single row of a two-dimensional array.
	                targetFitter.apply(subtraction, new double[][]{subtractionSpectrum});
	            }        
	        });
	        
	        
	   
	}
	/** Parameters used by the autofit algorithm */
    public static class SnapOptions {

        // ========================================
        // Member variables
        // ========================================
        private final ProgressListener progress;
        private final CancelToken cancelToken;
        private final SpectraCache spectraCache;
        /**
         * Raw map, null allowed; its key and value types are not fixed here.
         */
        private final Map concentrationMap;
        private final double[] subtractionSpectrum;
        private FitResults regionFit;
        private final FitResults initialFit;
      
        // ========================================
        // Constructors
        // ========================================
		public SnapOptions() {
			// All arguments are null, so progress and cancelToken become NONE and every other
			// field is null.
			this(
					null,
					null,
					null,
					null,
					null,
					null,
					null);
		}
		

        
        /**
         * initialFit is stored but has no getter.
         */
        public SnapOptions(ProgressListener progress, CancelToken cancelToken, Map concentrationMap, 
				SpectraCache spectraCache, double[] subtractionSpectrum, 
        		FitResults regionFit, FitResults initialFit) {
            // Null listener and token become NONE, so getProgress and getCancelToken never return null.
            this.progress = (progress == null) ? ProgressListener.NONE : progress;
            this.cancelToken = (cancelToken == null) ? CancelToken.NONE : cancelToken;
            this.spectraCache = spectraCache; // null allowed
            this.concentrationMap = concentrationMap; // null allowed
            // Stored as the given reference without copying, so the caller's later writes are
            // visible through getSubtractionSpectrum.
            this.subtractionSpectrum = subtractionSpectrum;
            this.regionFit = regionFit; // null allowed
            this.initialFit = initialFit;
        }
    
		// ========================================
		// Member functions
		// ========================================

        public ProgressListener getProgress() {
            return this.progress;
        }

        public CancelToken getCancelToken() {
            return this.cancelToken;
        }

        public Map getConcentrationMap() {
            return concentrationMap;
        }

        public SpectraCache getSpectraCache() {
            return spectraCache;
        }

         /**
          * Returns the stored array itself, which is null when no subtraction spectrum was given.
          */
         public double[] getSubtractionSpectrum() {
        	return this.subtractionSpectrum;
        }

        public FitResults getRegionFit() {
            return this.regionFit;
        }
    }
}
