package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.events.subscription.Subscription;
import bratenia.ccma.common.ui.controls.actions.ActionHandler;
import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.decoration.messages.ValidationMessage;
import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.common.ui.dialog.wizard.WizardPageBase;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.ccma.menu.Messages;
import bratenia.ccma.optimizer.setup.BatchEditContext.ClearTarget;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;
import bratenia.ccma.optimizer.setup.BatchEditContext.SettingKey;

import java.util.EnumSet;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

/**
 * Wizard page that allows user to choose a batch-clear operation.
 */
final class ClearOperationPage
        extends WizardPageBase {

    /** A radio button which allows the user to clear all attributes associated with the spectrum */
    private final RadioButton clearAllButton =
            new RadioButton(Messages.batchEditWiz2aClearAllChoice$);

    /** A radio button which allows the user to selectively clear attributes */
    private final RadioButton clearOnlyButton =
            new RadioButton(Messages.batchEditWiz2aClearOnlyChoice$);

    /** A check box which allows the user to select fits to clear */
    private final CheckBox fitCheckBox = new CheckBox(Messages.batchEditWiz2aClearFitCheckbox$);

    /** A check box which allows the user to select stars to clear */
    private final CheckBox starsCheckBox = new CheckBox(Messages.batchEditWiz2aClearStarsCheckbox$);

    /** A check box which allows the user to select pins to clear */
    private final CheckBox pinsCheckBox = new CheckBox(Messages.batchEditWiz2aClearPinsCheckbox$);

    /** A check box which allows the user to select colors to clear */
    private final CheckBox colorsCheckBox =
            new CheckBox(Messages.batchEditWiz2aClearColorsCheckbox$);

    /** A subscription that refreshes the page when the clear or edit operation settings change */
    private Subscription operationListener;

    /**
     * Constructs a new page and binds event handlers.
     * 
     * @param host the wizard to which this page belongs.
     */
    public ClearOperationPage(WizardHost host) {
        super("chooseClearOperation", host, Messages.batchEditWiz2aSummary$);
        // The handlers are bound before clearAllButton.fire(), so that call stores a clear target
        // set in the context.
        buildLayout();
        bindListeners();
        // Runs while neither radio button is selected, so the check boxes are left as they are.
        refreshState();

        // The group makes the two choices exclusive; it is only formed after the handlers are
        // bound.
        ToggleGroup clearToggleGroup = new ToggleGroup();
        clearToggleGroup.getToggles().addAll(clearAllButton, clearOnlyButton);

        // Selects "clear all" and fires its action, so the page starts with every ClearTarget
        // stored.
        clearAllButton.fire();
    }

    /** Removes all listeners. */
    @Override
    protected void onDetach() {
        unbindListeners();
    }

    /** Initializes the contents of the page. */
    private void buildLayout() {

        // Binds selection check boxes to clearAllAttributes radio button so they are automatically
        // disabled when not necessary
        fitCheckBox.disableProperty().bind(clearAllButton.selectedProperty());
        starsCheckBox.disableProperty().bind(clearAllButton.selectedProperty());
        pinsCheckBox.disableProperty().bind(clearAllButton.selectedProperty());
        colorsCheckBox.disableProperty().bind(clearAllButton.selectedProperty());

        TilePane clearList =
                new TilePane(LayoutSpacing.scaled(2), LayoutSpacing.scaled(1), fitCheckBox,
                        starsCheckBox, pinsCheckBox, colorsCheckBox);
        clearList.setTileAlignment(Pos.BASELINE_LEFT);
        clearList.setPrefColumns(2);

        VBox layout = new VBox(LayoutSpacing.scaled(3), clearAllButton,
                new HBox(LayoutSpacing.scaled(2), clearOnlyButton, clearList));
        layout.setAlignment(Pos.BASELINE_LEFT);
        // NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE value, so the layout never grows beyond
        // its preferred size.
        layout.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

        getChildren().add(layout);
    }

    private void bindListeners() {
        BatchEditContext context = (BatchEditContext) getWizard().getModel();

        // One handler serves all six controls; it rebuilds the full target set each time rather
        // than editing the stored one.
        ActionHandler handler = e -> {
            EnumSet<ClearTarget> operation = EnumSet.noneOf(ClearTarget.class);
            // Switching to "clear only" takes the targets from the current check boxes, which may
            // be none at all.
            if (e.getSource() == clearAllButton && clearAllButton.isSelected()) {
                operation.addAll(EnumSet.allOf(ClearTarget.class));
            } else {
                if (fitCheckBox.isSelected())
                    operation.add(ClearTarget.FIT);
                if (starsCheckBox.isSelected())
                    operation.add(ClearTarget.STAR);
                if (pinsCheckBox.isSelected())
                    operation.add(ClearTarget.PIN);
                if (colorsCheckBox.isSelected())
                    operation.add(ClearTarget.COLOR);
            }
            context.setClearTargets(operation);
            refreshState();
        };
        clearAllButton.setOnAction(handler);
        clearOnlyButton.setOnAction(handler);
        fitCheckBox.setOnAction(handler);
        starsCheckBox.setOnAction(handler);
        pinsCheckBox.setOnAction(handler);
        colorsCheckBox.setOnAction(handler);

        // Registers a listener for the clear and edit operation settings
        operationListener = value -> {
            refreshState();
        };
        context.subscribe(operationListener, SettingKey.CLEAR_OPERATIONS,
                SettingKey.EDIT_OPERATION);
    }

    private void unbindListeners() {
        clearAllButton.setOnAction(null);
        clearOnlyButton.setOnAction(null);
        fitCheckBox.setOnAction(null);
        starsCheckBox.setOnAction(null);
        pinsCheckBox.setOnAction(null);
        colorsCheckBox.setOnAction(null);

        BatchEditContext context = (BatchEditContext) getWizard().getModel();
        context.unsubscribe(operationListener);
    }

    private void refreshState() {
        BatchEditContext context = (BatchEditContext) getWizard().getModel();

        // The page is disabled unless the job type is CLEAR.
        boolean isEnabled = (context.getOperation() == JobType.CLEAR);
        setPageEnabled(isEnabled);

        // The clear targets currently stored in the settings
        EnumSet<ClearTarget> operation = context.getClearTargets();

        // If the clear only button is selected, the check boxes follow the stored clear targets
        if (clearOnlyButton.isSelected()) {
            fitCheckBox.setSelected(operation.contains(ClearTarget.FIT));
            starsCheckBox.setSelected(operation.contains(ClearTarget.STAR));
            pinsCheckBox.setSelected(operation.contains(ClearTarget.PIN));
            colorsCheckBox.setSelected(operation.contains(ClearTarget.COLOR));
        }

        // Page info display
        ValidationMessage message = null;
        // An empty target set shows an error and makes the page invalid; setMessage(null) clears
        // the error once a target is chosen.
        if (operation.isEmpty()) {
            message = new ValidationMessage(Messages.batchEditWiz2aNoClearOpsMsg$,
                    MessageLevel.ERR);
        }
        setMessage(message);

        // Validation checker
        setPageValid(!operation.isEmpty());
    }
}
