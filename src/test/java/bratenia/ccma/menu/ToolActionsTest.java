/*
 * Drives tool actions of a profile window against a copy of the bundled sample profile and checks
 * what each action writes to a file, shows in the table or changes in the session. Each test opens
 * its own window with Windows.open and runs actions through window.execute, waiting on the
 * returned future with await. Actions that would ask the user are subclassed so their ask or
 * choose methods return fixed answers. Outputs are read back from the per-test temporary folder.
 */
package bratenia.ccma.menu;

import static bratenia.ccma.menu.Windows.await;
import static bratenia.ccma.menu.Windows.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.profiler.analysis.SumLines;
import bratenia.ccma.profiler.core.actions.FilterCompoundAction;
import bratenia.ccma.profiler.core.actions.analysis.MatchFactorsAction;
import bratenia.ccma.profiler.core.actions.analysis.RegenerateSumLineAction;
import bratenia.ccma.profiler.core.actions.compound.PhToolAction;
import bratenia.ccma.profiler.core.actions.tools.ExportDataAction;
import bratenia.ccma.profiler.core.actions.tools.SpectralBinningAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolActionsTest {
	@TempDir
	Path dir;

	/**
	 * Overrides askWidth and chooseFile so the binning action runs with a fixed width text and
	 * target file instead of opening dialogs.
	 */
	private SpectralBinningAction binning(FitModel window, String width, Path file) {
		return new SpectralBinningAction(window) {
			protected String askWidth() {
				return width;
			}

			protected Path chooseFile() {
				return file;
			}
		};
	}

	@Test
	void binningWritesTheIntegralOfEachBin() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		Path file = dir.resolve("bins.txt");
		// await blocks until the action's future completes, then waits for the JavaFX queue to
		// drain, so the file is complete before it is read.
		await(window.execute(binning(window, "0.05", file)));
		List<String> rows = Files.readAllLines(file);
		// The first row is a header, which is why the sum below skips one row.
		assertEquals(102, rows.size());
		assertTrue(rows.get(1).startsWith("0.5000\t0.5500\t"));
		// Each data row holds the lower edge, upper edge and integral separated by tabs, so column
		// 2 is the bin's integral.
		double sum = rows.stream().skip(1).mapToDouble(r -> Double.parseDouble(r.split("\t")[2])).sum();
		double expected = Arrays.stream(window.getSession().getProfile().getData()).sum() * 0.005;
		// The summed bin integrals must equal the scaled sum of every profile point within a
		// relative tolerance of 1e-4.
		assertEquals(expected, sum, expected * 1e-4);
		// A zero, a negative or a non-numeric width must end the action without creating the
		// target file.
		for (String width : List.of("0", "-1", "abc")) {
			Path none = dir.resolve("none" + width);
			await(window.execute(binning(window, width, none)));
			assertFalse(Files.exists(none));
		}
	}

	@Test
	void filterShowsTheCompoundsWithAClusterAtTheLocation() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		// A location of 1.325 ppm keeps only Lactate; an empty location restores all four
		// compounds, in this order.
		assertEquals(List.of("Lactate"), filter(window, "1.325"));
		assertEquals(List.of("Acetate", "Alanine", "Citrate", "Lactate"), filter(window, ""));
	}

	private List<String> filter(FitModel window, String ppm) {
		await(window.execute(new FilterCompoundAction(window) {
			protected String askLocation() {
				return ppm;
			}
		}));
		// The table's items are read through fx because JavaFX controls may only be read on the
		// JavaFX thread.
		return fx(() -> window.getTable().getItems().stream().map(Compound::getName).toList());
	}

	@Test
	void phToolSetsThePhInTheHeader() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		await(window.execute(new PhToolAction(window) {
			protected String askPh(String current) {
				// The sample's header holds a pH of 7.40, which is passed in as the current value.
				assertEquals("7.40", current);
				return "6.8";
			}
		}));
		assertEquals("6.8", window.getSession().toDocument().getHeader().get("ph"));
		assertTrue(window.getSession().isModified());
	}

	@Test
	void exportDataWritesTheConcentrations() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		// With discoverM false there is one row per compound; with true there is one row per
		// spectrum and one column per compound. Lines are joined with a vertical bar so each file
		// is compared as a single string.
		assertEquals("Compound\tConcentration (mmol/L)|Acetate\t1.0000|Alanine\t1.0000|Citrate\t1.0000|Lactate\t1.0000",
				export(window, false));
		assertEquals("Spectrum\tAcetate\tAlanine\tCitrate\tLactate|sample.profile\t1.0000\t1.0000\t1.0000\t1.0000",
				export(window, true));
	}

	private String export(FitModel window, boolean discoverM) throws Exception {
		// Putting the flag in the file name keeps the two exports from overwriting each other.
		Path file = dir.resolve("data" + discoverM);
		await(window.execute(new ExportDataAction(window, discoverM) {
			protected Path chooseFile() {
				return file;
			}
		}));
		return String.join("|", Files.readAllLines(file));
	}

	@Test
	void regenerateSumLineRecomputesTheLines() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		SumLines lines = window.getCalculator();
		// Zeroing the raw sum first means the positive maximum checked below can only come from
		// the action recomputing it.
		Arrays.fill(lines.getRawSum().getValues(), 0);
		await(window.execute(new RegenerateSumLineAction(window)));
		// A fresh SumLines computed from the same profile and fit results gives the values the
		// action must reproduce exactly.
		SumLines expected = new SumLines();
		expected.compute(window.getSession().getProfile(), window.getSession().getFitResults());
		assertTrue(Arrays.stream(lines.getRawSum().getValues()).max().getAsDouble() > 0);
		assertTrue(Arrays.equals(expected.getRawSum().getValues(), lines.getRawSum().getValues()));
		assertTrue(Arrays.equals(expected.getSpectrum().getValues(), lines.getSpectrum().getValues()));
	}

	@Test
	void matchFactorsRateEachCompoundFromZeroToOne() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		StringBuilder shown = new StringBuilder();
		await(window.execute(new MatchFactorsAction(window) {
			protected void show(String text) {
				shown.append(text);
			}
		}));
		// Each shown line is "name: factor". Collectors.toMap throws on a repeated name, so a
		// compound listed twice fails the test.
		Map<String, Double> factors = Arrays.stream(shown.toString().split("\n")).map(l -> l.split(": "))
				.collect(Collectors.toMap(p -> p[0], p -> Double.valueOf(p[1])));
		assertEquals(4, factors.size());
		factors.values().forEach(f -> assertTrue(f >= 0 && f <= 1));
		assertTrue(factors.get("Lactate") > 0.9, factors.toString());
		assertTrue(factors.get("Acetate") < 0.5, factors.toString());
	}
}
