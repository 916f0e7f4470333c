/*
 * Lets the user choose which columns of a compound table are visible. chooseColumns shows a dialog
 * with one check box per column, ticked for the columns now visible, and returns the ticked
 * columns, or null on cancel. run marks the command cancelled in that case, and otherwise sets the
 * visibility of every column through ParallelRunner.execute.
 */
package bratenia.ccma.common.ui.table.columns;

import bratenia.ccma.common.TableMessages;
import bratenia.ccma.common.ui.layout.LayoutSpacing;
import bratenia.ccma.common.ui.table.CompoundTableView;
import bratenia.ccma.core.ui.dialogs.standard.ResultDialog;
import bratenia.ccma.menu.FitModel;
import bratenia.utils.commands.AbstractCommand;
import bratenia.utils.threads.ParallelRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Asks, with a check box per column, which columns of a table to show, and hides the others.
 */
public class ChangeColumnsCommand extends AbstractCommand {
	private final FitModel window;
	private final CompoundTableView table;

	public ChangeColumnsCommand(FitModel window, CompoundTableView table) {
		super(false, true, false);
		this.window = window;
		this.table = table;
	}

	@Override
	public void run() {
		Set<TableColumn<?, ?>> shown = chooseColumns();
		if (shown == null) {
			// A cancelled dialog marks the command cancelled and leaves every column as it was.
			setCancelled(true);
			return;
		}
		// Columns missing from the set are hidden, so unticking every box hides every column.
		ParallelRunner.execute(() -> table.getColumns().forEach(c -> c.setVisible(shown.contains(c))));
	}

	/** The columns to show, ticked in a dialog; null when cancelled. */
	protected Set<TableColumn<?, ?>> chooseColumns() {
		List<CheckBox> boxes = new ArrayList<>();
		ResultDialog dialog = new ResultDialog(window.getWindow(), TableMessages.changeCompoundTableColumnsActionName$, null, true, false) {
			@Override
			protected Region createContent() {
				VBox content = new VBox(LayoutSpacing.scaled(1));
				for (TableColumn<?, ?> column : table.getColumns()) {
					CheckBox box = new CheckBox(column.getText());
					box.setSelected(column.isVisible());
					boxes.add(box);
				}
				content.getChildren().addAll(boxes);
				return content;
			}
		}.showForResult();
		if (dialog.wasCancelled()) {
			return null;
		}
		Set<TableColumn<?, ?>> shown = new HashSet<>();
		// Box i was made for column i of table.getColumns() in createContent, so the index maps
		// each ticked box back to its column; this holds while the column list is unchanged during
		// the dialog.
		for (int i = 0; i < boxes.size(); i++) {
			if (boxes.get(i).isSelected()) {
				shown.add(table.getColumns().get(i));
			}
		}
		return shown;
	}
}
