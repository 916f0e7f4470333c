/*
 * Holds a fixed pair of message text and severity; WizardHost shows the text under the current
 * page and colours it by level.
 */
package bratenia.ccma.common.ui.decoration.messages;

/**
 * A message text with its level.
 */
public final class ValidationMessage {
    private final String text;
    private final MessageLevel level;

    public ValidationMessage(String text, MessageLevel level) {
        this.text = text;
        this.level = level;
    }

    public String getText() {
        return text;
    }

    public MessageLevel getLevel() {
        return level;
    }
}
