/*
 * Asks for a text file, builds the table text on the JavaFX thread and waits for it, then writes
 * it through Prompts; a cancelled chooser marks the command cancelled instead.
 */
package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.core.actions.Prompts;
import bratenia.ccma.profiler.table.CompoundTable;
import bratenia.utils.commands.AbstractCommand;
import bratenia.utils.threads.ParallelRunner;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableColumn;

/**
 * Writes the compound table as it shows, its visible columns tab-separated, to a text file; not
 * undoable.
 */
public class CompoundTableExporter extends AbstractCommand {
	private final FitModel window;

	public CompoundTableExporter(FitModel window) {
		super(true, true, false);
		this.window = window;
	}

	@Override
	public void run() {
		super.run();
		Path file = chooseFile();
		if (file == null) {
			// Cancelling sets the cancelled flag instead of only returning, so the command does
			// not count as having written anything.
			setCancelled(true);
			return;
		}
		// Columns and cell values are read inside onFxAndWait, so JavaFX controls are touched on
		// the FX thread while this thread blocks until the text comes back.
		String text = ParallelRunner.onFxAndWait(() -> {
			CompoundTable table = window.getTable();
			List<TableColumn<Compound, ?>> columns = table.getVisibleLeafColumns();
			StringBuilder out = new StringBuilder();
			List<String> cells = new ArrayList<>();
			// The first line holds the titles of the visible leaf columns in display order; a
			// nested column shows only through its leaf titles.
			columns.forEach(c -> cells.add(c.getText()));
			out.append(String.join("\t", cells)).append('\n');
			for (int row = 0; row < table.getItems().size(); row++) {
				cells.clear();
				for (TableColumn<Compound, ?> c : columns) {
					// getCellData(row) reads the table's items in their current order; a null cell
					// becomes an empty field, so every line has one field per column.
					Object cell = c.getCellData(row);
					cells.add(cell == null ? "" : cell.toString());
				}
				out.append(String.join("\t", cells)).append('\n');
			}
			return out.toString();
		});
		Prompts.write(window, file, text);
	}

	/** The file to write the table to, or null. */
	protected Path chooseFile() {
		return new SpectrumFileChooser("Text files", "txt").save(window.getWindow(), window.getSession().getFile());
	}
}
