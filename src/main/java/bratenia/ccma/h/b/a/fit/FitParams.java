package bratenia.ccma.h.b.a.fit;

import bratenia.ccma.application.ApplicationConstants;
import bratenia.ccma.core.model.profile.Profile;
import bratenia.ccma.core.units.RangeUnit;
import bratenia.ccma.core.util.ProcessingHistory;
import bratenia.ccma.workspace.analysis.WaterRegion;
import bratenia.utils.logging.Log;
import bratenia.utils.ranges.Interval;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Simple java bean to hold parameters related to autofit 
 * 
 */
public class FitParams {
	/**
	 * The resolution (bin width) used
	 */
	private int resolution;
	
	/**
	 * the penalty factor used in the bounded least squares fit
	 */
	private double penaltyFactor;
	
	/**
	 * an array holding the exclusion regions
	 */
	private Interval[] exclusionRegions;
	
	/**
	 * an array holding inclusion regions
	 */
	private Interval[] inclusionRegions;
	

	/**
	 * The arrays are stored as given, so the getters hand back the same arrays and later changes
	 * to them are seen here.
	 */
	public FitParams(Interval[] inclusionRegions, Interval[] exclusionRegions, int resolution, 
						double penaltyFactor) {
		this.resolution = resolution;
		this.penaltyFactor = penaltyFactor;
		this.exclusionRegions = exclusionRegions;
		this.inclusionRegions = inclusionRegions;
	}

	public int getResolution() {
		return resolution;
	}

	public double getPenaltyFactor() {
		return penaltyFactor;
	}

	public Interval[] getExclusionRegions() {
		return exclusionRegions;
	}
	
	public Interval[] getInclusionRegions() {
		return inclusionRegions;
	}

	public void setResolution(int resolutionIn) {
		resolution = resolutionIn;
	}
	
	public void setPenaltyFactor(double penaltyFactorIn) {
		penaltyFactor = penaltyFactorIn;
	}
	
	public void setExclusionRegions(Interval[] exRegionsIn) {
		exclusionRegions = exRegionsIn;
	}
	
	public void setInclusionRegions(Interval[] inRegionsIn) {
		inclusionRegions = inRegionsIn;
	}
	
	@Override
	public String toString() {
		return "inclusionRegions = " + inclusionRegions.toString() + 
			   " exclusionRegions_= " + this.exclusionRegions.toString() + " \npenaltyFactor = " + 
			this.penaltyFactor + " resolutionPts= " + resolution;
	}
	
	
	/**
	 * Defaults for autofit. The whole spectrum is included. Deleted regions from the processing
	 * history are excluded, and so is one interval spanning the water region and the left backward
	 * region. Resolution is 8 and the penalty factor is 8.0.
	 */
	public static FitParams fromSpectrum(Profile profile) {
			
			
			// The upper end is one past the last point index; RegionFitter clamps converted ranges
			// to valid indices.
			Interval spectrumRange =  convertRange(new Interval(0.0, profile.getPointCount()), 
												   RangeUnit.PTS, RangeUnit.PPM, profile);	
			Interval[] inclusionRegions = {spectrumRange};
			
			var deletedRegions = ProcessingHistory.getDeletedRegions(profile);
			
			Log.debug("history deleted region PTS= " + deletedRegions.toString());
			
			// Deleted regions are stored in points and converted to ppm, the unit fitRegions
			// expects.
			List<Interval> excludedRegions = deletedRegions.stream()
					.map(r-> convertRange(r.getRegion(), RangeUnit.PTS, RangeUnit.PPM, profile))
							.collect(Collectors.toList());		
					
			Log.debug("history deleted region PPM= " + excludedRegions.toString());
			
			Interval leftBackwardPPM = ApplicationConstants.LEFT_BACKWARD_REGION_PPM;
				
			Interval waterRegionPPM = convertRange(WaterRegion.find(profile, true), RangeUnit.PTS, RangeUnit.PPM, profile);
			
			// combine water and left backward regions
			excludedRegions.add(waterRegionPPM.span(leftBackwardPPM));
			
			Interval[] exclusionRegions = Interval.simplify(excludedRegions).stream()
					.toArray(Interval[]::new);
		
			return new FitParams(inclusionRegions, exclusionRegions, 8, 8.0);
		}
		
	/**
	 * Convert range from unit to another
	 * @param range range to convert
	 * @param from range type to convert from
	 * @param to range type to convert to 
	 * @param profile to use for conversion
	 * @return converted range
	 */
	public static Interval convertRange(Interval range, RangeUnit from, RangeUnit to, Profile profile) {
		double c1 =  profile.convert(from, to, range.getLower());
		double c2 = profile.convert(from, to, range.getUpper());
		double min = Math.min(c1, c2);
		double max = Math.max(c1, c2);
		return new Interval(min, max);
	}
		
}
