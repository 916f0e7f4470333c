package bratenia.ccma.common.ui.decoration.messages;

/**
 * Severity of a message.
 */
public enum MessageLevel {
    INFO, WARN, ERR
}
