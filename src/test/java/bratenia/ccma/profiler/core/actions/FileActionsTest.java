/*
 * Tests the file actions of a profile window: close, open, save as, import, pack and table export,
 * and sending to the Processor module. Each test opens a window on a copy of the sample in a
 * temporary folder. Actions that would ask for a file are subclassed so that chooseFile or the
 * chooser returns a fixed path. Results are checked on disk, in the session or through undo.
 */
package bratenia.ccma.profiler.core.actions;

import static bratenia.ccma.menu.Windows.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import bratenia.ccma.application.ModuleType;
import bratenia.ccma.application.modules.ProcessorRegistry;
import bratenia.ccma.application.modules.files.SpectrumFileChooser;
import bratenia.ccma.application.modules.processor.Processor;
import bratenia.ccma.core.io.profiles.ProfileDocument;
import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.core.units.LineWidth;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Windows;
import bratenia.ccma.profiler.analysis.CompoundLibrary;
import bratenia.ccma.profiler.core.actions.file.CloseSpectrumAction;
import bratenia.ccma.profiler.core.actions.file.OpenSpectrumAction;
import bratenia.ccma.profiler.core.actions.file.SaveAction;
import bratenia.ccma.profiler.core.actions.tools.CompoundTableExporter;
import bratenia.ccma.profiler.core.actions.tools.ExportPackAction;
import bratenia.ccma.profiler.core.actions.tools.ImportProfileAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileActionsTest {
	@TempDir
	Path dir;

	/**
	 * Finds the fitted compound by name; get throws when no compound has that name.
	 */
	private double concentration(FitModel window, String name) {
		return window.getSession().getFitResults().getCompounds().stream().filter(c -> c.getName().equals(name))
				.findFirst().get().getConcentration().getValue();
	}

	@Test
	void openThenSaveAsRoundTripsTheSample() throws Exception {
		Path sample = Windows.sample(dir);
		Path copy = dir.resolve("copy.profile");
		FitModel window = Windows.open(sample);
		// The false argument closes without asking, leaving the session with no profile.
		await(window.execute(new CloseSpectrumAction(window, false)));
		assertNull(window.getSession().getProfile());
		await(window.execute(new OpenSpectrumAction(window, new SpectrumFileChooser() {
			@Override
			public Path open(Window owner) {
				return sample;
			}
		})));
		assertEquals(4, window.getSession().getFitResults().count());
		// The true argument makes this a save-as, so the file comes from chooseFile and becomes
		// the session's file.
		await(window.execute(new SaveAction(window, true) {
			@Override
			protected Path chooseFile() {
				return copy;
			}
		}));
		// Saving an unchanged profile must reproduce the sample line for line.
		assertEquals(Files.readAllLines(sample), Files.readAllLines(copy));
		assertEquals(copy, window.getSession().getFile());
	}

	@Test
	void closeAsksBeforeDroppingAModifiedProfile() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		// Marking the session modified makes the close ask first.
		window.getSession().setModified(true);
		// The answerer presses No in the confirmation window, and the profile stays. Closing the
		// answerer after the action stops its polling before the next one starts.
		try (var a = Windows.answer("No", null)) {
			await(window.execute(new CloseSpectrumAction(window, true)));
		}
		assertNotNull(window.getSession().getProfile());
		try (var a = Windows.answer("Yes", null)) {
			await(window.execute(new CloseSpectrumAction(window, true)));
		}
		assertNull(window.getSession().getProfile());
	}

	@Test
	void importBringsTheOtherFilesConcentrationsScaledByLineWidth() throws Exception {
		Path sample = Windows.sample(dir);
		FitModel window = Windows.open(sample);
		ProfileDocument other = ProfileStore.load(sample);
		// The other file gets line width 2.0 and Lactate 3.0, so imported values are multiplied by
		// 2: Lactate becomes 3.0 × 2 = 6.0 and Citrate becomes 1.0 × 2 = 2.0.
		other.getSpectrum().setLineWidth(new LineWidth(2.0));
		Compound lactate = other.getFitResults().getCompounds().stream().filter(c -> c.getName().equals("Lactate")).findFirst().get();
		other.getFitResults().setConcentration(lactate, Concentration.of(3.0));
		Path file = dir.resolve("other.profile");
		ProfileStore.save(file, other);
		await(window.execute(new ImportProfileAction(window) {
			@Override
			protected Path chooseFile() {
				return file;
			}
		}));
		assertEquals(6.0, concentration(window, "Lactate"), 1e-9);
		assertEquals(2.0, concentration(window, "Citrate"), 1e-9);
		// Undoing the import brings Lactate back to the sample's 1.0.
		await(window.undo());
		assertEquals(1.0, concentration(window, "Lactate"), 1e-9);
	}

	@Test
	void thePackReadBackGivesTheFittedCompounds() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		Path pack = dir.resolve("pack.txt");
		await(window.execute(() -> {
			CompoundLibrary library = window.getSession().getLibrary();
			// Acetate is set to Concentration.DEFAULT and Lactate to 2.5 before the pack is
			// written.
			window.getSession().getFitResults().applyAll(Map.of(library.find("Acetate").getKey(), Concentration.DEFAULT,
					library.find("Lactate").getKey(), Concentration.of(2.5)));
		}));
		await(window.execute(new ExportPackAction(window) {
			@Override
			protected Path chooseFile() {
				return pack;
			}
		}));
		CompoundLibrary read = CompoundLibrary.read(Files.newBufferedReader(pack));
		// Acetate is absent from the pack; the remaining three compounds follow in this order.
		assertEquals(List.of("Alanine", "Citrate", "Lactate"), read.getCompounds().stream().map(Compound::getName).toList());
		assertEquals(2.5, read.find("Lactate").getDefaultConcentration().getValue());
		// Lactate's first peak position is carried into the pack along with its concentration.
		assertEquals(1.331, read.find("Lactate").getPeakPosition(0, 0), 1e-9);
	}

	@Test
	void theTableExportHoldsARowPerCompound() throws Exception {
		FitModel window = Windows.open(Windows.sample(dir));
		Path text = dir.resolve("table.txt");
		await(window.execute(new RunCommandAction(window, new CompoundTableExporter(window) {
			@Override
			protected Path chooseFile() {
				return text;
			}
		})));
		List<String> lines = Files.readAllLines(text);
		// The file holds a header line plus one row for each of the four compounds; Lactate comes
		// last, with an empty Marks column.
		assertEquals(5, lines.size());
		assertEquals("Compound\tConcentration (mmol/L)\tMarks", lines.get(0));
		assertEquals("Lactate\t1.0000\t", lines.get(4));
	}

	@Test
	void sendToProcessorReachesTheStandIn() throws Exception {
		// The property points the registered Processor at a folder inside the test folder, where
		// it writes each profile it receives as name.profile.
		System.setProperty(Processor.FOLDER_PROPERTY, dir.resolve("processor").toString());
		ProcessorRegistry.getInstance().register(ModuleType.PROCESSOR, new Processor());
		FitModel window = Windows.open(Windows.sample(dir));
		await(window.execute(new SendToProcessorAction(window)));
		// The received profile is named after the sample and holds all four fitted compounds.
		assertEquals(4, ProfileStore.load(dir.resolve("processor/sample.profile")).getFitResults().count());
	}
}
