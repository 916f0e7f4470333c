package bratenia.ccma.common.ui.dialog.wizard;

import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.decoration.messages.ValidationMessage;
import bratenia.ccma.common.ui.layout.LayoutSpacing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * A page of a wizard, headed by its summary; it adds itself to its host. A disabled page is
 * skipped, and the wizard finishes only when every enabled page is valid.
 */
public abstract class WizardPageBase extends VBox {
    private final WizardHost host;
    private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();
    private boolean pageEnabled = true;
    private boolean pageValid = true;
    private ValidationMessage message;

    protected WizardPageBase(String id, WizardHost host, String summary) {
        super(LayoutSpacing.scaled(1));
        setId(id);
        this.host = host;
        getChildren().add(new Label(summary));
        host.addPage(this);
    }

    public WizardHost getWizard() {
        return host;
    }

    public boolean isPageEnabled() {
        return pageEnabled;
    }

    public void setPageEnabled(boolean enabled) {
        pageEnabled = enabled;
        host.update();
    }

    public boolean isPageValid() {
        return pageValid;
    }

    public void setPageValid(boolean valid) {
        pageValid = valid;
        host.update();
    }

    /** The message shown under the page, or null. */
    public ValidationMessage getMessage() {
        return message;
    }

    public void setMessage(ValidationMessage message) {
        this.message = message;
        host.update();
    }

    public void showMessage(String text, MessageLevel level) {
        setMessage(new ValidationMessage(text, level));
    }

    public void addModelListener(ModelListener listener) {
        listeners.add(listener);
    }

    public void removeModelListener(ModelListener listener) {
        listeners.remove(listener);
    }

    /** Called once when the wizard closes. */
    protected void onDetach() {
    }

    void refresh() {
        listeners.forEach(ModelListener::refresh);
    }
}
