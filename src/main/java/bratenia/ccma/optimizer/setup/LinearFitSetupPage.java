package bratenia.ccma.optimizer.setup;

import bratenia.ccma.application.ApplicationConstants;
import bratenia.ccma.common.events.subscription.Subscription;
import bratenia.ccma.common.range.NumberRange;
import bratenia.ccma.common.ui.controls.fields.NumericField;
import bratenia.ccma.common.ui.controls.fields.RangeField;
import bratenia.ccma.common.ui.controls.fields.RangeFormatter;
import bratenia.ccma.common.ui.controls.fields.validation.ValidityStatus;
import bratenia.ccma.common.ui.decoration.LabeledNode;
import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.dialog.wizard.ModelListener;
import bratenia.ccma.common.ui.dialog.wizard.RefreshAction;
import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.common.ui.dialog.wizard.WizardPageBase;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.ccma.common.ui.layout.TextFlows;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Messages;
import bratenia.ccma.optimizer.setup.BatchEditContext.SettingKey;
import bratenia.utils.ranges.Interval;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextFlow;

/**
 * LinearFitSetupPage sets the optimizer options for the linear fit model.
 */
final class LinearFitSetupPage
        extends WizardPageBase {

    /** Default bin-size used for the resolution option. */
    private final int defaultResolution = 8;

    /** Default factor used for the overfitting penalty option. */
    private final double defaultPenalty = 4;

    /** Included regions taken from the current optimizer settings. */
    private final Interval[] includedRegions =
            ((BatchEditContext) getWizard().getModel()).getLinearFitSettings()
                    .getInclusionRegions();

    /** Excluded regions taken from the current optimizer settings. */
    private final Interval[] excludedRegions =
            ((BatchEditContext) getWizard().getModel()).getLinearFitSettings()
                    .getExclusionRegions();

    /** The default region. */
    static final Interval[] defaultRegions = new Interval[]{ApplicationConstants.DEFAULT_REGION};

    /** A single example region shown in the description. */
    private final static Interval[] sampleRegion = new Interval[]{new Interval(5.3, 6.3)};

    /** Several example regions shown in the description. */
    private final static Interval[] sampleRegions = new Interval[]{new Interval(0.5, 1.5),
            new Interval(6.5, 11.0)};

    /** NumericField used to set and display the resolution value for the optimizer. */
    private NumericField resolutionField;

    /** NumericField used to set and display the penalty value for the optimizer. */
    private NumericField penaltyField;

    /** RegionField used to define and display the included regions of the spectra. */
    private RegionField includedField;

    /** RegionField used to define and display the excluded regions of the spectra. */
    private RegionField excludedField;

    /** A boolean value used to declare the validation status of the menu page. */
    private boolean valid = true;

    /**
     * Subscription that revalidates the page when the linear fit optimizer settings change.
     */
    private Subscription settingsListener;

    /**
     * ModelListener that listens for model changes and performs the "validate" method on
     * changes.
     */
    private ModelListener modelListener;

    /**
     * ChangeListener that listens for text changes, then performs the "validate" method on text
     * change.
     */
    private ChangeListener textListener;

    /**
     * Builds the page layout, binds the listeners and validates the initial state.
     *
     * @param model The model used to initialize the LinearFitSetupPage.
     * @param host The wizard hosting the specific menu page.
     */
    public LinearFitSetupPage(FitModel model, WizardHost host) {
        // The region field initializers run right after this call and read the wizard's model, so
        // the host must already hold a BatchEditContext or construction fails with a
        // ClassCastException.
        super("optimizer setting", host, "Linear Fit Setup.");

        // Fails fast on a null model, even though the settings are read and written through the
        // wizard's BatchEditContext.
        Preconditions.checkNotNull(model);

        // The fields must exist before bindListeners attaches to them, and validate runs last so
        // the page starts with the right message and validity.
        buildLayout();

        bindListeners();

        validate();
    }

    /** Removes all listeners. */
    @Override
    protected void onDetach() {
        unbindListeners();
    }

    /** Setup a new instance of the NumberFields */
    private void buildLayout() {

        // Resolution field setup
        NumberRange resolutionRange = NumberRange.integerRange(1, 64);
        // Resolution accepts whole numbers from 1 to 64; the default of 8 lies inside this range.
        resolutionField = new NumericField(resolutionRange);

        // Penalty field setup
        NumberRange penaltyRange = NumberRange.decimalRange(1.0, 64.0, 1, 1);
        // The penalty default of 4 lies inside the 1.0 to 64.0 range.
        penaltyField = new NumericField(penaltyRange);

        // Setup the Region Fields for spectral region calculations and data storage
        Interval fullRange = Interval.FULL_RANGE;
        // Both fields start from the current optimizer settings and reject any region that does
        // not lie within the full range.
        includedField = new RegionField(includedRegions, fullRange);
        excludedField = new RegionField(excludedRegions, fullRange);

        // Default values for each NumberField
        resolutionField.setValue(defaultResolution);
        resolutionField.setPrefColumnCount(3);
        penaltyField.setValue(defaultPenalty);
        penaltyField.setPrefColumnCount(3);

        // Setup the layout boxes for the menu page.
        // The RegionField(s) are placed on the top and bottom so as to take advantage of their
        // longer width.
        VBox labelIncBox =
                new VBox(LayoutSpacing.scaled(0.5),
                        new Label("Included Regions (PPM):"), includedField);

        VBox labelExcBox =
                new VBox(LayoutSpacing.scaled(0.5),
                        new Label("Excluded Regions (PPM):"), excludedField);

        GridPane numFieldBox = new GridPane();
        numFieldBox.setHgap(LayoutSpacing.scaled(0.5));
        numFieldBox.setVgap(LayoutSpacing.scaled(1));

        numFieldBox.add(new Label("Resolution (bin size) in points:"), 0, 0);
        numFieldBox.add(resolutionField, 1, 0);
        numFieldBox.add(new Label("Overfitting penalty factor:"), 2, 0);
        numFieldBox.add(penaltyField, 3, 0);

        // The order default, single and several must match the placeholders of the description
        // message.
        List<Interval[]> regionsList =
                Lists.newArrayList(defaultRegions, sampleRegion, sampleRegions);
        List<String> regionsFlat = new ArrayList<String>();
        // The samples use the fields' own formatter so the description shows exactly what a user
        // would type, e.g. {0.5-1.5, 6.5-11.0} becomes "0.5 - 1.5,  6.5 - 11.0".
        for (Interval[] regions : regionsList) {
            regionsFlat.add(includedField.formatRegions(regions));
        }

        TextFlow linearFitExampleLabel = TextFlows
                .create(Messages.printf(Messages.linearFitExampleLabelText$, regionsFlat.toArray()));
        linearFitExampleLabel.setMaxWidth(LayoutSpacing.scaled(34.0));

        // Master VBox the holds and orders all the organized fields of the menu page
        VBox masterBox = new VBox(LayoutSpacing.scaled(2.5),
                labelIncBox, labelExcBox, new LabeledNode("Description:",
                        linearFitExampleLabel), numFieldBox);

        getChildren().addAll(masterBox);
    }

    /**
     * A method used to set the optimizer settings when value change is detected and validate any
     * changes.
     */
    private void bindListeners() {
        BatchEditContext context = (BatchEditContext) getWizard().getModel();

        // Listens for any change in a TextProperty of selected RegionField or NumericField when
        // changed then the field needs to be validated, via the validate method.
        textListener = (observable, oldValue, newValue) -> {
            validate();
        };
        // Every keystroke revalidates the page, but the settings change only when a field fires
        // its action.
        includedField.textProperty().addListener(textListener);
        excludedField.textProperty().addListener(textListener);
        resolutionField.textProperty().addListener(textListener);
        penaltyField.textProperty().addListener(textListener);

        // If the value of included regions change, update the optimizer settings
        includedField.setOnAction(event -> {
            Interval[] regions = (Interval[]) includedField.getParsedValue();
            context.getLinearFitSettings().setInclusionRegions(regions);
        });

        // If the value of the excluded regions change, update the optimizer settings
        excludedField.setOnAction(event -> {
            Interval[] regions = (Interval[]) excludedField.getParsedValue();
            context.getLinearFitSettings().setExclusionRegions(regions);
        });

        // If the value of the resolution field changes, update the optimizer settings
        resolutionField.setOnAction(event -> {
            int resolution = (int) resolutionField.getParsedValue();
            context.getLinearFitSettings().setResolution(resolution);
        });

        // If the value of the penalty field changes, then update the optimizer settings
        penaltyField.setOnAction(event -> {
            double penalty = (double) penaltyField.getParsedValue();
            context.getLinearFitSettings().setPenaltyFactor(penalty);
        });

        // Registers a listener for the LINEAR_FIT optimizer settings
        settingsListener = value -> {
            validate();
        };
        // Revalidates when the linear fit settings are changed from elsewhere, not only from this
        // page.
        context.subscribe(settingsListener, SettingKey.LINEAR_FIT);

        modelListener = new RefreshAction() {
            @Override
            public void refresh() {
                validate();
            }
        };
        addModelListener(modelListener);
    }

    /**
     * Unregisters the onAction events, the settings subscription and the model listener.
     */
    private void unbindListeners() {
        // Cleared so that a detached page no longer writes into the shared optimizer settings.
        resolutionField.setOnAction(null);
        includedField.setOnAction(null);
        excludedField.setOnAction(null);
        penaltyField.setOnAction(null);

        BatchEditContext context = (BatchEditContext) getWizard().getModel();
        // Must be given the same instance that was subscribed in bindListeners.
        context.unsubscribe(settingsListener);

        removeModelListener(modelListener);
    }

    /**
     * A method used to validate the included and excluded region fields and the numeric fields.
     * Valid defined as has an entered number, has the needed format, and is within a given range.
     */
    private void validate() {

        boolean isValid = true;
        // Clears the previous error first, so a field that has been corrected does not leave a
        // stale message.
        setMessage(null);

        // Only the first invalid field is reported, in the order included, excluded, resolution,
        // penalty; the page is invalid whichever one fails.
        if (!includedField.isInputValid()) {
            showMessage(includedField.validationMessage(false), MessageLevel.ERR);
            isValid = false;
        } else if (!excludedField.isInputValid()) {
            showMessage(excludedField.validationMessage(false), MessageLevel.ERR);
            isValid = false;
        } else if (!resolutionField.isInputValid()) {
            isValid = false;
            showMessage(resolutionField.validationMessage(false), MessageLevel.ERR);
        } else if (!penaltyField.isInputValid()) {
            isValid = false;
            showMessage(penaltyField.validationMessage(false), MessageLevel.ERR);
        }

        setPageValid(isValid);
    }


    /** An enumeration of valid states for this wizard page. */
    private enum RegionStatus
            implements ValidityStatus {
        /**
         * OUT_OF_RANGE is kept apart from INVALID so that its message can state the allowed
         * bounds.
         */
        VALID(true), INVALID(false), OUT_OF_RANGE(false);

        /** Boolean is true if the RegionField status is Valid. */
        private final boolean validFlag;

        /**
         * Creates a status with the given validity.
         * 
         * @param flag Flag is true if the RegionField status is valid.
         */
        RegionStatus(boolean flag) {
            validFlag = flag;
        }

        /**
         * Checks whether the RegionField status is valid.
         * 
         * @return Flag is true if the RegionField status is valid.
         */
        @Override
        public boolean isValid() {
            return validFlag;
        }
    }

    /** RegionField is a class that formats the field that displays fields regions selections */
    private class RegionField
            extends RangeField {

        /** An array of Intervals that are included in the wizard page */
        private Interval[] regions = new Interval[1];

        /** The range that every entered region must lie in */
        private Interval range;

        /**
         * Creates a field that displays the given regions and checks entered regions against the
         * given range.
         * 
         * @param regions An array Intervals that are used in the wizard page
         * @param range An Interval of the range that the fields will be validated to be in.
         */
        private RegionField(Interval[] regions, Interval range) {
            // Keeps the array it is given as the field's initial value; regions entered later are
            // read through getParsedValue, not through this array.
            this.regions = regions;
            this.range = range;

            // Update the region field
            initializeValue(this.regions);
        }

        /**
         * Creates the formatter that parses and formats regions entered in the RegionField.
         * 
         * @return A RangeFormatter that reads user input into a ParseResult and formats region
         *         arrays as text.
         */
        @Override
        protected RangeFormatter createFormatter() {
            return new RangeFormatter() {

                @Override
                public ParseResult parse(String text) {
                    List<Interval> results = Lists.newArrayList();
                    RegionStatus status = RegionStatus.VALID;
                    Interval[] resultsArray = null;

                    try {
                        // Empty text parses to an empty region array with VALID status, so leaving
                        // a field blank is accepted.
                        if (!text.isEmpty()) {

                            // Removes spaces from string and replaces "--" with "\0-".
                            // ([0-9])-([0-9,.]) is used to replace any digit followed by a dash
                            // followed by either numeric digit, comma, or decimal point with the
                            // digit, a null character and the following character.
                            text = text.replaceAll(" ", "").replaceAll("--", "\0-")
                                    .replaceAll("(\\d)-([\\d,\\.])", "$1\0$2");

                            // Stores the comma separated elements in a String array
                            String[] entries = text.split(",");

                            // split drops trailing empty strings, so text such as "," yields no
                            // entries and is rejected as INVALID.
                            if (entries.length == 0)
                                throw new NumberFormatException();

                            // Parses the individual string representations of the intervals and
                            // stores them as elements of an Interval array.
                            for (String entry : entries) {

                                // Splits the entry into its two bounds
                                String[] bounds = entry.split("\0");

                                // If the array is too big or too small, an exception is thrown
                                if (bounds.length != 2)
                                    throw new NumberFormatException();

                                // The two entries of the bounds array are parsed into numbers
                                double begin = Double.parseDouble(bounds[0]);
                                // Spaces, dashes and commas become a NUL separator only between
                                // two numbers, so "0.5 - 1.5" splits into 0.5 and 1.5 while "1--2"
                                // keeps the minus of -2. An empty or malformed bound throws
                                // NumberFormatException and is caught below.
                                double end = Double.parseDouble(bounds[1]);
                                Interval region = new Interval(begin, end);

                                // The first region outside the range stops parsing and discards
                                // every region already read.
                                if (!range.contains(region)) {
                                    results = null;
                                    status = RegionStatus.OUT_OF_RANGE;
                                    break;
                                }
                                results.add(new Interval(begin, end));
                            }
                        }
                    }

                    // A malformed entry sets results to null and marks the input as invalid.
                    catch (NumberFormatException exception) {
                        // Only NumberFormatException is caught here; any other exception escapes
                        // the parser.
                        results = null;
                        status = RegionStatus.INVALID;
                    }

                    // Stores the results in an Interval array.
                    if (results != null) {
                        resultsArray = new Interval[results.size()];
                        resultsArray = results.toArray(resultsArray);
                    }
                    return new ParseResult(resultsArray, status);
                }

                // Returns a formatted String representation of the given Interval array
                public String format(Interval[] regions) {

                    // Uses the same dash and comma that the parser accepts, and the parser strips
                    // the spaces, so formatted text parses back to the same regions.
                    String value = new String();

                    final String interval = " - ";
                    final String separator = ",  ";

                    DecimalFormat doubleFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT));
                    // At least one decimal is always shown, so 11 is written as "11.0"; at most
                    // five are kept.
                    doubleFormat.setMinimumFractionDigits(1);
                    doubleFormat.setMaximumFractionDigits(5);

                    // A null array formats as empty text.
                    if (regions != null) {
                        for (Interval region : regions) {
                            value += doubleFormat.format(region.getLower());
                            value += interval;
                            value += doubleFormat.format(region.getUpper());
                            // The last element is found by reference, so only the final region is
                            // left without a separator.
                            if (regions[regions.length - 1] != region) {
                                value += separator;
                            }
                        }
                    }
                    return value;
                }

                @Override
                public String toText(Object t) {
                    // Any value other than an Interval array throws a ClassCastException.
                    return format((Interval[]) t);
                }
            };
        }

        // Formats the regions based on a formatting scheme defined in the RangeFormatter class.
        private String formatRegions(Interval[] regions) {
            return getFormatter().toText(regions);
        }

        // Flat out returns the regions
        protected Interval[] getRegions() {
            return regions;
        }

        /**
         * Returns the message describing the current RegionStatus of the entered regions.
         * 
         * @return the message for the current status, empty if the regions are valid
         */
        @Override
        public String validationMessage(boolean focusedOn) {
            String message = null;

            ValidityStatus status = getStatus();
            // A status that is not a RegionStatus leaves the message null, which leads to the
            // IllegalStateException below.
            if (status instanceof RegionStatus) {
                switch ((RegionStatus) status) {
                    case OUT_OF_RANGE:
                        // The bounds are shown with three decimals.
                        message = Messages.printf("Regions must be between %2.3f and %2.3f ppm",
                                range.getLower(), range.getUpper());
                        break;
                    case INVALID:
                        message = "Incomplete regions specification";
                        break;
                    case VALID:
                        message = "";
                        break;
                }
            }

            // Reached only when the status is not a RegionStatus.
            if (message == null)
                throw new IllegalStateException();

            return message;
        }

        @Override
        protected Object getValue() {
            // Gives the regions passed to the constructor.
            return getRegions();
        }
    }
}
