package bratenia.ccma.h.b.a.fit;

import bratenia.ccma.core.compute.spectra.peaks.Fitter;
import bratenia.ccma.core.model.compounds.Compound;
import bratenia.ccma.core.model.compounds.SpectralCompound;
import bratenia.ccma.core.model.compounds.keys.CompoundKey;
import bratenia.ccma.core.model.compounds.keys.Element;
import bratenia.ccma.core.model.compounds.keys.PeakKey;
import bratenia.ccma.core.model.fit.FitResults;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.model.profile.estimate.ConcentrationEstimator;
import bratenia.ccma.core.units.Concentration;
import bratenia.ccma.core.units.RangeUnit;
import bratenia.utils.logging.Log;
import bratenia.utils.ranges.IntRange;
import bratenia.utils.ranges.Interval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.math4.legacy.linear.ArrayRealVector;
import org.apache.commons.math4.legacy.linear.MatrixUtils;
import org.apache.commons.math4.legacy.linear.OpenMapRealMatrix;
import org.apache.commons.math4.legacy.linear.RealMatrix;

/**
 * Does bounded least squares constrained fit.
 */
public class RegionFitter {

		
	/**
	 * Set.of rejects null or duplicate elements with an exception, so both arrays must hold
	 * distinct, non-null intervals.
	 */
	public static Map<CompoundKey, Concentration> fitFromParams(Profile spectrum, FitResults fit, 
			    SortedMap<Compound, Set<Element>> compounds, FitParams fitParams) {
		
		return fitRegions( spectrum,  fit,  compounds,
							 Set.of(fitParams.getInclusionRegions()), 
							 Set.of(fitParams.getExclusionRegions()), 
						     fitParams.getResolution(), 
							 fitParams.getPenaltyFactor());
		
	}
	
