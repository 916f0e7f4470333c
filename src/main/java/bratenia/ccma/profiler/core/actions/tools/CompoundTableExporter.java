package bratenia.ccma.profiler.core.actions.tools;

import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.ui.dialogs.MessageDialog;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.profiler.table.CompoundTable;
import bratenia.utils.commands.AbstractCommand;
import bratenia.utils.threads.ParallelRunner;

import java.io.IOException;
import java.nio.file.Files;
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
			setCancelled(true);
			return;
		}
		String text = ParallelRunner.onFxAndWait(() -> {
			CompoundTable table = window.getTable();
			List<TableColumn<Compound, ?>> columns = table.getVisibleLeafColumns();
			StringBuilder out = new StringBuilder();
			List<String> cells = new ArrayList<>();
			columns.forEach(c -> cells.add(c.getText()));
			out.append(String.join("\t", cells)).append('\n');
			for (int row = 0; row < table.getItems().size(); row++) {
				cells.clear();
				for (TableColumn<Compound, ?> c : columns) {
					Object cell = c.getCellData(row);
					cells.add(cell == null ? "" : cell.toString());
				}
				out.append(String.join("\t", cells)).append('\n');
			}
			return out.toString();
		});
		try {
			Files.writeString(file, text);
		} catch (IOException e) {
			MessageDialog.show(window.getWindow(), "Could not write " + file, "Export Compound Table", MessageDialog.ERROR, true);
		}
	}

	/** The file to write the table to, or null. */
	protected Path chooseFile() {
		return new SpectrumFileChooser("Text files", "txt").save(window.getWindow(), window.getSession().getFile());
	}
}
