package bratenia.ccma.profiler.table;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.utils.ranges.Interval;

import javafx.scene.control.ListView;

/**
 * A list of the clusters of one compound with their ppm ranges.
 */
public class ClusterNavigator extends ListView<String> {

	/** Lists the compound's clusters; none for null. */
	public void show(Compound compound) {
		getItems().clear();
		if (compound instanceof SpectralCompound) {
			SpectralCompound spectral = (SpectralCompound) compound;
			spectral.forEachElement(e -> {
				Interval region = spectral.getElementRegion(e, false);
				getItems().add(String.format("%s %d: %.3f - %.3f ppm", spectral.getName(), e + 1, region.getLower(), region.getUpper()));
			});
		}
	}
}
