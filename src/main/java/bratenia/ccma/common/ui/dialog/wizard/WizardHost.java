/*
 * Runs a modal multi-page dialog over a shared model object. Pages add themselves through addPage.
 * showAndWait builds the buttons and layout on the JavaFX thread, shows the first enabled page,
 * and blocks until the stage closes. show, step and update keep the current page, the
 * Back/Next/Finish states and the message line in step. Pages call update whenever their enabled,
 * valid or message state changes, and modelChanged refreshes every page's listeners before
 * updating.
 */
package bratenia.ccma.common.ui.dialog.wizard;

import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.decoration.messages.ValidationMessage;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.utils.threads.ParallelRunner;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A modal dialog that shows its pages one at a time with Back, Next, Finish and Cancel, over a
 * model object the pages edit. Build it and its pages on the JavaFX thread.
 */
public class WizardHost {
    private final Stage stage = new Stage();
    private final Object model;
    private final List<WizardPageBase> pages = new ArrayList<>();
    private final Label message = new Label();
    private final Button back = new Button("< Back");
    private final Button next = new Button("Next >");
    private final Button finish = new Button("Finish");
    private final Button cancel = new Button("Cancel");
    private final BorderPane root = new BorderPane();
    /**
     * The page in the centre, or null when no page is enabled.
     */
    private WizardPageBase current;
    /**
     * Set only by Finish; closing through Cancel or the window leaves it false.
     */
    private boolean finished;

    public WizardHost(Window owner, String title, Object model) {
        this.model = model;
        stage.initOwner(owner);
        stage.initModality(Modality.WINDOW_MODAL);
        stage.setTitle(title);
    }

    public Object getModel() {
        return model;
    }

    void addPage(WizardPageBase page) {
        pages.add(page);
    }

    /** Tells the pages' listeners that the model changed. */
    public void modelChanged() {
        // Every page is refreshed, not just the shown one, so listeners on pages not in view also
        // see the change before update recomputes the buttons.
        pages.forEach(WizardPageBase::refresh);
        update();
    }

    /** Shows the wizard from any thread and waits; true when the user finished it. */
    public boolean showAndWait() {
        return ParallelRunner.onFxAndWait(() -> {
            back.setOnAction(e -> show(step(-1)));
            next.setOnAction(e -> show(step(1)));
            finish.setOnAction(e -> {
                finished = true;
                stage.close();
            });
            cancel.setOnAction(e -> stage.close());
            HBox buttons = new HBox(LayoutSpacing.scaled(1), back, next, finish, cancel);
            buttons.setAlignment(Pos.CENTER_RIGHT);
            root.setBottom(new VBox(LayoutSpacing.scaled(1), message, buttons));
            root.setPadding(new Insets(LayoutSpacing.scaled(2)));
            root.setPrefSize(LayoutSpacing.scaled(76), LayoutSpacing.scaled(56));
            message.setWrapText(true);
            // With no enabled page, show(null) leaves the centre empty and Back and Next disabled,
            // while Finish stays enabled because every page is disabled.
            show(pages.stream().filter(WizardPageBase::isPageEnabled).findFirst().orElse(null));
            stage.setScene(new Scene(root));
            // Blocks inside the JavaFX task until the stage closes; onDetach then runs once for
            // each added page, whether it is enabled or not.
            stage.showAndWait();
            pages.forEach(WizardPageBase::onDetach);
            return finished;
        });
    }

    private void show(WizardPageBase page) {
        current = page;
        root.setCenter(page);
        if (page != null) {
            page.refresh();
        }
        update();
    }

    /** The nearest enabled page before (-1) or after (1) the current one, or null. */
    private WizardPageBase step(int direction) {
        // Starts next to the current index and walks toward either end, skipping disabled pages.
        // With pages 0..3, current 1 and page 2 disabled, step(1) returns page 3 and step(-1)
        // returns page 0. When current is null, indexOf gives -1, so step(1) scans from page 0.
        for (int i = pages.indexOf(current) + direction; i >= 0 && i < pages.size(); i += direction) {
            if (pages.get(i).isPageEnabled()) {
                return pages.get(i);
            }
        }
        return null;
    }

    void update() {
        boolean valid = current != null && current.isPageValid();
        back.setDisable(step(-1) == null);
        // Next needs the current page to be valid; Back does not, so the user can go back from an
        // invalid page.
        next.setDisable(!valid || step(1) == null);
        // Finish ignores disabled pages and needs every enabled page to be valid, including pages
        // not yet visited, whose valid flag starts true.
        finish.setDisable(!pages.stream().allMatch(p -> !p.isPageEnabled() || p.isPageValid()));
        ValidationMessage m = current == null ? null : current.getMessage();
        message.setText(m == null ? "" : m.getText());
        // Only ERR messages are red; INFO and WARN messages show in black.
        message.setTextFill(m != null && m.getLevel() == MessageLevel.ERR ? Color.FIREBRICK : Color.BLACK);
    }
}
