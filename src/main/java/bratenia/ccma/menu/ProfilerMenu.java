/*
 * Builds the profiler's menu actions and keeps their enabled states in step with the fit session.
 * Each action's handler wraps its work in an action or command object and passes it to
 * window.execute. The constructor attaches listeners to the processor registry, the session's
 * store, the shared compound listener hub and the table's rows, and each of these calls refresh.
 * refresh recomputes the enabled states from the session's profile, fit results, selection and
 * table. Two display actions are bound to label properties instead, and dispose unbinds them and
 * detaches the same listener instances that addListeners stored in fields.
 */
package bratenia.ccma.menu;

import bratenia.ccma.application.ModuleType;
import bratenia.ccma.application.modules.ProcessorListener;
import bratenia.ccma.application.modules.ProcessorRegistry;
import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.common.TableMessages;
import bratenia.ccma.common.model.compound.ActiveCompound;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.common.model.events.CompoundChange;
import bratenia.ccma.common.model.events.CompoundChangeListener;
import bratenia.ccma.common.model.events.CompoundListener;
import bratenia.ccma.common.model.events.ListenerHub;
import bratenia.ccma.common.model.events.ListenerHubs;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.common.plugin.commands.display.CompoundDisplayCommand;
import bratenia.ccma.common.plugin.commands.display.SampleDisplayCommand;
import bratenia.ccma.common.plugin.menu.MenuModelBase;
import bratenia.utils.text.TextUtils;
import bratenia.ccma.common.ui.menu.action.MenuAction;
import bratenia.ccma.common.ui.menu.action.MenuActionBuilder;
import bratenia.ccma.common.ui.table.columns.ChangeColumnsCommand;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.common.units.Unit;
import bratenia.ccma.profiler.core.ConcentrationStore;
import bratenia.ccma.profiler.core.ProjectListener;
import bratenia.ccma.profiler.core.ProjectListenerBase;
import bratenia.ccma.profiler.core.actions.ExitAction;
import bratenia.ccma.profiler.core.actions.FilterCompoundAction;
import bratenia.ccma.profiler.core.actions.RunCommandAction;
import bratenia.ccma.profiler.core.actions.SelectAllAction;
import bratenia.ccma.profiler.core.actions.SendToProcessorAction;
import bratenia.ccma.profiler.core.actions.analysis.MatchFactorsAction;
import bratenia.ccma.profiler.core.actions.analysis.RegenerateSumLineAction;
import bratenia.ccma.profiler.core.actions.compound.ChooseColorAction;
import bratenia.ccma.profiler.core.actions.compound.ClearConcentrationsAction;
import bratenia.ccma.profiler.core.actions.compound.ClearTransformsAction;
import bratenia.ccma.profiler.core.actions.compound.CustomColorActions;
import bratenia.ccma.profiler.core.actions.compound.MaxConcentrationActions;
import bratenia.ccma.profiler.core.actions.compound.PhToolAction;
import bratenia.ccma.profiler.core.actions.compound.PinActions;
import bratenia.ccma.profiler.core.actions.compound.ResetCompoundActions;
import bratenia.ccma.profiler.core.actions.compound.ScaleConcentrationAction;
import bratenia.ccma.profiler.core.actions.compound.StarActions;
import bratenia.ccma.profiler.core.actions.file.CloseSpectrumAction;
import bratenia.ccma.profiler.core.actions.file.OpenSpectrumAction;
import bratenia.ccma.profiler.core.actions.file.SaveAction;
import bratenia.ccma.menu.tools.fitting.fit.AutoFitCommand;
import bratenia.ccma.h.b.a.fit.FitEditAction;
import bratenia.ccma.h.b.a.fit.LinearFitCommand;
import bratenia.ccma.h.b.a.fit.SnapCompoundsTask;
import bratenia.ccma.h.b.a.batch.BatchRunner;
import bratenia.ccma.profiler.core.actions.tools.CompoundTableExporter;
import bratenia.ccma.profiler.core.actions.tools.ExportDataAction;
import bratenia.ccma.profiler.core.actions.tools.ExportPackAction;
import bratenia.ccma.profiler.core.actions.tools.ImportProfileAction;
import bratenia.ccma.profiler.core.actions.tools.RememberSelectionAction;
import bratenia.ccma.profiler.core.actions.tools.RestoreSelectionAction;
import bratenia.ccma.profiler.core.actions.tools.SpectralBinningAction;
import bratenia.ccma.profiler.core.actions.view.ClusterNavigatorToggle;
import bratenia.ccma.profiler.core.actions.view.EnforceXformWindowsToggle;
import bratenia.ccma.profiler.core.actions.view.UnitChangeAction;
import bratenia.ccma.profiler.session.FitSession;
import bratenia.ccma.profiler.table.CompoundTable;
import bratenia.utils.CompoundUtils;
import bratenia.utils.FeatureFlags;
import bratenia.utils.threads.ParallelRunner;

import java.util.Set;

import javafx.collections.ListChangeListener;

/**
 * Menu actions of the profiler and the rules for their enabled state.
 */
