/*
 * Shows a checkbox for each compound of the current library whose id is in the given set, plus
 * either the apply-to-all box or the skip-fitted box. Every box's action calls changed, which
 * writes the page's whole state into the wizard's BatchEditContext and sets the page's validity.
 * The constructor also calls it, so the context and the validity match the starting state.
 */
package bratenia.ccma.optimizer.setup;

import bratenia.ccma.common.ui.decoration.messages.MessageLevel;
import bratenia.ccma.common.ui.decoration.messages.ValidationMessage;
import bratenia.ccma.common.ui.dialog.wizard.WizardHost;
import bratenia.ccma.common.ui.dialog.wizard.WizardPageBase;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.library.LibraryRegistry;

import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

/**
 * Wizard page that chooses the library compounds a batch job works on.
 */
class CompoundsPage extends WizardPageBase {
    private final VBox boxes = new VBox(LayoutSpacing.scaled(0.5));
    private final CheckBox applyToAll = new CheckBox("Every compound of each file");
    private final CheckBox skipFitted = new CheckBox("Skip compounds that already have a fit");

    /** Lists the current library's compounds whose ids are given, with apply-to-all or skip-fitted. */
    CompoundsPage(WizardHost host, Set<Integer> ids, boolean withApplyToAll) {
        super("compounds", host, "Choose the compounds.");
        // Follows library order; an id with no compound in the library gets no box.
        for (Compound compound : LibraryRegistry.current().getLibrary().getCompounds()) {
            if (ids.contains(compound.getKey().getId())) {
                CheckBox box = new CheckBox(compound.getName());
                box.setUserData(compound);
                box.setOnAction(e -> changed());
                boxes.getChildren().add(box);
            }
        }
        // While apply-to-all is ticked, the list is greyed out, but its ticks are still written to
        // the context.
        boxes.disableProperty().bind(applyToAll.selectedProperty());
        getChildren().add(new ScrollPane(boxes));
        applyToAll.setOnAction(e -> changed());
        skipFitted.setOnAction(e -> changed());
        // The box left off the page stays unticked, so its flag is always stored as false.
        getChildren().add(withApplyToAll ? applyToAll : skipFitted);
        changed();
    }

    private void changed() {
        // The cast relies on the host's model being the context the job passed in.
        BatchEditContext context = (BatchEditContext) getWizard().getModel();
        context.setCompounds(boxes.getChildren().stream().map(n -> (CheckBox) n).filter(CheckBox::isSelected)
                .map(b -> (Compound) b.getUserData()).collect(Collectors.toList()));
        context.setApplyToAll(applyToAll.isSelected());
        context.setSkipFitted(skipFitted.isSelected());
        // Example: with nothing ticked and apply-to-all off, the page is invalid and shows an info
        // message; ticking one compound makes it valid and clears the message.
        boolean valid = applyToAll.isSelected() || !context.getCompounds().isEmpty();
        setMessage(valid ? null : new ValidationMessage("Choose at least one compound.", MessageLevel.INFO));
        setPageValid(valid);
    }
}
