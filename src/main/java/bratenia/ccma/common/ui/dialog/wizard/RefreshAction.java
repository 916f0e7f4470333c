package bratenia.ccma.common.ui.dialog.wizard;

/**
 * A model listener written as an anonymous class.
 */
public abstract class RefreshAction implements ModelListener {
}
