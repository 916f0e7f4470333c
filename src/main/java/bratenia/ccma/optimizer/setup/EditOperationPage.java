/*
 * Builds a wizard page of five radio buttons, one per JobType, two of which sit beside an extra
 * control: a colour picker and a numeric scale factor. Any change to the selection, the picker or
 * the factor's text calls changed(), which writes the colour, the parsed scale and the chosen
 * operation into the wizard's shared BatchEditContext and decides whether the page is valid. The
 * page is invalid only when scaling is chosen and the factor's text has no parsed value.
 */
package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.range.NumberRange;
import bratenia.ccma.common.ui.controls.fields.NumericField;
import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.decoration.messages.ValidationMessage;
import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.common.ui.dialog.wizard.WizardPageBase;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;

import javafx.scene.Node;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

/**
 * Wizard page that chooses the edit a batch edit makes: star, pin, color, scale or clear.
 */
class EditOperationPage extends WizardPageBase {
    /**
     * Each button's user data is its JobType, which changed() reads back from the selected toggle.
     */
    private final ToggleGroup group = new ToggleGroup();
    private final ColorPicker picker = new ColorPicker(Color.RED);
    private final NumericField factor = new NumericField(NumberRange.decimalRange(0.0, 1000.0, 1, 4));

    EditOperationPage(WizardHost host) {
        super("editOperation", host, "Choose the edit to make in each file.");
        // Starting at 1.0 means the field has a parsed value from the start, so choosing a scale
        // is valid until the text is edited.
        factor.setValue(1.0);
        getChildren().addAll(choice("Add a star", JobType.STAR, null), choice("Add a pin", JobType.PIN, null),
                choice("Set the color:", JobType.COLOR, picker),
                choice("Scale the concentration by:", JobType.SCALE_CONC, factor),
                choice("Clear", JobType.CLEAR, null));
        // This must come before the first changed(): that method reads the selected toggle's user
        // data and would fail on a group with nothing selected.
        group.selectToggle(group.getToggles().get(0));
        picker.setOnAction(e -> changed());
        factor.textProperty().addListener((o, before, after) -> changed());
        // Pushes the starting values (red, 1.0, STAR) into the context so the model matches the
        // page before the user touches anything.
        changed();
    }

    private Node choice(String text, JobType type, Node control) {
        RadioButton button = new RadioButton(text);
        button.setUserData(type);
        button.setToggleGroup(group);
        button.setOnAction(e -> changed());
        // A choice with a control becomes a row with the button first, then the control; a choice
        // without one is just the button.
        return control == null ? button : new HBox(LayoutSpacing.scaled(1), button, control);
    }

    private void changed() {
        BatchEditContext context = (BatchEditContext) getWizard().getModel();
        JobType type = (JobType) group.getSelectedToggle().getUserData();
        Number scale = (Number) factor.getParsedValue();
        // Only a scale needs a number; for example, with the text "abc" and "Set the color:"
        // chosen, the page stays valid.
        boolean valid = type != JobType.SCALE_CONC || scale != null;
        context.setColor(picker.getValue());
        // When the text doesn't parse, the context keeps the last scale that did.
        if (scale != null) {
            context.setScale(scale.doubleValue());
        }
        context.setOperation(type);
        // The error shown is the numeric field's own validation text.
        setMessage(valid ? null : new ValidationMessage(factor.validationMessage(false), MessageLevel.ERR));
        setPageValid(valid);
    }
}
