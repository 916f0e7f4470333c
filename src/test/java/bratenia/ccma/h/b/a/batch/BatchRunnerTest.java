/*
 * Runs batch jobs with BatchRunner over two copies of the sample profile and checks each result by
 * reloading the files from disk, not from the open window. Each test gets fresh copies from setUp;
 * job builds a BatchEditContext from the window's session, run executes it and returns the
 * summary, and compound and concentration read values back from a saved file.
 */
package bratenia.ccma.h.b.a.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import bratenia.ccma.core.io.profiles.ProfileDocument;
import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.ui.dialogs.progress.ProgressDialog;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.h.b.a.fit.FitParams;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Windows;
import bratenia.ccma.model.params.OffsetState;
import bratenia.ccma.optimizer.setup.BatchEditContext;
import bratenia.ccma.optimizer.setup.BatchEditContext.JobType;
import bratenia.ccma.profiler.analysis.CompoundLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BatchRunnerTest {
	@TempDir
	Path dir;
	FitModel window;
	Path a;
	Path b;

	@BeforeEach
	void setUp() throws Exception {
		// The copies below are made from dir's sample.profile, which Windows.sample is expected to
		// have written, so a and b start byte for byte the same.
		window = Windows.open(Windows.sample(dir));
		a = Files.copy(dir.resolve("sample.profile"), dir.resolve("a.profile"));
		b = Files.copy(dir.resolve("sample.profile"), dir.resolve("b.profile"));
	}

	/**
	 * Every job starts from new FitResults and Profile objects built from the open session,
	 * targets a then b, and looks up each named compound in the standard library; with no names
	 * the compound list is empty, as for the linear fit and import jobs.
	 */
	BatchEditContext job(JobType operation, FitParams params, String... compounds) {
		FitResults fit = new FitResults(window.getSession().getFitResults());
		BatchEditContext job = new BatchEditContext(operation, fit, new Profile(window.getSession().getProfile()), params);
		job.setFiles(List.of(a, b));
		CompoundLibrary library = CompoundLibrary.forDatabase("standard");
		job.setCompounds(List.of(compounds).stream().map(library::find).toList());
		return job;
	}

	/** Runs the job over the files; gives the summary's text. */
	String run(int kind, BatchEditContext job, ProgressDialog progress) {
		try (var summary = Windows.answer("OK", null)) {
			new BatchRunner(window, kind).runOverFiles(job, progress);
			return String.join("\n", summary.seen);
		}
	}

	static Compound compound(Path file, String name) {
		// Loads the file afresh on each call, so assertions see only what a job saved; gives null
		// when no compound has that name, which editsEveryFile relies on after a full clear.
		FitResults fit = ProfileStore.load(file).getFitResults();
		return fit.getCompounds().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
	}

	static double concentration(Path file, String name) {
		return compound(file, name).getConcentration().getValue();
	}

	@Test
	void fitsAndSnapsEveryFile() {
		run(1, job(JobType.AUTO_FIT, null, "Lactate", "Alanine"), ProgressDialog.NONE);
		for (Path file : List.of(a, b)) {
			assertEquals(2.0, concentration(file, "Lactate"), 0.06);
			assertEquals(0.5, concentration(file, "Alanine"), 0.02);
		}
		run(4, job(JobType.LINEAR_FIT, FitParams.fromSpectrum(window.getSession().getProfile())), ProgressDialog.NONE);
		assertEquals(1.0, concentration(b, "Citrate"), 0.03);
		ProfileDocument moved = ProfileStore.load(a);
		Compound lactate = compound(a, "Lactate");
		// Moves Lactate's element 1 by 0.02 in a only, so the snap run must bring that shift back
		// to within 0.006 of zero.
		moved.getFitResults().setOffsetState(lactate.getElement(1), OffsetState.of(0.02));
		ProfileStore.save(a, moved);
		run(5, job(JobType.SNAP_COMPOUNDS, null, "Lactate"), ProgressDialog.NONE);
		assertEquals(0.0, compound(a, "Lactate").getShift(1), 0.006);
	}

	@Test
	void editsEveryFile() {
		// Star, pin, colour and scale run as separate jobs on the same files, and the loop below
		// checks that all their saved changes hold together.
		run(2, job(JobType.STAR, null, "Lactate"), ProgressDialog.NONE);
		run(2, job(JobType.PIN, null, "Lactate"), ProgressDialog.NONE);
		BatchEditContext colour = job(JobType.COLOR, null, "Lactate");
		colour.setColor(Color.RED);
		run(2, colour, ProgressDialog.NONE);
		BatchEditContext scale = job(JobType.SCALE_CONC, null, "Alanine");
		scale.setScale(3);
		String summary = run(2, scale, ProgressDialog.NONE);
		for (Path file : List.of(a, b)) {
			FitResults fit = ProfileStore.load(file).getFitResults();
			Compound lactate = compound(file, "Lactate");
			assertTrue(fit.getEntry(lactate).isStarred() && fit.getEntry(lactate).isPinned());
			assertEquals(Color.RED, fit.getEntry(lactate).getColor());
			// Exactly 3.0 fits a starting value of 1.0 times the scale of 3, with no fit in
			// between.
			assertEquals(3.0, concentration(file, "Alanine"), 1e-9);
		}
		// The last run's summary must mention 2, the number of files in the job.
		assertTrue(summary.contains("2"), summary);
		BatchEditContext clearStars = job(JobType.CLEAR, null, "Lactate");
		clearStars.setClearTargets(EnumSet.of(BatchEditContext.ClearTarget.STAR));
		run(2, clearStars, ProgressDialog.NONE);
		assertFalse(ProfileStore.load(a).getFitResults().getEntry(compound(a, "Lactate")).isStarred());
		// Without setClearTargets the CLEAR job is expected to drop Lactate from the files
		// altogether, not just its marks.
		run(2, job(JobType.CLEAR, null, "Lactate"), ProgressDialog.NONE);
		assertNull(compound(b, "Lactate"));
	}

	@Test
	void importsTheSourceProfileIntoEveryFile() throws Exception {
		Path source = Files.copy(a, dir.resolve("source.profile"));
		ProfileDocument doc = ProfileStore.load(source);
		// Sets Lactate to 2.5 in the source only, so reading 2.5 in both a and b shows the import
		// carried it over.
		doc.getFitResults().applyAll(java.util.Map.of(compound(source, "Lactate").getKey(), Concentration.of(2.5)));
		ProfileStore.save(source, doc);
		BatchEditContext job = job(JobType.IMPORT_PROFILE, null);
		job.setSourceFile(source);
		run(3, job, ProgressDialog.NONE);
		assertEquals(2.5, concentration(a, "Lactate"), 1e-9);
		assertEquals(2.5, concentration(b, "Lactate"), 1e-9);
	}

	@Test
	void aFileThatCannotBeSavedIsReportedAsFailed() throws Exception {
		// chattr +i marks b immutable so its save fails; where chattr is missing or not permitted
		// the test is skipped rather than failed.
		assumeTrue(new ProcessBuilder("chattr", "+i", b.toString()).start().waitFor() == 0);
		try {
			String summary = run(2, job(JobType.SCALE_CONC, null, "Alanine"), ProgressDialog.NONE);
			assertTrue(summary.contains(b.toString()), summary);
		} finally {
			// Clears the flag even when an assertion fails, or the temporary directory could not
			// be deleted.
			new ProcessBuilder("chattr", "-i", b.toString()).start().waitFor();
		}
	}

	@Test
	void aFileThatCannotBeLoadedIsReportedAsFailedAndTheOthersAreDone() {
		Path gone = dir.resolve("gone.profile");
		BatchEditContext job = job(JobType.SCALE_CONC, null, "Alanine");
		// gone is never created, so the first file fails to load while b must still be scaled.
		job.setFiles(List.of(gone, b));
		job.setScale(3);
		String summary = run(2, job, ProgressDialog.NONE);
		assertTrue(summary.contains(gone.toString()), summary);
		assertEquals(3.0, concentration(b, "Alanine"), 1e-9);
	}

	@Test
	void aStopLeavesTheRemainingFilesSkipped() throws Exception {
		String before = Files.readString(a);
		ProgressDialog progress = ProgressDialog.open("Batch", window.getWindow(), ProgressDialog.Buttons.STOP, false);
		// Cancelled before the run, so neither file may change by a single character.
		progress.getCancelToken().cancel();
		BatchEditContext job = job(JobType.SCALE_CONC, null, "Alanine");
		job.setScale(2);
		String summary = run(2, job, progress);
		assertEquals(before, Files.readString(a));
		assertEquals(before, Files.readString(b));
		assertTrue(summary.contains("2"), summary);
	}

	@Test
	void withTheLicenceRefusedNoJobDialogOpens() {
		BatchRunner runner = new BatchRunner(window, 1);
		try (var licence = Windows.answer("OK", null)) {
			// Runs the runner itself through window.execute rather than runOverFiles; the dialogs
			// answered here must include one mentioning a license, and the runner must then report
			// itself cancelled.
			Windows.await(window.execute(runner));
			assertTrue(String.join(" ", licence.seen).contains("license"), licence.seen.toString());
		}
		assertTrue(runner.isCancelled());
	}
}
