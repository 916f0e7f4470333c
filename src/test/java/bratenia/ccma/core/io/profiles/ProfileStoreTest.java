/*
 * Round-trips a sample profile through ProfileStore. It loads the profile, edits Lactate's
 * concentration, star, pin, colour and the offset of its element 1, then saves and reloads it and
 * checks that the header, the spectrum, the compound list and every edit survive. A second save of
 * the reloaded document must give the same file text.
 */
package bratenia.ccma.core.io.profiles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.units.Concentration;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileStoreTest {
	@Test
	void roundTripsHeaderSpectrumAndFitResults(@TempDir Path dir) throws Exception {
		ProfileDocument doc = ProfileStore.load(Path.of(getClass().getResource("/samples/sample.profile").toURI()));
		FitResults fit = doc.getFitResults();
		// get() fails the test if the sample has no compound named Lactate.
		Compound lactate = fit.getCompounds().stream().filter(c -> c.getName().equals("Lactate")).findFirst().get();
		fit.setConcentration(lactate, Concentration.of(2.5));
		fit.setPresetData(lactate, fit.getEntry(lactate).withStar(true).withPin(true).withColor(Color.RED));
		fit.setOffsetState(lactate.getElement(1), bratenia.ccma.model.params.OffsetState.of(0.01));
		Path file = dir.resolve("copy.profile");
		ProfileStore.save(file, doc);
		ProfileDocument back = ProfileStore.load(file);

		assertEquals(doc.getHeader(), back.getHeader());
		assertArrayEquals(doc.getSpectrum().getData(), back.getSpectrum().getData(), 1e-6);
		assertEquals(doc.getSpectrum().getStep(), back.getSpectrum().getStep());
		// The spectrum's history is not edited here, so its one deletion must have been read from
		// the sample file.
		assertEquals(1, back.getSpectrum().getHistory().getDeletions().size());
		FitResults again = back.getFitResults();
		assertEquals(fit.getCompounds().toString(), again.getCompounds().toString());
		assertEquals(Concentration.of(2.5), again.getConcentration(lactate));
		assertEquals(true, again.hasUserFit(lactate));
		assertEquals(Color.RED, again.getEntry(lactate).getColor());
		assertEquals(true, again.getEntry(lactate).isStarred() && again.getEntry(lactate).isPinned());
		assertEquals(0.01, again.getOffsetState(lactate.getElement(1)).getShift());
		ProfileStore.save(dir.resolve("again.profile"), back);
		// Identical text shows that saving a reloaded document writes nothing different from the
		// first save.
		assertEquals(Files.readString(file), Files.readString(dir.resolve("again.profile")));
	}
}
