package bratenia.ccma.common.ui.controls.fields;

import bratenia.ccma.common.ui.controls.fields.validation.ValidityStatus;

/**
 * Converts a field's value to text and back.
 */
public abstract class RangeFormatter {

    public abstract ParseResult parse(String text);

    public abstract String toText(Object value);

    /** A parsed value and the validity of the text. */
    public static class ParseResult {
        private final Object value;
        private final ValidityStatus status;

        public ParseResult(Object value, ValidityStatus status) {
            this.value = value;
            this.status = status;
        }

        public Object getValue() {
            return value;
        }

        public ValidityStatus getStatus() {
            return status;
        }
    }
}
