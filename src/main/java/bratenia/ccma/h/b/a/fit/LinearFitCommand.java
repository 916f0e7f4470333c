/*
 * Runs a weighted linear-least-squares concentration fit for a sample's compounds as a command, or
 * re-applies a stored fit map when built with one. create picks the compounds and run first asks
 * FitPrecheck whether to cancel, then calls runFit. runFit gets parameters from FitDialog when
 * none were given, builds FitOptions around a residual spectrum and fits through LinearFitEngine.
 * A ParallelRunner task then applies the returned map and wraps the applied entries in a new
 * LinearFitCommand exposed by getResult. FitDialog edits inclusion and exclusion regions through
 * RegionField, which parses and formats comma-separated ppm ranges.
 */
package bratenia.ccma.h.b.a.fit;

import bratenia.ccma.application.ApplicationConstants;
import bratenia.ccma.core.compute.spectra.peaks.Fitter;
import bratenia.ccma.core.model.compounds.PeakListCompound;
import bratenia.ccma.core.model.compounds.keys.PeakKey;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.common.ui.decoration.LabeledNode;
import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.controls.fields.NumericField;
import bratenia.ccma.common.ui.controls.fields.RangeField;
import bratenia.ccma.common.ui.controls.fields.RangeFormatter;
import bratenia.ccma.common.ui.controls.fields.validation.ValidityStatus;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.core.ui.dialogs.progress.ProgressDialog;
import bratenia.ccma.core.ui.dialogs.standard.ResultDialog;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.ccma.core.ui.util.Repaints;
import bratenia.ccma.common.ui.layout.TextFlows;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.common.range.NumberRange;
import bratenia.ccma.core.units.RangeUnit;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Messages;
import bratenia.ccma.profiler.analysis.CompoundLibrary;
import bratenia.ccma.profiler.analysis.CompoundSum;
import bratenia.ccma.profiler.analysis.commands.common.FitPrecheck;
import bratenia.ccma.menu.tools.fitting.fit.AutoFitCommand.FitOptions;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.utils.commands.AbstractCommand;
import bratenia.utils.commands.Command;
import bratenia.utils.logging.Log;
import bratenia.utils.ranges.Interval;
import bratenia.utils.threads.ParallelRunner;
import bratenia.utils.threads.SyncCall;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextFlow;

/**
 *	Encapsulates profile fitting via weighted linear regression to one or more compounds based on their profiles. This
 *	fitting also adjusts the concentration values of the chosen compounds to match the fit.
 */
