/*
 * Checks the fitting code on the bundled sample, whose synthesised concentrations are in KNOWN,
 * and on small matrices whose bounded least-squares answers can be worked by hand. RegionFitter
 * gets every element of every compound through allElements, BoundedLeastSquares is probed for
 * bounded results and failure statuses, and FitParams.fromSpectrum is checked on a synthetic
 * spectrum.
 */
package bratenia.ccma.h.b.a.fit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.core.io.profiles.ProfileStore;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.model.spectra.Spectrum;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.core.units.LineWidth;
import bratenia.ccma.core.util.ProcessingHistory;
import bratenia.ccma.core.io.profiles.ProfileDocument;
import bratenia.utils.ranges.Interval;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.math4.legacy.linear.ArrayRealVector;
import org.apache.commons.math4.legacy.linear.MatrixUtils;
import org.apache.commons.math4.legacy.linear.RealMatrix;
import org.junit.jupiter.api.Test;

class FitComputationTest {
	/** The concentrations the sample was synthesised with (mmol/L); Acetate is absent. */
	static final Map<String, Double> KNOWN = Map.of("Lactate", 2.0, "Alanine", 0.5, "Citrate", 1.0, "Acetate", 0.0);

	static ProfileDocument sample() throws Exception {
		// Path.of on the resource URI works only while the resource is a plain file on the class
		// path, not inside a jar.
		return ProfileStore.load(Path.of(FitComputationTest.class.getResource("/samples/sample.profile").toURI()));
	}

	static TreeMap<Compound, Set<Element>> allElements(FitResults fit) {
		// A TreeMap needs the Compound keys to be mutually comparable; each compound maps to the
		// set of all its elements, so none is left out of the fit.
		TreeMap<Compound, Set<Element>> elements = new TreeMap<>();
		for (Compound c : fit.getCompounds()) {
			Set<Element> set = new HashSet<>();
			c.forEachElement(i -> set.add(c.getElement(i)));
			elements.put(c, set);
		}
		return elements;
	}

	@Test
	void fitFromParamsRecoversTheSampleConcentrations() throws Exception {
		ProfileDocument doc = sample();
		Profile profile = new Profile(doc.getSpectrum());
		FitResults fit = doc.getFitResults();
		Map<CompoundKey, Concentration> result = RegionFitter.fitFromParams(profile, fit, allElements(fit),
				FitParams.fromSpectrum(profile));
		assertEquals(4, result.size());
		// Acetate is expected near 0.0 since the sample holds none; the tolerance 0.03 applies to
		// all four.
		result.forEach((key, c) -> assertEquals(KNOWN.get(key.getName()), c.getValue(), 0.03, key.getName()));
	}

	@Test
	void noCompoundInTheInclusionRegionsGivesStatusFourUnderNullKey() throws Exception {
		ProfileDocument doc = sample();
		Profile profile = new Profile(doc.getSpectrum());
		FitParams params = new FitParams(new Interval[] { new Interval(6.0, 7.0) }, new Interval[] { new Interval(9.0, 9.5) }, 8, 8.0);
		Map<CompoundKey, Concentration> result = RegionFitter.fitFromParams(profile, doc.getFitResults(),
				allElements(doc.getFitResults()), params);
		// With only the span 6.0 to 7.0 included, the map holds a single entry, under a null key,
		// whose value carries the status 4.
		assertEquals(1, result.size());
		assertEquals(4.0, result.get(null).getValue());
	}

	@Test
	void boundedLeastSquaresKeepsCoefficientsInTheirIntervals() {
		// Unbounded, y = 3 a + (-2) b; the bounds [0, 1] and [0, 5] must hold.
		RealMatrix a = MatrixUtils.createRealMatrix(new double[][] { { 1, 0 }, { 0, 1 }, { 1, 1 } });
		ArrayRealVector y = new ArrayRealVector(new double[] { 3, -2, 1 });
		// Bounded, the answer is (1, 0): with b at 0 the best a is 2, clipped to its upper bound
		// 1, and with a at 1 the slope in b is 4b + 4, positive for every b at or above 0.
		QpResult r = BoundedLeastSquares.solveBoundedLeastSquares(a, false, y, List.of(new Interval(0, 1), new Interval(0, 5)));
		assertEquals(0, r.getStatus());
		assertEquals(1.0, r.getSolution()[0], 1e-3);
		assertEquals(0.0, r.getSolution()[1], 1e-3);
	}

	@Test
	void boundedLeastSquaresReportsAFailedSolveThroughItsStatus() {
		// A NaN entry makes the solve fail; no solution is given and the status must be 3 or 9.
		RealMatrix a = MatrixUtils.createRealMatrix(new double[][] { { Double.NaN, 0 }, { 0, 1 } });
		QpResult r = BoundedLeastSquares.solveBoundedLeastSquares(a, false, new ArrayRealVector(new double[] { 1, 1 }),
				List.of(new Interval(0, 1), new Interval(0, 1)));
		assertNull(r.getSolution());
		assertTrue(r.getStatus() == 3 || r.getStatus() == 9);
	}

	@Test
	void reweightingKeepsTheLatestGoodSolveAndReportsAFailedFirstSolve() {
		// with so large a factor the second solve fails; the first one's result stands
		RealMatrix a = MatrixUtils.createRealMatrix(new double[][] { { 1, 0 }, { 0, 1 }, { 1, 1 } });
		QpResult r = BoundedLeastSquares.solveIterativelyReweighted(a, false, new ArrayRealVector(new double[] { 0.3, 0.2, 0.6 }),
				null, List.of(new Interval(0, 1), new Interval(0, 5)), 4, 1e6);
		assertEquals(0, r.getIterations());
		// The plain least-squares solution is (1/3, 7/30), inside both bounds, so 0.333 is the
		// first solve's answer, kept with an iteration count of 0.
		assertEquals(0.333, r.getSolution()[0], 1e-3);
		RealMatrix nan = MatrixUtils.createRealMatrix(new double[][] { { Double.NaN, 0 }, { 0, 1 } });
		QpResult failed = BoundedLeastSquares.solveIterativelyReweighted(nan, false, new ArrayRealVector(new double[] { 1, 1 }),
				null, List.of(new Interval(0, 1), new Interval(0, 1)), 3, 0.5);
		assertNull(failed.getSolution());
		assertTrue(failed.getStatus() == 3 || failed.getStatus() == 9);
	}

	@Test
	void fromSpectrumExcludesDeletedRegionsAndTheWaterSpan() {
		ProcessingHistory history = new ProcessingHistory();
		history.getDeletions().add(new ProcessingHistory.Deletion(new Interval(100, 200)));
		// The expected bounds fit points at 0.5 plus 0.005 per index: 1000 points reach 5.5, and
		// the deleted indices 100 to 200 become 1.0 to 1.5.
		Profile profile = new Profile(new Spectrum(new double[1000], 0.5, 0.005, 1, new LineWidth(1), "standard", history));
		FitParams params = FitParams.fromSpectrum(profile);
		assertEquals(List.of(new Interval(0.5, 5.5)), List.of(params.getInclusionRegions()));
		Interval[] excluded = params.getExclusionRegions();
		// Two exclusions in ascending order: the deleted span first, then the fixed span from 4.65
		// to 5.1 that the test name calls the water span.
		assertEquals(2, excluded.length);
		assertEquals(1.0, excluded[0].getLower(), 1e-9);
		assertEquals(1.5, excluded[0].getUpper(), 1e-9);
		assertEquals(4.65, excluded[1].getLower(), 1e-9);
		assertEquals(5.1, excluded[1].getUpper(), 1e-9);
	}
}