	/**
	 * Finds best fit of compounds subject to constraints. Regions are given in ppm units. Only compounds with
	 * an element in an inclusion region take part in the fit, and only points that lie in an inclusion region
	 * and outside every exclusion region are used in the fit.
	 */
	public static Map<CompoundKey, Concentration> fitRegions(Profile profile, FitResults fit, SortedMap<Compound, Set<Element>> compounds, 
			Set<Interval> inclusionRegions, Set<Interval> exclusionRegions, int desiredResolution, double penaltyFactor) {
		// Compound keys map to fitted concentrations; a null key instead carries a status code
		// when there is no fit.
		Map<CompoundKey, Concentration> results = new HashMap<>();
		int profileSize = profile.getPointCount();
		Collection<Interval> simplifiedParticipatingRegionsPPM = Interval.simplify(inclusionRegions);
		Collection<Interval> simplifiedExcludedRegionsPPM = Interval.simplify(exclusionRegions);
		
		// Get all compounds that will participate in the fit
		SortedMap<Compound, Set<Element>> participatingCompounds = new TreeMap<>(new Comparator<Compound>() {
				@Override
				public int compare(Compound c1, Compound c2) {

					return c1.getName().compareTo(c2.getName());
				}
		});
		
		for(Map.Entry<Compound, Set<Element>> entry : compounds.entrySet()) {
			Set<Element> elements = entry.getValue();			
			Compound compound = entry.getKey();
			// This removes elements from the caller's own sets, not from a copy. A compound with
			// no element touching an inclusion region drops out of the fit.
			elements.removeIf(e -> !isInRegion(compound, e.getElementIndex(), inclusionRegions));		
			if(elements.size()>0) {
				participatingCompounds.put(entry.getKey(), elements);
			}	
		}
				
		// Clamps converted point ranges to valid indices, so regions reaching past either end of
		// the spectrum cannot index out of bounds.
		IntRange fullRange = new IntRange(0, profile.getPointCount() - 1);
		List<IntRange> selectedRegionRangePTS = simplifiedParticipatingRegionsPPM.stream()
				.map(r -> convertRange(r, profile).toIntRange().intersect(fullRange)) 
				.sorted(Comparator.comparingInt(i -> i.getUpper()))
				.collect(Collectors.toList());

		List<IntRange> excludedRegionRangePTS = simplifiedExcludedRegionsPPM.stream()
				.map(r -> convertRange(r, profile).toIntRange().intersect(fullRange))
				.sorted(Comparator.comparingInt(i -> i.getUpper()))
				.collect(Collectors.toList());

		
		Log.debug("simplifiedParticipatingRegionsPPM= " + simplifiedParticipatingRegionsPPM);
		Log.debug("selectedRegionRangePTS= " + selectedRegionRangePTS);
		Log.debug("");
		Log.debug("simplifiedExcludedRegionsPPM= " + simplifiedExcludedRegionsPPM);
		Log.debug("excludedRegionsPTS= " + excludedRegionRangePTS);

		// narrow point indices to only include inclusion regions
		double[] mask = new double[profileSize];
		double[] includedMask = new double[profileSize];
		double[] excludedMask = new double[profileSize];

		for(IntRange range: selectedRegionRangePTS) {
			range.forEach(idx -> includedMask[idx] = 1.0 );
		}

		// Every point starts as allowed; exclusion ranges then clear their points.
		for(int i = 0; i <profileSize; i++) excludedMask[i] = 1.0;

		for(IntRange range: excludedRegionRangePTS) {
			range.forEach(idx -> excludedMask[idx] = 0.0);
		}

		for(int i = 0; i <profileSize; i++) {
			mask[i] = includedMask[i]*excludedMask[i];
		}

		// subset of spectrum that we use in the fit
		double[] profileData = selectMasked(profile.getData().clone(), mask);

		// resolution reduction profileData
		double[] newProfileData;
		// With resolution 8, 20 selected points become 3 values: two sums of 8 points and one of
		// 4. A resolution of 1 or less keeps every point.
		if(desiredResolution>1) {
			newProfileData = binSum(profileData, desiredResolution);
		} else {
			newProfileData = profileData;
		}

		// normalize
		int newProfileLength = newProfileData.length;

		// The compound curves are also divided by gain in computeCompoundFit, so both sides of the
		// fit share one scale.
		for(int i =0; i< newProfileLength; i++) {
			newProfileData[i] /= profile.getGain();
		}

		int nCompounds = participatingCompounds.size();

		// no participating compounds: report status 4 under a null key
		if (nCompounds == 0) {
			results.put(null, Concentration.of(4.0));
			return results;
		}

		// one row per participating compound
		OpenMapRealMatrix sparseMatrix = new OpenMapRealMatrix(nCompounds, profileSize);
		// Rows are compounds and columns are masked, binned points. The column count matches
		// newProfileData because each row goes through the same mask and the same binning.
		RealMatrix dMatrix = MatrixUtils.createRealMatrix(nCompounds, newProfileLength);
		int row = 0;
		for(Map.Entry<Compound, Set<Element>> entry : participatingCompounds.entrySet()) {
			Compound compound = entry.getKey();
			Set<Element> elements = entry.getValue();

			// The curve is per unit of concentration, so the solver's coefficients are
			// concentrations.
			double[] compoundFit = computeCompoundFit(profile, fit, compound, elements);

			// note: the line below is very important to the operation of the method; it strips out the excluded
			// regions as well as reducing the resolution if user wants that
			double[] compoundFitWithoutExcludedRegions;
			if(desiredResolution>1) {
				compoundFitWithoutExcludedRegions = binSum(selectMasked(compoundFit, mask), desiredResolution);
			} else {
				compoundFitWithoutExcludedRegions = selectMasked(compoundFit, mask);
			}

			for(int col = 0; col< compoundFitWithoutExcludedRegions.length; col++) {
				dMatrix.setEntry(row, col, compoundFitWithoutExcludedRegions[col]);
				if(compoundFitWithoutExcludedRegions[col]> 0.0) {
					sparseMatrix.setEntry(row, col, compoundFitWithoutExcludedRegions[col]);
				}
			}
			row++;
		}

		// compound boundary rules

		ArrayList<Interval> boundaryRules = new ArrayList<>();

		// compute upper bounds
		participatingCompounds.forEach( (c, e ) -> {
			// The upper bound is five times the larger of the estimate and the current fit. For
			// example, an estimate of 0.2 and a fit of 0.3 give the interval [0, 1.5]. Bounds are
			// added in row order.
			double compoundMax = 5.0 * Math.max(ConcentrationEstimator.estimate(profile, c).getValue(), fit.getConcentration(c.getKey()).getValue());
			// avoid a zero upper bound
			if(compoundMax == 0.0) compoundMax = 1.0;
			boundaryRules.add(new Interval(0.0, compoundMax));
		});

		// fit
		long startTime = System.currentTimeMillis();
		// Solution entry i belongs to row i of dMatrix, and so to the i-th compound in name order.
		QpResult fitResult = BoundedLeastSquares.solveIterativelyReweighted(dMatrix, true,
				new ArrayRealVector(newProfileData), null,
				boundaryRules, 5, penaltyFactor);
		
		Log.debug("fitByQPsparse " + (System.currentTimeMillis() - startTime) + " milliseconds");
		Log.debug("reached a solution in " + fitResult.getIterations() + " iterations");
		
		// Callers must check for a null key before reading concentrations; a failed solve returns
		// only that entry.
		if(fitResult.getSolution() != null) {
			int idx = 0;
			double[] solution = fitResult.getSolution();
			for(Compound c: participatingCompounds.keySet()) {
				results.put(c.getKey(), Concentration.of(solution[idx++]));			
			}
		} else {
			// no solution: report the solver status under a null key
			results.put(null, Concentration.of(fitResult.getStatus()));
		}
		return results;
	}
	
