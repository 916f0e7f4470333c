package bratenia.ccma.common.ui.controls.fields.validation;

/**
 * The state of a field's text.
 */
public interface ValidityStatus {

    boolean isValid();
}