public final class ProfilerMenu extends MenuModelBase
{
	/**
	 * Set in the constructor after the field initializers have run. Every handler lambda below
	 * reads this field when its action fires, not when the action is built, so the handlers see
	 * the window passed to the constructor.
	 */
	private FitModel window = null;
	
	// File
	public final MenuAction openSpectrumAction = MenuActionBuilder.create().setName(Messages.openSpectrumOpenActionName$).setIcon("/graphics/icons/common/24x24/open.png").setHotKey(Messages.openSpectrumOpenActionHotKey$).setHandler(event -> window.execute(new OpenSpectrumAction(window, new SpectrumFileChooser()))).build();
	/**
	 * saveAction and saveAsAction both use SaveAction and differ only in the boolean passed: false
	 * here, true for save-as.
	 */
	public final MenuAction saveAction = MenuActionBuilder.create().setName(Messages.saveCNXFileSaveActionName$).setIcon("/graphics/icons/common/24x24/save.png").setHotKey(Messages.saveCNXFileSaveActionHotKey$).setHandler(event -> window.execute(new SaveAction(window, false))).build();
	public final MenuAction saveAsAction = MenuActionBuilder.create().setName(Messages.saveCNXFileSaveAsActionName$).setIcon("/graphics/icons/common/24x24/save.as.png").setHandler(event -> window.execute(new SaveAction(window, true))).build();
	/**
	 * The enabled state comes from updateFileActions and needs both a ready session and a loaded
	 * profile.
	 */
	public final MenuAction closeAction = MenuActionBuilder.create().setName(Messages.closeSpectrumActionName$).setIcon("/graphics/icons/common/24x24/folder.closed.png").setHotKey(Messages.closeSpectrumActionHotKey$).setHandler(event -> window.execute(new CloseSpectrumAction(window, true))).build();
	public final MenuAction importProfileAction = MenuActionBuilder.create().setName(Messages.importMetaProfileActionName$).setIcon("/graphics/icons/common/24x24/import.png").setHandler(event -> window.execute(new ImportProfileAction(window))).build();
	public final MenuAction exportPackAction = MenuActionBuilder.create().setName(Messages.exportProfiledPackActionName$).setIcon("/graphics/icons/common/24x24/export.compound.pack.png").setHandler(event -> window.execute(new ExportPackAction(window))).build();
	/**
	 * Wrapped in RunCommandAction around a CompoundTableExporter, the same pattern the display,
	 * autofit and fit-concentrations handlers use for their commands.
	 */
	public final MenuAction exportTableAction = MenuActionBuilder.create().setName(Messages.exportCompoundTableActionName$).setIcon("/graphics/icons/profiler/24x24/export.compound.table.png").setHandler(event -> window.execute(new RunCommandAction(window, new CompoundTableExporter(window)))).build();
	/**
	 * refresh never sets this action's enabled state; the constructor binds it to
	 * CompoundDisplayLabels.enabledProperty().
	 */
	public final MenuAction compoundDisplayAction = MenuActionBuilder.create().setName(CompoundDisplayLabels.title()).setName(CompoundDisplayLabels.tooltip()).setName(CompoundDisplayLabels.hint()).setHandler(event -> window.execute(new RunCommandAction(window, new CompoundDisplayCommand(window)))).build();
	/**
	 * The name is a message template with the processor module's label filled in by
	 * TextUtils.printf.
	 */
	public final MenuAction sendToProcessorAction = MenuActionBuilder.create().setName(TextUtils.printf(Messages.sendToProcessorActionName$, ModuleType.PROCESSOR.label())).setIcon("/graphics/icons/profiler/24x24/send.to.processor.png").setHotKey(Messages.sendToProcessorActionHotKey$).setHandler(event -> window.execute(new SendToProcessorAction(window))).build();
	/**
	 * Enabled whenever the session reports ready, even with no profile loaded.
	 */
	public final MenuAction exitAction = MenuActionBuilder.create().setName(Messages.exitProfilerActionName$).setIcon("/graphics/icons/common/24x24/exit.png").setHandler(event -> window.execute(new ExitAction(window))).build();
	
