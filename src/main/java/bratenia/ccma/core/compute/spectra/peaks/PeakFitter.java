package bratenia.ccma.core.compute.spectra.peaks;

/**
 * Draws a set of peaks onto spectra.
 */
public class PeakFitter {
	private final Peak[] peaks;

	public PeakFitter(Peak[] peaks) {
		this.peaks = peaks;
	}

	/** The sum of the peaks at each point of a spectrum of that length. */
	public double[] curve(int length) {
		double[] curve = new double[length];
		for (Peak peak : peaks) {
			for (int i = 0; i < length; i++) {
				curve[i] += peak.valueAt(i);
			}
		}
		return curve;
	}

	/** Adds the peaks to each target when add is true, else writes them over it. */
	public void apply(boolean add, double[][] targets) {
		for (double[] target : targets) {
			double[] curve = curve(target.length);
			for (int i = 0; i < target.length; i++) {
				target[i] = add ? target[i] + curve[i] : curve[i];
			}
		}
	}
}
