/*
 * Keeps a list of profile paths that the user grows with Add and shrinks with Remove. For an
 * import, it also keeps one source profile picked separately. Each change calls changed(), which
 * writes the list into the wizard's BatchEditContext. It then marks the page valid only once a
 * source exists (when one is needed) and at least one file is listed. Both the Add and the source
 * pick go through choose(), which returns an empty list when the dialog is cancelled.
 */
package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.ui.decoration.LabeledNode;
import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.decoration.messages.ValidationMessage;
import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.common.ui.dialog.wizard.WizardPageBase;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.ccma.core.io.profiles.ProfileStore;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

/**
 * Wizard page that lists the profile files a batch job changes and, for an import, the profile
 * imported from.
 */
class FilesPage extends WizardPageBase {
    private final ListView<Path> list = new ListView<>();
    private final Label source = new Label("(none)");
    /**
     * True for an import, where a source profile must be chosen as well as the files.
     */
    private final boolean withSource;

    FilesPage(WizardHost host, boolean withSource) {
        super("files", host, withSource ? "Choose the profile to import and the files to import it into."
                : "Choose the profile files to change.");
        this.withSource = withSource;
        BatchEditContext context = (BatchEditContext) host.getModel();
        Button add = new Button("Add...");
        Button remove = new Button("Remove");
        add.setOnAction(e -> {
            // A LinkedHashSet keeps the current order, appends new files and drops repeats: with
            // [a, b] listed and [b, c] chosen, the list becomes [a, b, c]. A cancelled dialog adds
            // nothing.
            Set<Path> all = new LinkedHashSet<>(list.getItems());
            all.addAll(choose(true));
            list.getItems().setAll(all);
            changed();
        });
        remove.setOnAction(e -> {
            // The selection is copied first because the live selected-items list changes as its
            // rows leave the list.
            list.getItems().removeAll(List.copyOf(list.getSelectionModel().getSelectedItems()));
            changed();
        });
        // Multiple selection lets a single Remove drop several files.
        list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        if (withSource) {
            Button pick = new Button("Choose...");
            // choose(false) yields at most one path, so this body runs once or not at all;
            // cancelling leaves the old source and its label as they were.
            pick.setOnAction(e -> choose(false).forEach(p -> {
                source.setText(p.toString());
                context.setSourceFile(p);
                changed();
            }));
            getChildren().add(new LabeledNode("Import from:", new HBox(LayoutSpacing.scaled(1), source, pick)));
        }
        getChildren().addAll(new Label("Profile files:"), list, new HBox(LayoutSpacing.scaled(1), add, remove));
        // Run once so the page starts with its hint message and marked invalid.
        changed();
    }

    /** Asks the user for one or more profile files; empty when cancelled. */
    List<Path> choose(boolean many) {
        FileChooser chooser = new FileChooser();
        // Only files with the profile store's extension are offered.
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Profiles", "*." + ProfileStore.EXTENSION));
        // The single-file dialog's result goes through Stream.ofNullable, so a cancel gives an
        // empty list. The multiple dialog gives null on cancel, which the next line handles.
        List<File> files = many ? chooser.showOpenMultipleDialog(getScene().getWindow())
                : Stream.ofNullable(chooser.showOpenDialog(getScene().getWindow())).collect(Collectors.toList());
        return files == null ? List.of() : files.stream().map(File::toPath).collect(Collectors.toList());
    }

    private void changed() {
        BatchEditContext context = (BatchEditContext) getWizard().getModel();
        // The context is handed the current items on every change, so it always reflects the list
        // as shown.
        context.setFiles(list.getItems());
        // The source is checked first, so when both the source and the files are missing, only the
        // source hint shows.
        String text = withSource && context.getSourceFile() == null ? "Choose the profile to import."
                : list.getItems().isEmpty() ? "Add at least one profile file." : null;
        // Both hints are informational, not errors, even though they keep the page invalid.
        setMessage(text == null ? null : new ValidationMessage(text, MessageLevel.INFO));
        setPageValid(text == null);
    }
}