	// Edit
	public final MenuAction selectAllAction = MenuActionBuilder.create().setName(Messages.selectAllActionName$).setIcon("/graphics/icons/common/24x24/select.all.png").setHotKey(Messages.selectAllActionHotKey$).setHandler(event -> window.execute(new SelectAllAction(window))).build();
	/**
	 * This toggle and the cluster navigator toggle are built from window.getSession() rather than
	 * from the window itself.
	 */
	public final MenuAction enforceXformWindowsAction = MenuActionBuilder.create().setName(Messages.toggleEnforceXformWindowsActionName$).setHotKey(Messages.toggleEnforceXformWindowsActionHotKey$).setHandler(event -> window.execute(new EnforceXformWindowsToggle(window.getSession()))).build();
	public final MenuAction rememberSelectionAction = MenuActionBuilder.create().setName(Messages.rememberSelectionActionName$).setIcon("/graphics/icons/profiler/24x24/remember.selection.png").setHandler(event -> window.execute(new RememberSelectionAction(window))).build();
	/**
	 * Enabled only while RestoreSelectionAction.getRememberedSelection() is non-empty and the
	 * session has a profile and fit results.
	 */
	public final MenuAction restoreSelectionAction = MenuActionBuilder.create().setName(Messages.restoreSelectionActionName$).setIcon("/graphics/icons/profiler/24x24/restore.selection.png").setHotKey(Messages.restoreSelectionActionHotkey$).setHandler(event -> window.execute(new RestoreSelectionAction(window))).build();
	/**
	 * Like compoundDisplayAction, its enabled state follows SampleDisplayLabels.enabledProperty()
	 * through the binding made in the constructor.
	 */
	public final MenuAction sampleDisplayAction = MenuActionBuilder.create().setName(SampleDisplayLabels.title()).setName(SampleDisplayLabels.tooltip()).setName(SampleDisplayLabels.hint()).setHandler(event -> window.execute(new RunCommandAction(window, new SampleDisplayCommand(window)))).build();
	/**
	 * The three unit actions differ only in the Unit constant, which supplies both the menu label
	 * and the argument to UnitChangeAction.
	 */
	public final MenuAction mmolUnitAction = MenuActionBuilder.create().setName(Unit.MMOL_PER_LITRE.label()).setHandler(event -> window.execute(new UnitChangeAction(window, Unit.MMOL_PER_LITRE))).build();
	public final MenuAction micromolUnitAction = MenuActionBuilder.create().setName(Unit.MICROMOL_PER_LITRE.label()).setHandler(event -> window.execute(new UnitChangeAction(window, Unit.MICROMOL_PER_LITRE))).build();
	public final MenuAction mgUnitAction = MenuActionBuilder.create().setName(Unit.MG_PER_DLITRE.label()).setHandler(event -> window.execute(new UnitChangeAction(window, Unit.MG_PER_DLITRE))).build();
	public final MenuAction clusterNavigatorAction = MenuActionBuilder.create().setName(Messages.toggleClusterNavigatorActionName$).setHandler(event -> window.execute(new ClusterNavigatorToggle(window.getSession()))).build();
	/**
	 * ChangeColumnsCommand receives both the window and the compound table it returns.
	 */
	public final MenuAction changeColumnsAction = MenuActionBuilder.create().setName(TableMessages.changeCompoundTableColumnsActionName$).setIcon("/graphics/icons/common/comptable/24x24/change.columns.png").setHandler(event -> window.execute(new ChangeColumnsCommand(window, window.getTable()))).build();
	
	// Selection
	public final MenuAction snapCompoundAction = MenuActionBuilder.create().setName("Snap compound(s) (on spectral line)").setIcon("/graphics/icons/profiler/24x24/snapCompound.png").setHotKey(",").setHandler(event ->window.execute(SnapCompoundsTask.createFromSelection(window, false))).build();
	public final MenuAction snapSubtractionAction = MenuActionBuilder.create().setName("Snap Compound(s) (on subtraction line)").setIcon("/graphics/icons/profiler/24x24/snapCompound.png").setHotKey(";").setHandler(event ->window.execute(SnapCompoundsTask.createFromSelection(window, true))).build();
	public final MenuAction clearTransformsAction = MenuActionBuilder.create().setName("Clear Transform(s)").setIcon("/graphics/icons/profiler/24x24/clear.transforms.png").setHandler(event ->window.execute(new ClearTransformsAction(window))).build();
	public final MenuAction clearConcentrationsAction = MenuActionBuilder.create().setName("Clear Concentration(s)").setIcon("/graphics/icons/profiler/24x24/clear.concentration.png").setHandler(event -> window.execute(new ClearConcentrationsAction(window))).build();
	/**
	 * Runs the command returned by AutoFitCommand.create inside a RunCommandAction.
	 */
	public final MenuAction autofitAction = MenuActionBuilder.create().setName(Messages.autofitMenuName$).setIcon("/graphics/icons/profiler/24x24/autofit.png").setHotKey(Messages.autofitSelectedHotKey$).setHandler(event -> window.execute(new RunCommandAction(window, AutoFitCommand.create(window)))).build();
	/**
	 * Star and pin handlers use static factories; adding and removing go through separate factory
	 * methods of the same class.
	 */
	public final MenuAction addStarAction = MenuActionBuilder.create().setName(Messages.adjustStarsAddStarActionName$).setIcon("/graphics/icons/profiler/24x24/add.star.png").setHandler(event -> window.execute(StarActions.addStar(window))).build();
	public final MenuAction addPinAction = MenuActionBuilder.create().setName(Messages.adjustPinsAddPinActionName$).setIcon("/graphics/icons/profiler/24x24/add.pin.png").setHandler(event -> window.execute(PinActions.addPin(window))).build();
	/**
	 * No handler is set on this builder; updateSelectionActions still updates its enabled state
	 * along with the other selection actions.
	 */
	public final MenuAction assignColorAction = MenuActionBuilder.create().setName(Messages.adjustColorsAssignActionName$).setIcon("/graphics/icons/profiler/24x24/custom.color.png").build();
	/**
	 * Its enabled state is updated only while FeatureFlags.isEnabled() returns true.
	 */
	public final MenuAction chooseColorAction = MenuActionBuilder.create().setName(Messages.chooseColorActionName$).setIcon("/graphics/icons/profiler/24x24/custom.color.png").setHandler(event -> window.execute(new ChooseColorAction(window))).build();
	public final MenuAction scaleConcentrationAction = MenuActionBuilder.create().setName(Messages.adjustConcScaleActionName$).setIcon("/graphics/icons/profiler/24x24/scale.concentration.png").setHandler(event -> window.execute(new ScaleConcentrationAction(window))).build();
	/**
	 * Enabled when at least one selected compound is fitted or flagged in the fit results.
	 */
	public final MenuAction clearFitAction = MenuActionBuilder.create().setName(Messages.clearFitClearSelectedActionName$).setIcon("/graphics/icons/profiler/24x24/clear.fit.png").setHandler(event -> window.execute(FitEditAction.create(window))).build();
	public final MenuAction clearColorAction = MenuActionBuilder.create().setName(Messages.adjustColorsClearActionName$).setIcon("/graphics/icons/profiler/24x24/clear.custom.color.png").setHandler(event -> window.execute(CustomColorActions.create(window))).build();
	public final MenuAction unpinAction = MenuActionBuilder.create().setName(Messages.adjustPinsUnpinActionName$).setIcon("/graphics/icons/profiler/24x24/clear.pin.png").setHandler(event -> window.execute(PinActions.removePin(window))).build();
	public final MenuAction unstarAction = MenuActionBuilder.create().setName(Messages.adjustStarsUnstarActionName$).setIcon("/graphics/icons/profiler/24x24/clear.star.png").setHandler(event -> window.execute(StarActions.removeStar(window))).build();
	/**
	 * Enabled when at least one selected compound is not snapped; see updateSelectionActions.
	 */
	public final MenuAction resetCompoundAction = MenuActionBuilder.create().setName(Messages.resetCompoundActionName$).setIcon("/graphics/icons/profiler/24x24/clear.everything.png").setHotKey(Messages.resetCompoundActionHotkey$).setHandler(event -> window.execute(ResetCompoundActions.create(window))).build();
	