public final class LinearFitCommand extends AbstractCommand
	{
	private final FitModel				sample;			// Subject of the fitting algorithm				
	private final Set<Compound>     	compounds;		// Query profiles by which to fit sample.
	/**
	 * Fits to re-apply; when non-null, run calls applyFitMap instead of fitting, and compounds is
	 * then null.
	 */
	final private Map					compoundFits;
	final private int					spacing = 8;
	final private double				padding = 4;

	/**
	 * Package-visible; here it is only shown, with the water and solvent regions, as formatted
	 * example text in the dialog description.
	 */
	static final Interval		DEFAULT_REGIONS[] = new Interval[] { ApplicationConstants.DEFAULT_REGION };
	private static final Interval	WATER_REGION[]    = new Interval[] { new Interval(+5.3, +6.3) };
	private static final Interval	SOLVENT_REGIONS[] = new Interval[] { new Interval(+0.5, +1.5), new Interval(6.5, 11.0) };

	/**
	 * One-element array filled from the session's PPM region when the dialog collects parameters.
	 */
	private Interval	   				regions[];
	private Interval					currentRegions[] = DEFAULT_REGIONS;
	/**
	 * Null makes runFit show FitDialog; after the dialog it holds the user's result, or null if
	 * cancelled.
	 */
	private FitParams					parameters       = null;


	private final boolean				multipleCompounds;
	/**
	 * Set from a ParallelRunner task once a fit map is applied; stays null on cancel or an empty
	 * map.
	 */
	private Command						fitResult = null;

	/**
	 * 	Factory method to create a linear fit command. Creates command to fit to the sample's selected compounds. If no
	 * 	compounds have been chosen, uses all compounds of the fit results.
	 * 
	 * 	@param sample	Sample to be fitted
	 */
	public static final Command	create( FitModel sample )
		{
		FitSession			fit = sample.getSession();
		Set<Compound>		selectedCompounds = fit.getSelected();
		// With no selection, falls back to every compound in the current fit results.
		if ( selectedCompounds.isEmpty() )
			{
			selectedCompounds = fit.getFitResults().getCompounds();
			}
		if ( selectedCompounds.isEmpty() ) selectedCompounds.addAll( fit.getFitResults().getCompounds() );
		// Throws IllegalStateException when neither the selection nor the fit results have any
		// compound.
		Preconditions.checkState( !selectedCompounds.isEmpty() );
		
		// Passes null parameters so run collects them from the dialog; more than one compound
		// marks a multi-compound fit.
		return new LinearFitCommand( sample, selectedCompounds, null, null, selectedCompounds.size() > 1, false );
		}

	/**
	 * 	Constructor
	 * 
	 * 	@param sample				Sample being fitted.
	 * 	@param compounds			Compounds for fitting. Use null to indicate that the command restores fits.
	 * 	@param compoundFits			Fits to restore. Should be specified only when compounds is null.
	 * 	@param params				Fitting parameters, or null to ask the user for them.
	 * 	@param multipleCompounds	true if the fit command fits multiple compounds, false otherwise.
	 * 	@param undoable				true if the command is undoable, false otherwise.
	 */
	private LinearFitCommand( FitModel sample, Set<Compound> compounds, Map compoundFits,
			FitParams params, boolean multipleCompounds, boolean undoable )
		{
		super( false, true, undoable );
		Preconditions.checkNotNull( sample );
		// Compounds and fits to restore are mutually exclusive; the checks below reject empty sets
		// or maps with IllegalArgumentException.
		Preconditions.checkArgument( compounds == null || compoundFits == null );
		Preconditions.checkArgument( compounds == null || compounds.size() > 0 );
		Preconditions.checkArgument( compoundFits == null || compoundFits.size() > 0 );
		
		this.sample 			= sample;
		this.compounds			= compounds;
		this.compoundFits		= compoundFits;
		this.multipleCompounds	= multipleCompounds;
		this.parameters			= params;

		setUndoName( "Undo Linear Fit" );
		setRedoName( "Redo Linear Fit" );
		}
	
	@Override
	public void run()
		{
		super.run();

		try
			{
			// Repaints of the plot canvas stay suspended for the whole run; the finally block
			// resumes them even if fitting throws.
			Repaints.suspend( sample.getView().plotPanel.getCanvas() );
			
			//	Run as undoable if there are compounds to be fitted, as opposed to redo or undo.
	
			if ( compoundFits == null )
				{
				assert( !sample.getSession().getLibrary().isEmpty() );
	
				// The precheck goes through SyncCall and its Boolean result decides between
				// cancelling and fitting.
				if ( (Boolean) new SyncCall()
					{
					protected Boolean	compute()
						{
						return FitPrecheck.shouldCancel( sample, compounds );
						}
				
					@Override
					protected Object	call()
						{
						return compute();
						}
					}.invoke() )
					{
					setCancelled( true );
					}
				else
					{
					runFit();
					}
				}
			else
				{
				// A command carrying a fit map only re-applies it, with no dialog and no precheck.
				applyFitMap();
				}
			}
		finally
			{
			Repaints.resume( sample.getView().plotPanel.getCanvas() );
			}
		}

	/**
	 * 	Applies a fit map by setting concentrations based on the fit map and then emits the fit complete bus event.
	 */
	private void applyFitMap()
		{
		assert( compoundFits != null );

		final FitSession	session = sample.getSession();
		// Fails with NullPointerException when the session has no profile.
		Preconditions.checkNotNull( session.getProfile() );
		ParallelRunner.execute(() ->
			{
			if ( compoundFits.isEmpty() ) 
				{
				setCancelled( true );
				fitResult = null;
				}
			else
				{
				FitResults 					results		= session.getFitResults();
				// The entries returned by apply are stored in the next command so that running it
				// re-applies them.
				Map							entries		= LinearFitEngine.apply( compoundFits, results );
				
				// The new command has the opposite undoable flag to this one and carries no
				// compounds.
				fitResult = new LinearFitCommand( sample, null, entries, null, false, !isUndoable() );
				session.notifyFitComplete( true );
				}
			});
		}
	
	/**
	 * 	Runs the fit and emits the fit complete bus event.
	 */
	private void runFit()
		{
		assert( compoundFits		 == null );
		
		final FitSession 	session = sample.getSession();
		final Profile	 	profile = session.getProfile();
		Preconditions.checkNotNull( profile );
		Preconditions.checkNotNull( compounds );
		Preconditions.checkArgument( compounds.size() > 0 );
		
		// A single-compound fit neither suspends session updates nor opens a progress window.
		boolean				singleCompoundFit = compounds.size() == 1;
		
		//	Suspend computation of context sensitive information if fitting multiple compounds.
		
		if ( !singleCompoundFit )
			{
			// Updates are keyed by this class's name; the finally block resumes with the same key.
			session.suspendUpdates( getClass().getName() );
			}
		
		try
			{
			if ( parameters == null )
				{
				// When the session has a PPM region, it replaces the spectrum-derived inclusion
				// regions; otherwise FitParams.fromSpectrum supplies them.
				regions 		 = new Interval[1];
				parameters		 = FitParams.fromSpectrum( profile );
				if ( session.getRegion( RangeUnit.PPM ) != null )
					{
					regions[0] = session.getRegion( RangeUnit.PPM );
					parameters.setInclusionRegions( regions );
					}
				FitDialog	dialog = new FitDialog( parameters );
				ResultDialog			result = dialog.showForResult();
				// The dialog sets its result to null on any button other than OK, so parameters is
				// null after a cancel.
				parameters = (FitParams) result.getDialogResult();
				if ( result.wasCancelled() )
					{
					setCancelled( true );
					}
				}
			if ( !isCancelled())
				{
				// NONE still supplies the progress listener and cancel token used below, without
				// showing a window.
				ProgressDialog	progress = singleCompoundFit ? ProgressDialog.NONE :
					ProgressDialog.open( Messages.autofitDelayDialogText$, sample.getWindow(), ProgressDialog.Buttons.CANCEL, false ); 
				FitResults									startResults	= new FitResults( session.getFitResults() );
				
				for ( Compound compound : compounds ) startResults.exclude( compound );
				// Copies of the fit results and the profile go into FitOptions so the fit can work
				// on them apart from the session's objects.
				FitResults									endResults 		= new FitResults( session.getFitResults() );
				Profile 									workingProfile 	= new Profile( session.getProfile() );

				// The residual passed here is the raw sum minus the fitted sums of those compounds
				// already in the results.
				FitOptions	options = new FitOptions( progress.getProgressListener(), progress.getCancelToken(), null, session.getLibrary(),
					computeResidual( compounds ), null, endResults, workingProfile );

				Boolean	stackTraces = false;
				Map								map 		 = null;
				String							errorText = "";
				// The progress dialog is closed even if LinearFitEngine.fit throws.
				try
					{
					map = LinearFitEngine.fit( compounds, profile, session.getFitResults(), options, parameters );
					}
				finally
					{
					progress.close();
					
					if ( stackTraces )
						MessageDialog.show( sample.getWindow(), errorText, "Concentration optimizer", MessageDialog.ERROR, true );
					}
				// Copied into a final local so the lambda below can capture it.
				final Map						endMap = map;
				
				ParallelRunner.execute(() ->
					{
					// User cancellation from the progress dialog is checked before the map, so a
					// cancelled fit is never applied.
					if ( progress.getCancelToken().isCancelled() )
						{
						setCancelled( true );
						}
					else if ( endMap == null || endMap.isEmpty() )
						{
						// A null or empty map cancels the command and leaves no result.
						fitResult = null;
						setCancelled( true );
						}
					else
						{
						// Applies the fit to the session's results; the returned map becomes the
						// next command's fits.
						Map							map2 		  = LinearFitEngine.apply( endMap, session.getFitResults() );
						
						fitResult = new LinearFitCommand( sample, null, map2, null, false, !isUndoable() );
						session.notifyFitComplete( true );
						}
					});
				}
			}
		finally
			{
			// Runs even for a single-compound fit, where no suspend was made.
			session.resumeUpdates( getClass().getName() );
			}
		}


	/**
	 * 	Computes the residual: the raw sum of the sample minus the sum of those given compounds that are present in
	 * 	the current fit results.
	 */
	private double[]	computeResidual( Set<Compound> testCompounds )
		{
		// All three values come from the same session; the profile's data length sets the
		// residual's length.
		CompoundLibrary 			library = sample.getSession().getLibrary();
		FitResults					results = sample.getSession().getFitResults();
		Profile						profile = sample.getSession().getProfile();
		
		assert( !library.isEmpty() );
		
		//	Set up for summing the compounds.
		
		Set<PeakListCompound>	controlCompounds = new HashSet<PeakListCompound>();
		// Only compounds already in the fit results count, and each is looked up in the library by
		// the compound.
		for ( Compound compound : testCompounds )
			{
			if ( results.contains( compound ) )
				{
				PeakListCompound libraryCompound = library.find( compound );
				if ( libraryCompound == null )
					{
					// Compounds missing from the library are logged and left out of the subtracted
					// sum.
					Log.log( "skipping " + compound.getName() + " with UUID " + compound.getKey() + 
						" because not in library" );
					}
				else
					{
					controlCompounds.add( libraryCompound );
					}
				}
			}
		
		CompoundSum	rawSum		  = sample.getCalculator().getRawSum();
		// Starts a fresh sum over the profile and adds only the library compounds collected above.
		CompoundSum	fittedCompoundSum = new CompoundSum( profile, true );
		fittedCompoundSum.addAll(  controlCompounds );
		
		// Cloned so the in-place subtraction below leaves the raw sum's own array untouched.
		double rawArray[] 	  	= rawSum.getValues().clone(); 
		double fittedArray[]  	= fittedCompoundSum.getValues();
		assert( rawArray.length 	 == profile.getData().length );
		assert( fittedArray.length == rawArray.length );

		// Point-by-point difference; for example a raw value 10.0 with a fitted value 3.0 gives
		// residual 7.0.
		for ( int ii = 0; ii < rawArray.length; ++ii )
			{
			rawArray[ii] -= fittedArray[ii];
			}
		
		return rawArray;
		}

	/**
	 * 	Returns the result, which is a command with the compound concentrations set to their fit values.
	 */
	@Override
	public Command getResult()
		{
		// Null before a fit is applied, or after a cancel or an empty fit map.
		return fitResult;
		}

	/**
	 * 	Static method to fit compounds to a spectrum. Stores the resulting fits back into the given results.
	 */
	public static void fitAndSet( Set<Compound> compounds, Profile profile, FitOptions options, FitResults results,
			FitParams fitParams )
		{
		ParallelRunner.checkThread( false );
		
		Preconditions.checkNotNull( profile );
		Preconditions.checkNotNull( compounds );
		Preconditions.checkNotNull( results );
		Preconditions.checkNotNull( fitParams );

		// A null options argument is replaced by a default FitOptions; the map fit from results is
		// then applied back to those same results.
		results.applyAll( LinearFitEngine.fit( compounds, profile, results, options == null ? new
			FitOptions() : options, fitParams ) );
		}
	
	/**
	 * 	Fits one cluster of the compound, starting from its standard concentration, and restores the compound's
	 * 	concentration afterwards.
	 * 
	 * 	@return	Returns true if both fitted values are zero, false otherwise.
	 */
	public static boolean	isResidualZero( PeakListCompound testCompound, FitResults results, 
			Element roi, Profile profile )
		{
		HashSet<PeakKey>	peaks = new HashSet<PeakKey>();
		// The concentration comes from the fit results and is restored onto the compound after the
		// trial fit.
		Concentration	savedConcentration = results.getConcentration( testCompound.getKey() );
		// The trial fit starts from the compound's default concentration value.
		testCompound.setConcentration(  Concentration.of( testCompound.getDefaultConcentration().getValue() ) );
		int sequenceNumber = roi.getElementIndex();
		// Collects one PeakKey per peak shift of the element given by roi's index.
		testCompound.forEachPeak( sequenceNumber, shift -> peaks.add( new PeakKey( sequenceNumber, shift ) ) );
		
		Interval range = testCompound.getElementRegion( sequenceNumber, false );
		// The value named center is the profile index of the region's upper bound, and width is
		// the index of its lower bound.
		double center  = profile.toIndex( range.getUpper() );
		double width   = profile.toIndex( range.getLower() ); 
		// Two-element output arrays that Fitter.fit fills; only params is read below.
		double ssr[]   = new double[2];
		double params[]	= new double[2];
		new Fitter( testCompound, profile, peaks, true ).fit( center, width, ssr, params );
		testCompound.setConcentration(  savedConcentration );
		
		// True only when both fitted parameters are exactly zero.
		return params[0] == 0 && params[1] == 0;
		}

	/**
	 * 	Dialog for returning autofit parameters.
	 */
	private class FitDialog extends ResultDialog
		{
		private NumericField	resolutionField;
		private NumericField	penaltyField;
		private RegionField		excludedField; 
		private RegionField		includedField;
		/**
		 * Starting values copied from the given FitParams, read later by createContent to fill the
		 * fields.
		 */
		private Number			resolution;
		private Number			penalty;
		private Interval		includedRegions[];
		private Interval		excludedRegions[];
		
		/**
		 * One shared listener instance, so removeValidationListeners can detach exactly what was
		 * attached.
		 */
		private ChangeListener<String>			textListener;

		public FitDialog( FitParams params )
			{
			super( sample.getWindow(), "Concentration Fitting by weigthed linear least squares",
					new Image( "/graphics/icons/profiler/24x24/snapCompound.png" ),
					true, true );
			
			resolution 	   = params.getResolution();
			penalty		   = params.getPenaltyFactor();
			includedRegions  = params.getInclusionRegions();
			excludedRegions  = params.getExclusionRegions();
			}

		@Override
			protected Region createContent()
				{
				// Resolution accepts whole numbers from 1 to 64; the penalty accepts decimals from
				// 1.0 to 64.0.
				NumberRange resRange 	 = NumberRange.integerRange( 1, 64 );
				resolutionField 		 = new NumericField( resRange );
				NumberRange penaltyRange = NumberRange.decimalRange( 1.0, 64.0, 1, 1 );
				penaltyField			 = new NumericField( penaltyRange );
				sample.getSession().getProfile();
				// Both region fields accept any interval inside Interval.FULL_RANGE.
				Interval fullRange    = Interval.FULL_RANGE;
	
				includedField 	  = new RegionField( includedRegions, fullRange );
				includedField.setMinWidth( 800 );
				excludedField = new RegionField( excludedRegions, fullRange );
					
				resolutionField.setValue( resolution );
				resolutionField.setPrefColumnCount( 3 );
				resolutionField.setMaxWidth( 80.0 );
				
				penaltyField.setValue( penalty );
				penaltyField.setPrefColumnCount( 3 );
				penaltyField.setMaxWidth( 80.0 );
				
				VBox 	  includedNode = new VBox( LayoutSpacing.scaled( 0.5 ), new Label( "Included Regions (PPM):" ), includedField );
				VBox 	  excludedNode = new VBox( LayoutSpacing.scaled( 0.5 ), new Label( "Excluded Regions (PPM):" ), excludedField );
				GridPane  gridPane 	   = new GridPane();
				gridPane.setHgap( LayoutSpacing.scaled( 0.5 ) );
				gridPane.setVgap( LayoutSpacing.scaled( 1.0 ) );
	
				gridPane.add( new Label( "Resolution (bin size) in points:" ), 0, 0 );
				gridPane.add( new Label( "Overfitting penalty factor:" ), 	   0, 1 );
				gridPane.add( resolutionField, 						  1, 0 );
				gridPane.add( penaltyField,    						  1, 1 );
				// The default, water and solvent regions are formatted with the region field's
				// formatter and placed into the description text.
				List<Interval[]> 	ranges    = Lists.newArrayList(DEFAULT_REGIONS, WATER_REGION, SOLVENT_REGIONS );
				List<String> fmtRanges = new ArrayList<String>();
				for ( Interval range[] : ranges )
					{
					String regionString = includedField.formatRegions( range );
					fmtRanges.add( regionString );
					}

				TextFlow exampleLabel = TextFlows.create( Messages.printf( Messages.linearFitExampleLabelText$, fmtRanges.toArray() ) );
				exampleLabel.setMaxWidth( LayoutSpacing.scaled( 34 ) );
				VBox		root = new VBox( LayoutSpacing.scaled( 2.5 ), includedNode, excludedNode, new LabeledNode( "Description:", 
					exampleLabel ), gridPane );
				// In JavaFX, NEGATIVE_INFINITY is USE_PREF_SIZE, so the content's maximum width
				// equals its preferred width.
				root.setMaxWidth( Double.NEGATIVE_INFINITY );
				root.setAlignment( Pos.CENTER_LEFT );
				addValidationListeners();
				// Validating once at creation sets the OK button's state for the initial values
				// before the user types anything.
				validate();
				
				return root;
				}

			@Override
			protected void onClose()
				{
				// Listeners are detached before the dialog's own close handling.
				removeValidationListeners();
				super.onClose();
				}
	
			@Override
			protected void onButtonPressed( ButtonBase button )
				{
				if ( button == getOkButton() )
					{
					// OK is enabled only when every field is valid, so the parsed values here are
					// the region arrays and numbers the fields produced.
					setDialogResult( new FitParams( (Interval[])includedField.getParsedValue(),
						(Interval[])excludedField.getParsedValue(), 
						((Number)resolutionField.getParsedValue()).intValue(),
						((Number)penaltyField.getParsedValue()).doubleValue() ) );
					setCancelled( false );
					}
				else
					{
					// Any other button gives a null result and a cancelled dialog, which runFit
					// reads.
					setDialogResult( null );
					setCancelled( true );
					}
				}
			
			private void addValidationListeners()
				{
				textListener = ( value, oldValue, newValue ) ->
					{
					validate();
					};
				
				resolutionField.textProperty().addListener( textListener );
				includedField.textProperty().addListener( textListener );
				excludedField.textProperty().addListener( textListener );
				penaltyField.textProperty().addListener( textListener );
				}
				
			private void removeValidationListeners()
				{
				resolutionField.textProperty().removeListener( textListener );
				includedField.textProperty().removeListener( textListener );
				excludedField.textProperty().removeListener( textListener );
				penaltyField.textProperty().removeListener( textListener );
				// Also clears each field's action handler.
				resolutionField.setOnAction( null );
				includedField.setOnAction( null );
				excludedField.setOnAction( null );
				penaltyField.setOnAction( null );
				}
			
			private void validate()
				{
				// Fields are checked in order (included, excluded, resolution, penalty), and only
				// the first invalid field's message is shown.
				boolean valid = true;
				getMessagePane().clear();
				
				if ( !includedField.isInputValid() )
					{
					getMessagePane().show( includedField.validationMessage( false ), MessageLevel.ERR);
					valid = false;
					} 
				else if ( !excludedField.isInputValid())
					{
					getMessagePane().show( excludedField.validationMessage( false ), MessageLevel.ERR);
					valid = false;
					}
				else if ( !resolutionField.isInputValid())
					{
					valid = false;
					getMessagePane().show( resolutionField.validationMessage( false ),MessageLevel.ERR);
					}
				else if ( !penaltyField.isInputValid())
					{
					valid = false;
					getMessagePane().show( penaltyField.validationMessage( false ), MessageLevel.ERR);
					}

				// OK stays disabled until every field is valid.
				getOkButton().setDisable( !valid );
				}
		}

	private class	RegionField extends RangeField
			{
			/**
			 * Replaced by the constructor's argument before use.
			 */
			private Interval	regions[] = new Interval[1];
			private Interval	bounds;
			
			private RegionField( Interval initialValue[], Interval bounds ) 
				{
				regions		= initialValue;
				this.bounds = bounds;
				initializeValue( regions );
				}

			@Override
			protected RangeFormatter createFormatter()
				{
				return new RangeFormatter()
					{
					@Override
					public RangeFormatter.ParseResult	parse( String text )
						{
						List<Interval> parsedRegions  = Lists.newArrayList();
						RegionStatus		   status = RegionStatus.VALID;
						
						// Empty text parses to an empty array with VALID status.
						if ( !text.isEmpty() )
							{
							//	Separate each region's bounds with a NUL; a doubled dash marks a negative upper bound.
							
							String subArray[] 	    = text.replaceAll( " ", "" ).replaceAll( "--",  "\0-" ).
								replaceAll( "(\\d)-([\\d,\\.])", "$1\0$2" ).split( "," );
							// Text made only of commas, such as ",", splits to no pieces and is
							// reported as INVALID.
							if ( subArray.length == 0 ) 
								{
								status = RegionStatus.INVALID;
								parsedRegions = null;
								}
	
							for ( String region : subArray )
								{
								String regionInfo[] = region.split( "\0" );
								// Each region needs exactly two parts, so a lone number such as
								// "1.0" makes the whole text INVALID.
								if ( regionInfo.length == 2 )
									{
									try   		{ 
												double refPpmStart = Double.parseDouble( regionInfo[0] );
												double refPpmEnd = Double.parseDouble( regionInfo[1] );
											    Interval entered = new Interval( refPpmStart, refPpmEnd );
											    // The first region outside the field's bounds stops
											    // parsing, and the whole result becomes null with
											    // OUT_OF_RANGE.
											    if ( bounds.contains( entered ) )
											    	parsedRegions.add( new Interval( refPpmStart, refPpmEnd ) ); 
											    else 
											    	{
											    	status = RegionStatus.OUT_OF_RANGE;
											    	parsedRegions = null;
											    	break;
											    	}
												}
									catch( NumberFormatException exception )
												{
												status 		  = RegionStatus.INVALID;
												parsedRegions = null;
												break;
												}
									}
								else
									{
									status 		  = RegionStatus.INVALID;
									parsedRegions = null;
									break;
									}
								}
							}

						// Any failure yields null regions together with the failing status.
						Interval returnedRegions[] = parsedRegions == null ? null : 
							parsedRegions.toArray( new Interval[parsedRegions.size()] );
						return new RangeFormatter.ParseResult( returnedRegions, status );
						}

					public String	format( Interval regions[] )
						{
						String  string 		  = new String();
						// The root locale keeps '.' as the decimal mark, which the parser expects;
						// for example 6 formats as "6.0" and 0.5 as "0.5".
						DecimalFormat decFormat = new DecimalFormat( "0", DecimalFormatSymbols.getInstance( Locale.ROOT ) );
						decFormat.setMinimumFractionDigits( 1 );
						decFormat.setMaximumFractionDigits( 5 );
						if ( regions != null)
							{
							for ( Interval region : regions )
								{
								string += decFormat.format( region.getLower() );
								string += " - ";
								string += decFormat.format( region.getUpper() );
								// The separator is skipped after the last element, found by
								// reference, giving text like "0.5 - 1.5,  6.5 - 11.0", which the
								// parser reads back.
								if ( regions[regions.length - 1] != region ) string += ",  ";
								}
							}
						return string;
						}

					@Override
					public String toText( Object value )
						{
						return format((Interval[])value);
						}
					};
				}

			/**
			 * The dialog uses this to format the example regions for its description text.
			 */
			private String	formatRegions( Interval ranges[] )
				{
				return getFormatter().toText( ranges );
				}
			
			/**
			 * Returns the array given to the constructor.
			 */
			protected Interval[]	getRegions()
				{
				return regions;
				}
			
			@Override
			public String validationMessage( boolean highlight )
				{
				String message = null;
				ValidityStatus status = getStatus();
				// A status that is not a RegionStatus leaves message null and ends in
				// IllegalStateException.
				if ( status instanceof RegionStatus )
					{
					switch ( (RegionStatus)status )
						{
						case OUT_OF_RANGE:
							{
							message = Messages.printf( "Regions must be between %2.3f and %2.3f ppm", bounds.getLower(), bounds.getUpper() );
							break;
							}
						case INVALID:
							{
							message = "Incomplete regions specification";
							break;
							}
						case VALID:
							{
							message = "";
							break;
							}
						}
					}
				if ( message == null ) throw new IllegalStateException();
				return message;
				}

			@Override
			protected Object	getValue()
				{
				return getRegions();
				}
			}

	/**
	 * Validity states of a region field
	 */
	private enum RegionStatus implements ValidityStatus
		{
		/**
		 * State of the range field if all the regions parse and lie within
		 * the field's bounds
		 */
		VALID( true ),

		/**
		 * State of the range field if a region fails to parse
		 */
		INVALID( false ),

		/**
		 * State of the range field when a region parses but lies outside the field's bounds.
		 */
		OUT_OF_RANGE( false ),
		;

		/**
		 * Reported by isValid; only VALID is constructed with true.
		 */
		private final boolean	validFlag;

		private RegionStatus( boolean valid )
			{
			this.validFlag = valid;
			}

		@Override
		public boolean	isValid()
			{
			return validFlag;
			}
		}

	}
