/*
 * Lists the compounds of the session's fit results, optionally only those with a cluster region
 * holding a ppm value, and keeps the table's selection and the session's in step. Selections the
 * user makes reach the session through a listener. update() works the other way: it rebuilds the
 * rows and reselects them by key while a flag mutes that listener. Concentrations follow a chosen
 * unit, and marks come from each compound's preset entry.
 */
package bratenia.ccma.profiler.table;

import bratenia.ccma.common.ui.table.CompoundTableView;
import bratenia.ccma.common.units.Unit;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.fitting.CompoundPresetData;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.profiler.session.FitSession;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;

/**
 * The compound table of a window: a row per compound of the session's fit results, with its
 * name, concentration and marks. Its selection is the session's.
 */
public class CompoundTable extends CompoundTableView {
	private final FitSession session;
	/**
	 * True only inside update(), so the listener doesn't send the session every partial selection
	 * while rows are replaced and reselected.
	 */
	private boolean updating;
	private final TableColumn<Compound, String> concentrationColumn;
	private Unit unit = Unit.MMOL_PER_LITRE;

	public CompoundTable(FitSession session) {
		this.session = session;
		addColumn("Compound", Compound::getName);
		concentrationColumn = addColumn("Concentration (mmol/L)", this::concentration);
		addColumn("Marks", this::marks);
		getSelectionModel().getSelectedItems().addListener((ListChangeListener<Compound>) change -> {
			if (!updating) {
				session.setSelected(Set.copyOf(getSelectionModel().getSelectedItems()));
			}
		});
	}

	private String concentration(Compound compound) {
		Concentration concentration = compound.getConcentration();
		// An empty concentration gives a blank cell; otherwise the value is converted with the
		// compound's molar mass and printed with four decimals.
		return concentration.isEmpty() ? "" : String.format("%.4f", unit.convert(concentration.getValue(), compound.getMolarMass()));
	}

	public Unit getUnit() {
		return unit;
	}

	/** Shows the concentrations in the unit. */
	public void setUnit(Unit unit) {
		this.unit = unit;
		concentrationColumn.setText("Concentration (" + unit.label() + ")");
		refresh();
	}

	private String marks(Compound compound) {
		FitResults fit = session.getFitResults();
		CompoundPresetData entry = fit == null ? null : fit.getEntry(compound);
		if (entry == null) {
			return "";
		}
		return (entry.isStarred() ? "\u2605 " : "") + (entry.isPinned() ? "pin " : "")
				+ (entry.getColor() == null ? "" : "colour");
	}

	/** Shows the session's compounds again, keeping the selection. */
	public void update() {
		updating = true;
		FitResults fit = session.getFitResults();
		// Keys are taken before the rows are replaced because clearing the selection below would
		// lose them. Matching by key keeps a compound selected even when a row is a different
		// object with the same key.
		Set<CompoundKey> keys = session.getSelected().stream().map(Compound::getKey).collect(Collectors.toSet());
		getItems().setAll(fit == null ? List.of() : fit.getCompounds().stream().filter(this::atLocation).collect(Collectors.toList()));
		getSelectionModel().clearSelection();
		for (int i = 0; i < getItems().size(); i++) {
			if (keys.contains(getItems().get(i).getKey())) {
				getSelectionModel().select(i);
			}
		}
		refresh();
		updating = false;
		// Sends the selection back only when it changed. For example, if the session had {A, B}
		// and the filter now hides B, the table selects just A, the key sets differ, and the
		// session becomes {A}.
		if (!keys.equals(getKeys(getSelectionModel().getSelectedItems()))) {
			session.setSelected(Set.copyOf(getSelectionModel().getSelectedItems()));
		}
	}

	private Double location;

	/** Shows only the compounds with a cluster at the ppm location; null shows all. Call update() next. */
	public void setLocationFilter(Double ppm) {
		location = ppm;
	}

	private boolean atLocation(Compound compound) {
		if (location == null) {
			return true;
		}
		// With a filter set, every compound must be a SpectralCompound, since the cast throws
		// otherwise.
		SpectralCompound spectral = (SpectralCompound) compound;
		for (int e = 0; e < spectral.getElementCount(); e++) {
			// Region ends are compared as min and max, so a location of 1.33 matches a region
			// given as 1.36 to 1.30 as well as 1.30 to 1.36.
			if (spectral.getElementRegion(e, false).contains(location)) {
				return true;
			}
		}
		return false;
	}

	/** The keys of the compounds in the table. */
	public Set<CompoundKey> getKeys() {
		return getKeys(getItems());
	}

	private static Set<CompoundKey> getKeys(List<Compound> compounds) {
		return compounds.stream().map(Compound::getKey).collect(Collectors.toSet());
	}
}