	// Tools
	public final MenuAction spectralBinningAction = MenuActionBuilder.create().setName(Messages.spectralBinningActionName$).setIcon("/graphics/icons/profiler/24x24/spectral.binning.png").setHandler(event -> window.execute(new SpectralBinningAction(window))).build();
	public final MenuAction filterCompoundAction = MenuActionBuilder.create().setName(Messages.filterCompoundActionName$).setIcon("/graphics/icons/profiler/24x24/location.filter.png").setHandler(event -> window.execute(new FilterCompoundAction(window))).build();
	/**
	 * Needs a loaded profile, unlike spectral binning, which needs only a ready session.
	 */
	public final MenuAction phToolAction = MenuActionBuilder.create().setName("pH Tool").setIcon("/graphics/icons/processor/24x24/calibrate.ph.png").setHotKey("shortcut+P").setHandler(event -> window.execute(new PhToolAction(window))).build();
	public final MenuAction fitConcentrationsAction = MenuActionBuilder.create().setName("Fit Concentrations").setIcon("/graphics/icons/profiler/24x24/autofit.png").setHandler(event -> window.execute(new RunCommandAction(window, LinearFitCommand.create(window)))).build();
	/**
	 * Both export actions use ExportDataAction; the flag is false here and true for the export
	 * below.
	 */
	public final MenuAction exportDataAction = MenuActionBuilder.create().setName(Messages.exportDataActionName$).setIcon("/graphics/icons/profiler/24x24/export.concentrations.png").setHandler(event -> window.execute(new ExportDataAction(window, false))).build();
	public final MenuAction exportDiscoverMAction =MenuActionBuilder.create().setName(Messages.exportDMActionName$).setIcon("/graphics/icons/profiler/24x24/export.for.discoverm.png").setHandler(event -> window.execute(new ExportDataAction(window, true))).build();
	/**
	 * The five batch actions all construct BatchRunner with the window and differ only in the
	 * integer passed with it; all are enabled whenever the session is ready.
	 */
	public final MenuAction batchAutofitAction = MenuActionBuilder.create().setName(Messages.batchAutoFitActionName$).setIcon("/graphics/icons/profiler/24x24/batch.autofit.png").setHandler(event -> window.execute(new BatchRunner(window, 1))).build();
	public final MenuAction batchEditAction = MenuActionBuilder.create().setName(Messages.batchEditActionName$).setIcon("/graphics/icons/profiler/24x24/batch.edit.png").setHandler(event -> window.execute(new BatchRunner(window, 2))).build();
	public final MenuAction batchImportAction = MenuActionBuilder.create().setName("Batch Import Profile...").setIcon("/graphics/icons/common/24x24/import.png").setHandler(event -> window.execute(new BatchRunner(window, 3))).build();
	public final MenuAction batchFitAction = MenuActionBuilder.create().setName("Batch Fit Concentrations...").setIcon("/graphics/icons/profiler/24x24/batch.autofit.png").setHandler(event -> window.execute(new BatchRunner(window, 4))).build();
	public final MenuAction batchSnapAction = MenuActionBuilder.create().setName("Batch Compound Snapping...").setIcon("/graphics/icons/profiler/24x24/batch.autofit.png").setHandler(event -> window.execute(new BatchRunner(window, 5))).build();
	// devel
	public final MenuAction regenerateSumLineAction = MenuActionBuilder.create().setName(Messages.regenerateSumLineActionName$).setIcon("/graphics/icons/common/24x24/debug.red.png").setHandler(event -> window.execute(new RegenerateSumLineAction(window))).build();
	/**
	 * Enabled only by the saneForAutofit rule in updateCalculationActions.
	 */
	public final MenuAction maxConcentrationAction = MenuActionBuilder.create().setName(Messages.adjustConcMaximumActionName$).setIcon("/graphics/icons/profiler/24x24/maximum.concentration.png").setHandler(event -> window.execute(MaxConcentrationActions.create(window))).build();
	/**
	 * None of the update methods in this class sets this action's enabled state.
	 */
	public final MenuAction matchFactorsAction = MenuActionBuilder.create().setName("Calculate Match Factors").setIcon("/graphics/icons/profiler/24x24/maximum.concentration.png").setHandler(event -> window.execute(new MatchFactorsAction(window))).build();

