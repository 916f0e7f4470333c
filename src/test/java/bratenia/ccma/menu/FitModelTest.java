/*
 * Opens the sample in a window and checks that the table lists its four compounds in alphabetical
 * order and that the plot canvas shows the spectrum.
 */
package bratenia.ccma.menu;

import static bratenia.ccma.menu.Windows.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.core.model.compounds.Compound;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FitModelTest {
	@Test
	void theSampleShowsItsCompoundsInTheTableAndItsSpectrumInThePlot(@TempDir Path dir) throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		assertEquals(List.of("Acetate", "Alanine", "Citrate", "Lactate"),
				fx(() -> window.getTable().getItems().stream().map(Compound::getName).toList()));
		WritableImage image = fx(() -> window.getView().plotPanel.getCanvas().snapshot(null, null));
		PixelReader plot = image.getPixelReader();
		int black = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only pixels exactly equal to black count, and more than 50 of them are taken as
				// the drawn spectrum.
				black += plot.getColor(x, y).equals(Color.BLACK) ? 1 : 0;
			}
		}
		assertTrue(black > 50, "spectrum pixels: " + black);
	}
}
