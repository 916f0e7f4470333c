/*
 * Shows message and yes/no boxes from any thread by handing the Alert work to ParallelRunner. show
 * waits only when modal, while confirm always waits for the answer. One private helper builds
 * every alert with its owner, modality and title, and no header.
 */
package bratenia.ccma.core.ui.dialogs;

import bratenia.utils.threads.ParallelRunner;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Message and confirmation boxes, callable from any thread.
 */
public final class MessageDialog {
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int INFORMATION = 2;

    private MessageDialog() {
    }

    /** Shows the message; when modal, waits until it is closed. The owner may be null. */
    public static void show(Window owner, String message, String title, int type, boolean modal) {
        // Any type other than ERROR or WARNING, including an unknown number such as 7, becomes an
        // information box.
        AlertType alertType = type == ERROR ? AlertType.ERROR
                : type == WARNING ? AlertType.WARNING : AlertType.INFORMATION;
        if (modal) {
            ParallelRunner.onFxAndWait(() -> alert(alertType, owner, message, title, true).showAndWait());
        } else {
            ParallelRunner.onFx(() -> alert(alertType, owner, message, title, false).show());
        }
    }

    /** Asks a yes/no question and waits; true for yes. */
    public static boolean confirm(Window owner, String message, String title) {
        return ParallelRunner.onFxAndWait(() -> {
            Alert alert = alert(AlertType.CONFIRMATION, owner, message, title, true);
            alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
            // Closing the box without pressing a button leaves the Optional empty, which counts as
            // NO, so the result is false.
            return alert.showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
        });
    }

    private static Alert alert(AlertType type, Window owner, String message, String title, boolean modal) {
        Alert alert = new Alert(type, message);
        alert.initOwner(owner);
        alert.initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        alert.setTitle(title);
        // A null header leaves only the message text in the alert's body.
        alert.setHeaderText(null);
        return alert;
    }
}