	/**
	 * The four listener fields let removeListeners detach exactly the instances that addListeners
	 * registered.
	 */
	private ProcessorListener processorListener = null;
	private ProjectListener projectListener = null;
	private CompoundListener compoundListener = null;
	private ListChangeListener itemsListener = null;
	
	public ProfilerMenu(FitModel window)
	{
		// Field initializers run after this call returns, which resets window to null, so the
		// assignment below must follow it.
		super(window);
		
		this.window = window;
		
		// Runs before any listener is attached, so every refresh that reads the remembered
		// selection comes after this call.
		RestoreSelectionAction.initialize();

		// The processor and store listeners become active here; the hub and table listeners wait
		// for the window's ready callback.
		addListeners();
		
		// bind enabled properties to the display labels
		compoundDisplayAction.enabledProperty().bind(CompoundDisplayLabels.enabledProperty());
		// Because these two states are driven by the bindings, refresh leaves both display actions
		// alone.
		sampleDisplayAction.enabledProperty().bind(SampleDisplayLabels.enabledProperty());        
	}

	/**
	 * Undoes the constructor in reverse: the bindings first, then the listeners, then the base
	 * class teardown.
	 */
	@Override
	public void dispose()
	{		
		// unbind enabled properties
		compoundDisplayAction.enabledProperty().unbind();
		sampleDisplayAction.enabledProperty().unbind();
		
		// Detaching listeners before super.dispose() means no registry, store, hub or table event
		// can start a refresh while the base class tears down.
		removeListeners();
		super.dispose();
	}

	/**
	 * Creates the four listeners, stores each in its field, and registers them.
	 */
	private void addListeners()
	{
		// React to processor library state changes
		processorListener = new ProcessorListener()
		{
			@Override
			public void onModuleRemoved(ModuleType module)
			{
				// Only the PROCESSOR and LIBMAN module types lead to a refresh; changes to any
				// other module type are ignored. sendToProcessorAction depends on whether the
				// PROCESSOR module is available.
				if (module == ModuleType.PROCESSOR || module == ModuleType.LIBMAN)
					refresh();
			}

			@Override
			public void onModuleAdded(ModuleType module)
			{
				if (module == ModuleType.PROCESSOR || module == ModuleType.LIBMAN)
					refresh();
			}
        };
		// Registered at once, so a module change can call refresh before the ready callback below
		// has attached the other listeners.
		ProcessorRegistry.getInstance().addListener(processorListener);
		
		// Listen for project changes
        projectListener = new ProjectListenerBase()
        {
        	@Override
        	public void onChanged()
        	{ refresh(); }
        	
        	@Override
        	public void onCleared()
        	{ refresh(); }
        	
			@Override
			public void onCompoundChanged(Compound compound, boolean externally)
			{
				// Refreshes only when CompoundUtils.containsCompound finds the compound in the
				// session's spectra; the externally flag is not consulted.
				if (CompoundUtils.containsCompound(compound, window.getSession().getSpectra()))
					refresh();
			}
        };
        // The store listener is active from here, and a store change or clear always refreshes.
        window.getSession().getStore().addListener(projectListener);

		// listen for compound changes
        ListenerHub hub = ListenerHubs.instance();
        compoundListener = new CompoundChangeListener()
        {
			@Override
			public void onPropertyRemoved(CompoundChange change, String property, boolean external)
			{
				// Only property changes not flagged external trigger a refresh; external ones are
				// skipped.
				if (!external)
					refresh();
			}
			
			@Override
			public void onPropertyAdded(	CompoundChange change, String property, boolean external)
			{
				if (!external)
					refresh();
			}

			@Override
			public void onStateChanged(boolean external)
			{
				// State changes refresh regardless of the external flag, unlike property additions
				// and removals.
				refresh();
			}
        };
        
        // Any change to the table's row list, whatever its kind, triggers a full refresh.
        itemsListener = (e) -> refresh();
        
        // The compound hub and table-items listeners are attached only when the window's ready
        // callback runs, while the processor and store listeners above are active at once. Until
        // then, compound and row changes do not trigger a refresh. The enabled states are first
        // computed then too.
        window.runWhenReady(() -> {
    		hub.addListener(compoundListener);

            // The table's item list is only registered with once the window is ready.
            window.getTable().getItems().addListener(itemsListener);
            // First full computation of every enabled state managed here.
            refresh();
        });
	}

