package bratenia.ccma.common.ui.dialog.wizard;

/**
 * Hears that the wizard's model changed or that its page is shown.
 */
public interface ModelListener {
    void refresh();
}