	/**
	 * Get peak fit for compound.
	 * This method calculates the entire compound fit spectrum
	 */
	private static double[] computeCompoundFit(Profile profile, FitResults fit, Compound compound, Set<Element> elements) {
        // Sets the compound to its default concentration to draw the curve, then sets it to the
        // value held in fit, not to what the compound held before the call.
        int profileLength = profile.getPointCount();
        double[] compoundFit = new double[profileLength];

        Concentration savedConcentration = fit.getConcentration(compound.getKey());
         
        compound.setConcentration(compound.getDefaultConcentration());
        
        // One key per peak of each kept element, so only peaks of elements in an inclusion region
        // are drawn.
        Set<PeakKey> fitElements = new HashSet<>();       
        elements.forEach(e -> compound.forEachPeak(e.getElementIndex(), i -> {
        	fitElements.add(new PeakKey(e.getElementIndex(), i));
        }));
       
       	Fitter fitter = new Fitter(compound, profile, fitElements, true);
      
       	fitter.apply(false, new double[][]{compoundFit});
        	 
        //calculated fit needs to be divided by gain and the compound concentration
        for(int i = 0; i< profileLength; i++) {
        	// Gives a curve per unit concentration on the gain-normalized scale. With gain 2 and
        	// default concentration 0.5, every point is divided by 1. Gain and default
        	// concentration must be nonzero.
        	compoundFit[i] /= profile.getGain()*compound.getDefaultConcentration().getValue(); 
        }
       	compound.setConcentration(savedConcentration);
        
       	return compoundFit; 
   }
	
	// Converts a range in PPM units to a range in PTS units.
	public static Interval convertRange(Interval range, Profile profile) {
			double c1 = range.getLower();
			double c2 = range.getUpper();
			double pts1 = profile.convert(RangeUnit.PPM, RangeUnit.PTS, c1);
			double pts2 = profile.convert(RangeUnit.PPM, RangeUnit.PTS, c2);
			return new Interval(pts1, pts2);
		}
	
	/**
	 * True when the element's region intersects any given interval; an empty set gives false. The
	 * compound must be a SpectralCompound or the cast throws.
	 */
	private static boolean isInRegion(Compound compound, int elementIdx, Set<Interval> regions) {
		boolean contains = false;
		for(Interval interval: regions) {
			if(interval.intersect(((SpectralCompound) compound).getElementRegion(elementIdx, true))!= null) {
				contains = true;
				break;
			}
		}
		return contains;
	}
	
	/**
	 * Sums consecutive values into bins.
	 * 
	 * @param array to bin
	 * @param binSize
	 * @return binned array
	 */
	private static double[] binSum(double[] array, int binSize) {
		
		int len = array.length;
		int numBins = (int) Math.ceil(len/ (double) binSize);
		
		double[] result = new double[numBins];
			
		for(int i =0; i<numBins; i++) {
				int start = i*binSize;
				int end = Math.min(start+binSize, len);
				double total =0;
				for(int j=start; j<end; j++) {
					total+= array[j];
				}
				result[i] = total;
		}
		return result;		
	}
	
	/**
	 * Select only the elements of array for which the elements of mask == 1
	 * @param array to be masked
	 * @param mask is the filter for the array
	 */
	private static double[] selectMasked(double[] array, double[] mask) {

			double s = 0;	
			for(int i =0; i< array.length; i++) {
				s+= mask[i];
			}
		
			int size = (int) s;
		    double[] masked = new double[size];
			int index =0;
			for(int idx =0; idx<array.length; idx++) {
				// Exact comparison holds because mask entries are only ever products of 0.0 and
				// 1.0.
				if(mask[idx]==1) {
					masked[index++] = array[idx];
				}
			}
				
			return masked;
		}
}