	private void removeListeners()
	{
		// Each removal passes the same instance that addListeners stored, so the registry, store,
		// hub and item list can match it.
		ProcessorRegistry.getInstance().removeListener(processorListener);
        window.getSession().getStore().removeListener(projectListener);
        ListenerHubs.instance().removeListener(compoundListener);

        window.getTable().getItems().removeListener(itemsListener);
	}
	
	/**
	 * Recomputes every enabled state from scratch on each call. The order matters:
	 * updateSelectionActions runs after updateEditActions and sets snapCompoundAction and
	 * snapSubtractionAction again, so after a refresh their state follows the selection rule (a
	 * selection and some compound with a store entry) rather than canSnap.
	 */
	@Override
	protected void refresh()
	{
		ParallelRunner.setInteractive(true);
		
		super.refresh();
		// Each update method reads the session afresh, so the methods share no computed values.
		updateFileActions();
		updateEditActions();
		updateSelectionActions();
		updateToolActions();
		updateCalculationActions();
	}

	/**
	 * Uses two levels of readiness: isReady alone for open and exit, and ready, which also needs a
	 * profile, for everything else.
	 */
	private void updateFileActions()
	{
		final FitSession session = window.getSession();
		final FitResults results = session.getFitResults();
		final Profile profile = session.getProfile();
		final boolean isReady = session.isReady();
		final boolean ready = isReady && profile != null;
		final boolean isReadOnly = session.isReadOnly();

		final CompoundTable table = window.getTable();
		// The table counts as empty when it has no rows or no columns; for example, 5 rows with 0
		// columns is empty.
		final boolean emptyTable = table.getItems().size() == 0 || table.getColumns().size() == 0;

		openSpectrumAction.setEnabled(isReady);
		// Save also needs session.canSave(), while save-as needs only a profile and a session that
		// is not read-only.
		saveAction.setEnabled(ready && session.canSave() && !isReadOnly);
		saveAsAction.setEnabled(ready && !isReadOnly);
		closeAction.setEnabled(ready);
		// The pack export needs at least one fit result (count() > 0), while the table export only
		// needs results present and a non-empty table.
		exportPackAction.setEnabled(ready && results != null && results.count() > 0);
		exportTableAction.setEnabled(ready && results != null && !emptyTable);
		importProfileAction.setEnabled(ready);
		// Asks the registry at refresh time; module add and remove events from the processor
		// listener keep this current.
		sendToProcessorAction.setEnabled(ready && ProcessorRegistry.getInstance().isAvailable(ModuleType.PROCESSOR));
		exitAction.setEnabled(isReady);
	}

	/**
	 * Sets the states of the edit, unit, view and snap actions.
	 */
	private void updateEditActions()
	{
		final FitSession session = window.getSession();
		final FitResults results = session.getFitResults();
		final Profile profile = session.getProfile();
		final boolean haveSelection = session.getSelected().size() > 0;
		final boolean isReady = session.isReady();
		// Stricter than the ready flag in updateFileActions because it also needs fit results.
		final boolean ready = isReady && profile != null && results != null;
		final CompoundTable table = window.getTable();
		// Example: with 5 rows and 3 selected, partialTable is true; with 5 of 5 selected it is
		// false; with 0 rows it is false, so select-all is off when there is nothing left to add.
		final boolean partialTable = ready && session.getSelected().size() != table.getItems().size() && table.getItems().size() > 0;
		final boolean hasSnapped = session.hasSnapped();
		final ActiveCompound activeCompound = session.getActiveCompound();
		// A null active compound counts as having no peaks, so canSnap is false when no compound
		// is active.
		final boolean noLoosePeaks = activeCompound == null ? false : activeCompound.getCount() > 0;
		final boolean canSnap = ready && hasSnapped && noLoosePeaks;

		selectAllAction.setEnabled(partialTable);
		enforceXformWindowsAction.setEnabled(isReady);
		rememberSelectionAction.setEnabled(ready && haveSelection);
		// RestoreSelectionAction.getRememberedSelection() is read on each refresh, so a remembered
		// selection enables restore at the next refresh.
		restoreSelectionAction.setEnabled(ready && !RestoreSelectionAction.getRememberedSelection().isEmpty());
		// The unit and column actions need only a ready session, not a profile.
		micromolUnitAction.setEnabled(isReady);
		mmolUnitAction.setEnabled(isReady);
		mgUnitAction.setEnabled(isReady);
		// The cluster navigator also needs a profile and fit results, unlike the transform-window
		// toggle.
		clusterNavigatorAction.setEnabled(ready);
		changeColumnsAction.setEnabled(isReady);
		snapCompoundAction.setEnabled(canSnap);
		snapSubtractionAction.setEnabled(canSnap);
	}
	
