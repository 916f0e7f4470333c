package bratenia.ccma.core.units;

/**
 * A spectrum's line width, as the factor that widens the library's peak widths.
 */
public final class LineWidth {
	private final double value;

	public LineWidth(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
