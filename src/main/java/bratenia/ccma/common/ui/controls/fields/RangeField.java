/*
 * Caches the parse result of a text field. Any text change clears the cache, and the next call to
 * getParsedValue, getStatus or isInputValid parses the text again with the formatter. The subclass
 * creates the formatter lazily on first use.
 */
package bratenia.ccma.common.ui.controls.fields;

import bratenia.ccma.common.ui.controls.fields.validation.ValidityStatus;

import javafx.scene.control.TextField;

/**
 * A text field whose text a {@link RangeFormatter} parses; the text is parsed again after every
 * change, when next asked for.
 */
public abstract class RangeField extends TextField {
    private RangeFormatter formatter;
    private RangeFormatter.ParseResult result;

    protected RangeField() {
        // Clearing the cached result is what makes result() parse again after the user edits.
        textProperty().addListener((observable, oldText, newText) -> result = null);
    }

    protected abstract RangeFormatter createFormatter();

    protected abstract Object getValue();

    public abstract String validationMessage(boolean focusedOn);

    public RangeFormatter getFormatter() {
        if (formatter == null) {
            formatter = createFormatter();
        }
        return formatter;
    }

    /** Shows the value as text and parses it. */
    protected void initializeValue(Object value) {
        // setText fires the text listener, which clears result, so the parse is done right after
        // to fill the cache again.
        setText(getFormatter().toText(value));
        result = getFormatter().parse(getText());
    }

    public Object getParsedValue() {
        return result().getValue();
    }

    public ValidityStatus getStatus() {
        return result().getStatus();
    }

    public boolean isInputValid() {
        ValidityStatus status = getStatus();
        // A null status counts as invalid.
        return status != null && status.isValid();
    }

    private RangeFormatter.ParseResult result() {
        if (result == null) {
            String text = getText();
            // Null text is parsed as the empty string.
            result = getFormatter().parse(text == null ? "" : text);
        }
        return result;
    }
}