	/**
	 * Every rule here starts from atLeastOneSelected and narrows it with a helper that scans the
	 * selected compounds.
	 */
	private void updateSelectionActions()
	{
		FitSession session = window.getSession();
		FitResults results = session.getFitResults();
		Profile profile = session.getProfile();
		final Set<Compound> selected = session.getSelected();
		// Gate for all selection rules: a ready session, a profile, fit results and a non-empty
		// selection.
		final boolean atLeastOneSelected = session.isReady() && profile != null && results != null && ! selected.isEmpty();	// Requires compound selection
		// True when at least one selected compound is fitted in the results.
		final boolean atLeastOneFit = atLeastOneSelected && anyMatched(results, selected);

		// True when at least one selected compound's entry reports isEnabled() true.
		final boolean atLeastOneUnstarred = atLeastOneSelected && anyEnabledDiffersFrom(results, selected, false);
		// Actions requiring at least one compound with a stored entry
		final boolean anyWithEntry = anyHasEntry(selected);
		// True when at least one selected compound's entry reports isFixed() true.
		final boolean atLeastOneUnpinned = atLeastOneSelected && anyFixedDiffersFrom(results, selected, false);
		
		// Autofit and both snap actions share the same rule: a selection plus some selected
		// compound with an entry in the store.
		autofitAction.setEnabled(atLeastOneSelected && anyWithEntry);
		snapCompoundAction.setEnabled(atLeastOneSelected && anyWithEntry);
		snapSubtractionAction.setEnabled(atLeastOneSelected && anyWithEntry);
		addStarAction.setEnabled(atLeastOneUnstarred);
		addPinAction.setEnabled(atLeastOneUnpinned);
		assignColorAction.setEnabled(atLeastOneSelected);
		// When the flag is off, chooseColorAction keeps whatever enabled state it last had.
		if (FeatureFlags.isEnabled())
		{
			chooseColorAction.setEnabled(atLeastOneSelected);
		}
		scaleConcentrationAction.setEnabled(atLeastOneFit);
		// Example: two selected compounds, neither fitted but one flagged, give atLeastOneFit
		// false and anyMarked true, so clearing stays enabled.
		final boolean clearAllFits = atLeastOneFit || (atLeastOneSelected && anyMarked(results, selected));
		clearFitAction.setEnabled(clearAllFits);
        // Passing true makes this true when some selected entry reports isExcluded() false.
        final boolean hasCustomColors = atLeastOneSelected && anyExcludedDiffersFrom(results, selected, true);
        clearColorAction.setEnabled(hasCustomColors);
		// Passing true makes this true when some selected entry is not fixed.
		final boolean hasPinned = atLeastOneSelected && anyFixedDiffersFrom(results, selected, true);
		unpinAction.setEnabled(hasPinned);
		// Passing true makes this true when some selected entry is not enabled.
		final boolean hasStarred = atLeastOneSelected && anyEnabledDiffersFrom(results, selected, true);
		unstarAction.setEnabled(hasStarred);
		
		// True when at least one selected compound is not snapped; with every selected compound
		// snapped, reset is disabled.
		final boolean notEverything =  atLeastOneSelected && anySnappedDiffersFrom(results, selected, true);
		resetCompoundAction.setEnabled(notEverything);
	}
	
	/**
	 * Tool actions split between needing only a ready session and also needing a profile.
	 */
	private void updateToolActions()
	{
		FitSession session = window.getSession();
		Profile profile = session.getProfile();
		boolean isReady = session.isReady();
		// Fit results are not consulted here, so the pH tool and fit concentrations work on a
		// profile without results.
		boolean ready = isReady && profile != null;

		spectralBinningAction.setEnabled(isReady);
		filterCompoundAction.setEnabled(ready);
		exportDataAction.setEnabled(isReady);
		exportDiscoverMAction.setEnabled(isReady);
		batchAutofitAction.setEnabled(isReady);
		batchEditAction.setEnabled(isReady);
		batchImportAction.setEnabled(isReady);
		batchFitAction.setEnabled(isReady);
		batchSnapAction.setEnabled(isReady);
		phToolAction.setEnabled(ready);
		fitConcentrationsAction.setEnabled(ready);
	}
	
	/**
	 * Decides the debug sum-line action and the maximum concentration action.
	 */
	private void updateCalculationActions()
	{
		final FitSession session = window.getSession();
		final Profile profile = session.getProfile();
		final FitResults results = session.getFitResults();
		final Set<Compound> originalSelection = session.getSelected();
		final boolean ready = session.isReady() && profile != null;
		final boolean hasProfileWithResults = ready 
				&& results != null && ! originalSelection.isEmpty();
		// Also needs some selected compound whose current concentration differs from a non-empty
		// stored reference, and a non-empty store.
		final boolean saneForAutofit = hasProfileWithResults && anyDiffersFromReference(originalSelection) && !session.getStore().isEmpty();
		
		regenerateSumLineAction.setEnabled(ready);
		maxConcentrationAction.setEnabled(saneForAutofit);
	}

