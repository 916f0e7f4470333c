package bratenia.ccma.model.params;

/**
 * How far a compound's cluster is moved from its library position, in ppm.
 */
public final class OffsetState {
	public static final OffsetState DEFAULT = new OffsetState(0.0);

	private final double shift;

	private OffsetState(double shift) {
		this.shift = shift;
	}

	public static OffsetState of(double shift) {
		return shift == 0.0 ? DEFAULT : new OffsetState(shift);
	}

	public double getShift() {
		return shift;
	}

	public boolean isDefault() {
		return shift == 0.0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OffsetState && ((OffsetState) o).shift == shift;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(shift);
	}
}
