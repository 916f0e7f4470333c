/*
 * Tests SnapCompoundsTask by drawing compound lines into the sample spectrum at known shifts and
 * checking where Acetate's shift lands after a snap. Shifts are counted in points of STEP, so draw
 * places a line a whole number of points away and snap returns the result in the same unit, after
 * selecting Acetate alone.
 */
package bratenia.ccma.h.b.a.fit;

import static bratenia.ccma.menu.Windows.await;
import static bratenia.ccma.menu.Windows.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.PeakListCompound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.menu.FitModel;
import bratenia.ccma.menu.Windows;
import bratenia.ccma.profiler.analysis.CompoundSum;
import bratenia.utils.tasks.Task;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnapCompoundsTaskTest {
	static final double STEP = 0.005;

	/** Adds the compound, at that concentration and moved by that many points, to the spectrum. */
	static Void draw(FitModel w, Compound compound, double conc, int points) {
		Compound c = compound.copy();
		c.setConcentration(Concentration.of(conc));
		c.forEachElement(e -> c.setShift(e, points * STEP));
		// The line is added on top of the data already there, so draws stack: the subtraction test
		// draws the decoy and then Acetate into the same spectrum.
		CompoundSum sum = new CompoundSum(w.getSession().getProfile(), true);
		sum.add(c);
		double[] data = w.getSession().getProfile().getData();
		for (int i = 0; i < data.length; i++) {
			data[i] += sum.getValues()[i];
		}
		w.getSession().notifyFitComplete(false);
		return null;
	}

	static Compound acetate(FitModel w) {
		return w.getSession().getFitResults().getCompounds().stream().filter(c -> c.getName().equals("Acetate"))
				.findFirst().get();
	}

	static double snap(FitModel w, boolean subtraction) {
		fx(() -> {
			w.getSession().setSelected(Set.of(acetate(w)));
			return null;
		});
		await(w.execute(SnapCompoundsTask.createFromSelection(w, subtraction)));
		return acetate(w).getShift(0) / STEP;
	}

	@Test
	void snapsOnTheSpectralLineAndUndoes(@TempDir Path dir) throws Exception {
		FitModel w = Windows.open(Windows.sample(dir));
		fx(() -> draw(w, acetate(w), 1.0, 3));
		// Acetate was drawn 3 points away, so the snap must land within 1 point of 3; undo must
		// restore exactly 0 and redo the 3.
		assertEquals(3, snap(w, false), 1);
		await(w.undo());
		assertEquals(0, acetate(w).getShift(0));
		await(w.redo());
		assertEquals(3, acetate(w).getShift(0) / STEP, 1);
	}

	@Test
	void snapsOnTheSubtractionLine(@TempDir Path dir) throws Exception {
		FitModel w = Windows.open(Windows.sample(dir));
		// a fitted decoy 3 points below Acetate outweighs it on the spectral line
		PeakListCompound decoy = new PeakListCompound(new CompoundKey(99, "Decoy"), Concentration.of(1), 1,
				new double[][] { { 1.895 } }, new double[][] { { 3.0 } }, new double[][] { { 0.004 } },
				new double[] { 0.03 });
		decoy.setConcentration(Concentration.of(1));
		fx(() -> {
			w.getSession().getFitResults().add(decoy);
			draw(w, decoy, 1.0, 0);
			return draw(w, acetate(w), 0.3, 3);
		});
		// On the subtraction line Acetate must find its own peak at 3; the next snap starts from
		// there and must end at -3, so the result is an absolute shift, not a step from the
		// current one.
		assertEquals(3, snap(w, true), 1);
		assertEquals(-3, snap(w, false), 1);
		// a task keeps its line when one for the other line is created before it runs
		Task onSpectralLine = SnapCompoundsTask.createFromSelection(w, false);
		// This task is never run; it exists only so the earlier task's line can be shown
		// unaffected.
		SnapCompoundsTask.createFromSelection(w, true);
		await(w.execute(onSpectralLine));
		assertEquals(-3, acetate(w).getShift(0) / STEP, 1);
	}

	@Test
	void withNoValidCompoundShowsTheErrorAndChangesNothing(@TempDir Path dir) throws Exception {
		FitModel w = Windows.open(Windows.sample(dir));
		fx(() -> {
			FitResults fit = w.getSession().getFitResults();
			// Removes every compound so the selection has nothing valid to snap.
			fit.getCompounds().forEach(fit::remove);
			return null;
		});
		try (var a = Windows.answer("OK", null)) {
			await(w.execute(SnapCompoundsTask.createFromSelection(w, false)));
			assertTrue(a.seen.stream().anyMatch(s -> s != null && s.contains("does not contain any valid compounds")), a.seen.toString());
		}
		// Reporting the error must leave no undo step.
		assertFalse(w.canUndo());
	}
}