	/**
	 * Returns true at the first compound for which results.isFitted is true; null results or an
	 * empty set give false.
	 */
	private boolean anyMatched(FitResults results, Set<Compound> compounds)
	{
		boolean anyMatched = false;
		
		if (results != null)
		{
			for (Compound compound : compounds)
			{
				if (results.isFitted(compound))
				{
					anyMatched = true;
					break;
				}
			}
		}
		
		return anyMatched;
	}

	/**
	 * Same scan as anyMatched but tests results.isFlagged; stops at the first flagged compound.
	 */
	private boolean anyMarked(FitResults results, Set<Compound> compounds)
	{
		boolean anyMarked = false;
		
		if (results != null)
		{
			for (Compound compound : compounds)
			{
				if (results.isFlagged(compound))
				{
					anyMarked = true;
					break;
				}
			}
		}
		
		return anyMarked;
	}

	/**
	 * Returns true at the first compound whose entry's isEnabled() differs from flag. Example:
	 * with flag false and entries disabled, enabled, the scan stops at the second and returns
	 * true. Null output or an empty set gives false.
	 */
	private boolean anyEnabledDiffersFrom(FitResults output, Set<Compound> compounds, boolean flag)
	{
		boolean anyDifferent = false;
		
		if (output != null)
		{
			for (Compound compound : compounds)
			{
				if (output.getEntry(compound).isEnabled() != flag)
				{
					anyDifferent = true;
					break;
				}
			}
		}
		
		return anyDifferent;
	}

	/**
	 * Unlike its siblings, this asks output.isSnapped(compound) directly rather than going through
	 * getEntry.
	 */
	private boolean anySnappedDiffersFrom(FitResults output, Set<Compound> compounds, boolean flag)
	{
		boolean anyDifferent = false;
		
		if (output != null)
		{
			for (Compound compound : compounds)
			{
			    if(output.isSnapped(compound) != flag)
			    {
			        anyDifferent = true;
			        break;
			    }
			}
		}
		
		return anyDifferent;
	}


	/**
	 * Same scan as anyEnabledDiffersFrom, but compares each entry's isFixed() with flag.
	 */
	private boolean anyFixedDiffersFrom(FitResults output, Set<Compound> compounds, boolean flag)
	{
		boolean anyDifferent = false;
		
		if (output != null)
		{
			for (Compound compound : compounds)
			{
				if (output.getEntry(compound).isFixed() != flag)
				{
					anyDifferent = true;
					break;
				}
			}
		}
		
		return anyDifferent;
	}
	
	
	   /**
	    * Compares each entry's isExcluded() with flag; it also tolerates a null or empty set,
	    * returning false without touching output.
	    */
	   private boolean anyExcludedDiffersFrom(FitResults output, Set<Compound> compounds, boolean flag)
	    {
	        boolean anyDifferent = false;
	        
	        if (output != null && compounds !=null && !compounds.isEmpty())
	        {
	            for (Compound compound : compounds)
	            {
	                if (output.getEntry(compound).isExcluded() != flag)
	                {
	                    anyDifferent = true;
	                    break;
	                }
	            }
	        }
	        
	        return anyDifferent;
	    }

	/**
	 * Reads the session's fit results and store itself rather than taking them as parameters. Null
	 * compounds in the set are skipped, and a null results or set gives false.
	 */
	private boolean anyDiffersFromReference(Set<Compound> compounds)
	{
		boolean anyDifferent = false;
		
		FitResults results = window.getSession().getFitResults();
		if (results != null && compounds != null)
		{
			ConcentrationStore store = window.getSession().getStore();
			for (Compound compound : compounds)
			{
				if (compound != null)
				{
					Concentration current = results.getConcentration(compound);
					Concentration reference = store.getConcentration(compound);
					// Both concentrations are expected non-null; Java checks this only when
					// assertions are enabled.
					assert (current != null && reference != null);
					// A compound counts only when its stored reference is non-empty and differs
					// from the current value. Example: a current value equal to the reference, or
					// an empty reference, keeps the scan going.
					if (! current.equals(reference) && ! reference.isEmpty())
					{
						anyDifferent = true;
						break;
					}
				}
			}
		}
		
		return anyDifferent;
	}
	
	/**
	 * True as soon as one non-null compound has a non-null store entry. Fit results must exist for
	 * the scan to run, even though only the store is read inside the loop.
	 */
	private boolean anyHasEntry(Set<Compound> compounds)
	{
		boolean result = false;
		FitResults results = window.getSession().getFitResults();
		if (results != null && compounds != null)
		{
			ConcentrationStore store = window.getSession().getStore();
			for (Compound compound : compounds)
			{
				// Null members of the set are skipped rather than passed to the store.
				if (compound != null)
				{
					if (store.getEntry(compound) != null)
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
}
