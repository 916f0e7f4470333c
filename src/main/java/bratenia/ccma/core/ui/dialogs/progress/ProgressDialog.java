package bratenia.ccma.core.ui.dialogs.progress;

import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.utils.progress.CancelToken;
import bratenia.utils.progress.ProgressListener;
import bratenia.utils.threads.ParallelRunner;

import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * A small non-modal window with a message, a progress bar and a Cancel or Stop button. Its
 * methods may be called from any thread; the window itself is changed on the JavaFX thread.
 */
public final class ProgressDialog {

    /** The button that cancels the work. */
    public enum Buttons { CANCEL, STOP }

    /** Shows nothing and never cancels. */
    public static final ProgressDialog NONE = new ProgressDialog(CancelToken.NONE, null, null);

    private final CancelToken token;
    private final ProgressListener listener;
    private final Label label;
    private final ProgressBar bar;
    private volatile boolean closed;
    private Stage stage; // JavaFX thread only

    private ProgressDialog(CancelToken token, Label label, ProgressBar bar) {
        this.token = token;
        this.label = label;
        this.bar = bar;
        this.listener = bar == null ? ProgressListener.NONE
                : fraction -> ParallelRunner.onFx(() -> bar.setProgress(fraction));
    }

    /** Opens the dialog; unless showImmediately, it appears after half a second if still open. */
    public static ProgressDialog open(String text, Window owner, Buttons buttons, boolean showImmediately) {
        ProgressDialog dialog = new ProgressDialog(new CancelToken(), new Label(text), new ProgressBar(0));
        ParallelRunner.onFx(() -> dialog.build(text, owner, buttons, showImmediately));
        return dialog;
    }

    private void build(String text, Window owner, Buttons buttons, boolean showImmediately) {
        if (closed) {
            return;
        }
        bar.setPrefWidth(LayoutSpacing.scaled(40));
        Button button = new Button(buttons == Buttons.STOP ? "Stop" : "Cancel");
        button.setOnAction(e -> {
            token.cancel();
            button.setDisable(true);
        });
        VBox root = new VBox(LayoutSpacing.scaled(1), label, bar, button);
        root.setAlignment(Pos.CENTER);
        root.setPadding(new Insets(LayoutSpacing.scaled(2)));
        stage = new Stage();
        stage.initOwner(owner);
        stage.setTitle(text);
        stage.setResizable(false);
        stage.setScene(new Scene(root));
        stage.setOnCloseRequest(e -> token.cancel());
        if (showImmediately) {
            show();
        } else {
            PauseTransition delay = new PauseTransition(Duration.millis(500));
            delay.setOnFinished(e -> show());
            delay.play();
        }
    }

    private void show() {
        if (!closed) {
            stage.show();
        }
    }

    public ProgressListener getProgressListener() {
        return listener;
    }

    public CancelToken getCancelToken() {
        return token;
    }

    public void setMessage(String message) {
        if (this != NONE) {
            ParallelRunner.onFx(() -> label.setText(message));
        }
    }

    /** Closes the dialog; later calls do nothing. */
    public void close() {
        if (this != NONE && !closed) {
            closed = true;
            ParallelRunner.onFx(() -> {
                if (stage != null) {
                    stage.hide();
                }
            });
        }
    }
}
