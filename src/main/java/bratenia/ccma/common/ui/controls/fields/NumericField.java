package bratenia.ccma.common.ui.controls.fields;

import bratenia.ccma.common.range.NumberRange;

import javafx.scene.control.TextField;

/**
 * A text field for a number in a range.
 */
public class NumericField extends TextField {
    private final NumberRange range;

    public NumericField(NumberRange range) {
        this.range = range;
    }

    public void setValue(Number value) {
        setText(value == null ? "" : range.format(value));
    }

    /** Integer or Double as the range is whole or decimal; null when the text is not valid. */
    public Object getParsedValue() {
        return range.parse(getText());
    }

    public boolean isInputValid() {
        return getParsedValue() != null;
    }

    /** Empty when valid. */
    public String validationMessage(boolean focusedOn) {
        return isInputValid() ? "" : "Enter a number between " + range.format(range.getMin())
                + " and " + range.format(range.getMax());
    }
}
