package bratenia.ccma.common.ui.table;

import bratenia.ccma.core.model.compounds.Compound;

import java.util.function.Function;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * A table with a row per compound.
 */
public class CompoundTableView extends TableView<Compound> {
	public CompoundTableView() {
		getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
	}

	/** Adds a column showing the text the function gives for each row's compound. */
	public TableColumn<Compound, String> addColumn(String title, Function<Compound, String> text) {
		TableColumn<Compound, String> column = new TableColumn<>(title);
		column.setCellValueFactory(row -> new ReadOnlyStringWrapper(text.apply(row.getValue())));
		getColumns().add(column);
		return column;
	}
}
