package bratenia.ccma.core.compute.spectra.peaks;

/**
 * A Lorentzian line on a point axis: height, centre and half width at half height, in points.
 */
public record Peak(double amplitude, double center, double width) {
	public static Peak create(double amplitude, double center, double width) {
		return new Peak(amplitude, center, width);
	}

	public double valueAt(double point) {
		double x = (point - center) / width;
		return amplitude / (1 + x * x);
	}
}
