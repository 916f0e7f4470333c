package bratenia.ccma.core.ui.dialogs.standard;

import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.utils.threads.ParallelRunner;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A modal dialog around subclass content, with OK (and Cancel) buttons and a message line, that
 * gives back a result. It may be made on any thread; its window is built on the JavaFX thread
 * when shown.
 */
public abstract class ResultDialog {
    private final Window owner;
    private final String title;
    private final Image icon;
    private final boolean hasCancel;
    private final boolean resizable;
    private Button okButton;
    private Button cancelButton;
    private MessagePane messagePane;
    private volatile Object result;
    private volatile boolean cancelled = true;

    protected ResultDialog(Window owner, String title, Image icon, boolean hasCancel, boolean resizable) {
        this.owner = owner;
        this.title = title;
        this.icon = icon;
        this.hasCancel = hasCancel;
        this.resizable = resizable;
    }

    /** Builds the content, on the JavaFX thread; the buttons and message pane exist by then. */
    protected abstract Region createContent();

    /** Called for OK and Cancel, and for Cancel when the window is closed. */
    protected void onButtonPressed(ButtonBase button) {
        setCancelled(button != okButton);
    }

    /** Called on the JavaFX thread once the dialog has closed. */
    protected void onClose() {
    }

    public Button getOkButton() {
        return okButton;
    }

    public MessagePane getMessagePane() {
        return messagePane;
    }

    public void setDialogResult(Object result) {
        this.result = result;
    }

    public Object getDialogResult() {
        return result;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** True unless OK was pressed. */
    public boolean wasCancelled() {
        return cancelled;
    }

    /** Shows the dialog modally from any thread and returns once it is closed. */
    public ResultDialog showForResult() {
        ParallelRunner.onFxAndWait(() -> {
            build().showAndWait();
            onClose();
            return null;
        });
        return this;
    }

    private Stage build() {
        Stage stage = new Stage();
        okButton = new Button("OK");
        okButton.setDefaultButton(true);
        okButton.setOnAction(e -> press(stage, okButton));
        cancelButton = new Button("Cancel");
        cancelButton.setCancelButton(true);
        cancelButton.setOnAction(e -> press(stage, cancelButton));
        messagePane = new MessagePane();
        Region content = createContent();

        HBox buttons = new HBox(LayoutSpacing.scaled(1), okButton);
        if (hasCancel) {
            buttons.getChildren().add(cancelButton);
        }
        buttons.setAlignment(Pos.CENTER_RIGHT);
        VBox root = new VBox(LayoutSpacing.scaled(1.5), content, messagePane, buttons);
        root.setPadding(new Insets(LayoutSpacing.scaled(2)));

        stage.initOwner(owner);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle(title);
        if (icon != null) {
            stage.getIcons().add(icon);
        }
        stage.setResizable(resizable);
        stage.setScene(new Scene(root));
        stage.setOnCloseRequest(e -> onButtonPressed(cancelButton));
        return stage;
    }

    private void press(Stage stage, ButtonBase button) {
        onButtonPressed(button);
        stage.close();
    }

    /** The message line under the content. */
    public static final class MessagePane extends Label {

        private MessagePane() {
            setWrapText(true);
        }

        public void clear() {
            setText("");
        }

        public void show(String text, MessageLevel level) {
            setText(text);
            setTextFill(level == MessageLevel.ERR ? Color.FIREBRICK
                    : level == MessageLevel.WARN ? Color.DARKORANGE : Color.BLACK);
        }
    }
}
